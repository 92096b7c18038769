/*
 * Supplies display strings for the StringProvider interface by reading string resources from the
 * Context given at construction. The plain getters each return one fixed resource. The three
 * format methods choose between two resources: a short one that takes only the second argument
 * when the first argument is blank, and a full one that takes both.
 */
package app.util;

import android.content.Context;

import resources.StringRes;
import xi.StringProvider;

public class AppStringProvider implements StringProvider {
    /**
     * Held for the object's whole lifetime; every getter resolves its text through it at call
     * time.
     */
    private Context context;

    public AppStringProvider(Context context){
        this.context = context;
    }

    @Override
    public String getTitleText() {
        return context.getString(StringRes.title_text);
    }

    @Override
    public String getSubtitleText() {
        return context.getString(StringRes.subtitle_text);
    }

    @Override
    public String getHintText() {
        return context.getString(StringRes.hint_text);
    }

    @Override
    public String getErrorText() {
        return context.getString(StringRes.error_text);
    }

    @Override
    public String formatPrimaryLabel(String primary, String secondary) {
        String label = "";
        // trim() makes a whitespace-only primary count as empty, so primary " " with secondary
        // "A1" formats primary_label_short with "A1"; a null primary throws NullPointerException
        // here.
        if (primary.trim().isEmpty()){
            label = context.getString(StringRes.primary_label_short,secondary);
        }else {
            label = context.getString(StringRes.primary_label,primary,secondary);
        }
        return label;
    }

    @Override
    public String getActionText() {
        return context.getString(StringRes.action_text);
    }

    @Override
    public String formatSecondaryLabel(String first, String second) {
        String label = "";
        // Same blank rule as formatPrimaryLabel: a blank first argument drops it and formats only
        // second.
        if (first.trim().isEmpty()){
            label = context.getString(StringRes.secondary_label_short,second);
        }else {
            label = context.getString(StringRes.secondary_label,first,second);
        }
        return label;
    }

    @Override
    public String  getEmptyText() {
        return context.getString(StringRes.empty_text);
    }

    @Override
    public String formatTertiaryLabel(String tn, String code) {
        String label = "";
        // A blank or whitespace-only tn falls back to the short resource holding only code.
        if (tn.trim().isEmpty()){
            label = context.getString(StringRes.tertiary_label_short,code);
        }else {
            label = context.getString(StringRes.tertiary_label,tn,code);
        }
        return label;
    }
}
