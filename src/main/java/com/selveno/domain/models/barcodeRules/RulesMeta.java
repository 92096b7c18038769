package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RulesMeta implements Parcelable {

    @SerializedName("version")
    @Expose
    public String version;
    @SerializedName("commit")
    @Expose
    public String commit;
    @SerializedName("container")
    @Expose
    public String container;
    @SerializedName("env")
    @Expose
    public String env;
    @SerializedName("copyright")
    @Expose
    public String copyright;
    @SerializedName("authors")
    @Expose
    public List<String> authors = null;
    @SerializedName("now")
    @Expose
    public String now;
    public final static Parcelable.Creator<RulesMeta> CREATOR = new Creator<RulesMeta>() {


        @SuppressWarnings({
                "unchecked"
        })
        public RulesMeta createFromParcel(Parcel in) {
            RulesMeta instance = new RulesMeta();
            instance.version = ((String) in.readValue((String.class.getClassLoader())));
            instance.commit = ((String) in.readValue((String.class.getClassLoader())));
            instance.container = ((String) in.readValue((String.class.getClassLoader())));
            instance.env = ((String) in.readValue((String.class.getClassLoader())));
            instance.copyright = ((String) in.readValue((String.class.getClassLoader())));
            // the list has to exist before the parcel can fill it
            instance.authors = new ArrayList<>();
            in.readList(instance.authors, (java.lang.String.class.getClassLoader()));
            instance.now = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public RulesMeta[] newArray(int size) {
            return (new RulesMeta[size]);
        }

    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(version);
        dest.writeValue(commit);
        dest.writeValue(container);
        dest.writeValue(env);
        dest.writeValue(copyright);
        // writeList pairs with the readList call in createFromParcel. If either side moves to
        // writeValue or readValue, the other must change with it.
        dest.writeList(authors);
        dest.writeValue(now);
    }

    public int describeContents() {
        return 0;
    }
}
