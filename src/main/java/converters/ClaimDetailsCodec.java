/*
 * Room type converters for the claim's nested detail types. Each encode method turns an object
 * into JSON text with one shared Gson, and its paired decode method reads the same type back. The
 * parts list goes through a TypeToken so its elements decode as ClaimPartsDetails rather than
 * generic maps. Room matches a converter to a column by parameter and return types.
 */
package converters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selveno.domain.models.claims.Claim;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Room column codec of a locally saved claim: each nested detail object (and the parts list) is
 * stored as one JSON text column.
 */
public class ClaimDetailsCodec {

    /**
     * Gson holds no per-call state, so one static instance serves every converter.
     */
    private static final Gson GSON = new Gson();
    /**
     * The anonymous subclass captures the full type List<Claim.ClaimPartsDetails>, which a plain
     * List.class would lose.
     */
    private static final Type PARTS_LIST = new TypeToken<List<Claim.ClaimPartsDetails>>() { }.getType();

    @TypeConverter
    public static String encodeServiceDetails(Claim.ClaimServiceDetails value) {
        // A null value encodes as the JSON text null, not as a SQL NULL.
        return GSON.toJson(value);
    }

    @TypeConverter
    public static Claim.ClaimServiceDetails decodeServiceDetails(String json) {
        // A null column decodes to null, as Gson returns null for null input.
        return GSON.fromJson(json, Claim.ClaimServiceDetails.class);
    }

    @TypeConverter
    public static String encodeUnitDetails(Claim.ClaimUnitDetails value) {
        return GSON.toJson(value);
    }

    @TypeConverter
    public static Claim.ClaimUnitDetails decodeUnitDetails(String json) {
        return GSON.fromJson(json, Claim.ClaimUnitDetails.class);
    }

    @TypeConverter
    public static String encodeGeneralDetails(Claim.ClaimGeneralDetails value) {
        return GSON.toJson(value);
    }

    @TypeConverter
    public static Claim.ClaimGeneralDetails decodeGeneralDetails(String json) {
        return GSON.fromJson(json, Claim.ClaimGeneralDetails.class);
    }

    @TypeConverter
    public static String encodeCustomerDetails(Claim.ClaimCustomerDetails value) {
        return GSON.toJson(value);
    }

    @TypeConverter
    public static Claim.ClaimCustomerDetails decodeCustomerDetails(String json) {
        return GSON.fromJson(json, Claim.ClaimCustomerDetails.class);
    }

    @TypeConverter
    public static String encodeClaimDetails(Claim.ClaimDetails value) {
        return GSON.toJson(value);
    }

    @TypeConverter
    public static Claim.ClaimDetails decodeClaimDetails(String json) {
        return GSON.fromJson(json, Claim.ClaimDetails.class);
    }

    @TypeConverter
    public static String encodePartsDetailsList(List<Claim.ClaimPartsDetails> value) {
        return GSON.toJson(value, PARTS_LIST);
    }

    @TypeConverter
    public static List<Claim.ClaimPartsDetails> decodePartsDetailsList(String json) {
        return GSON.fromJson(json, PARTS_LIST);
    }

    @TypeConverter
    public static String encodeFurnaceDetails(Claim.ClaimFurnaceDetails value) {
        return GSON.toJson(value);
    }

    @TypeConverter
    public static Claim.ClaimFurnaceDetails decodeFurnaceDetails(String json) {
        return GSON.fromJson(json, Claim.ClaimFurnaceDetails.class);
    }
}
