/*
 * Wraps Android SharedPreferences for many small app settings. Each method opens a named
 * preference file in private mode (0, the value of MODE_PRIVATE) and reads or writes one or a few
 * keys. Objects are stored as Gson JSON strings and parsed back; a missing key reads as null,
 * which Gson maps to a null object. A set of private helpers keeps recent-entry lists under dense
 * numeric keys. addRecentEntry appends, rotateEntries evicts the oldest at the cap,
 * removeKeyByValue with compactEntries deletes and renumbers, and getSortedEntries reads the list
 * in order. Most methods take a Context, while a few use the appContext kept at construction.
 */
package app.util;

import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.selveno.domain.models.barcodeRules.BarcodeRules;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.domain.models.notification.NotificationSettings;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.domain.models.userInfo.AccountRegion;
import com.selveno.domain.models.userInfo.CustomerInfoData;

import alerts.MessageAlert;
import app.productsearch.facet.FacetProductSearch;
import app.profile.ServiceBenchCredentials;
import models.CachedModel;
import data.models.EncryptedBlob;
import data.models.UnlockCatalog;
import giveaway.GiveawayProfile;
import logging.Logger;
import payment.QrPayCredentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches no values itself. Every read goes to the named preference file, and Android keeps one
 * in-memory copy per file name in a process, so instances sharing a Context see each other's
 * writes.
 */
public class AppPreferences {

    @NonNull private final android.content.Context appContext;
    /**
     * Used only by getCustomerInfo, to log a customer record that fails to parse.
     */
    @NonNull private final Logger preferenceSource;
    /**
     * Used as the log tag when stored customer data cannot be parsed.
     */
    private final String className = AppPreferences.class.getCanonicalName();
    /**
     * One cap shared by every recent-entry file handled by this class, not one per file.
     */
    private static int maxRecentEntries = 10;

    /**
     * The stored appContext serves the methods that take no Context parameter. The other methods
     * use the Context passed to them.
     */
    public AppPreferences(@NonNull android.content.Context appContext, @NonNull Logger preferenceSource) {
        this.appContext = appContext;
        this.preferenceSource = preferenceSource;
    }

    /**
     * Shifts every slot down by one: slot i takes slot i+1, so slot 0 (the oldest) is dropped.
     * With maxRecentEntries = 10, slots 0..9 are filled, and the last pass copies the absent key
     * "10" into slot 9.
     */
    private void rotateEntries(final android.content.SharedPreferences sharedPreferences, final String entryValue) {
        for (int i = 0; i < maxRecentEntries; i++) {
            // For i = maxRecentEntries - 1 this reads a key that never exists and returns null.
            // Storing null through putString removes slot 9 until line 51 writes the new value
            // there.
            final String nextValue = sharedPreferences.getString(String.valueOf(i + 1), null);
            // Each slot is written in its own apply(). Slot i+1 is read before the next pass
            // overwrites it, so values move down intact. Example: with slots 0..9 holding a..j,
            // the loop leaves b..j in slots 0..8.
            sharedPreferences.edit().putString(String.valueOf(i), nextValue).apply();
        }
        // The new entry always lands in the highest slot, which is the newest position, so
        // rotation keeps exactly maxRecentEntries entries.
        sharedPreferences.edit().putString(String.valueOf(maxRecentEntries - 1), entryValue).apply();
    }

    /**
     * Returns the first key whose value equals entryValue, or null if none matches. Every value in
     * this file must be a String, because any other type fails the cast below. Iteration order
     * over getAll() is not defined, so with duplicate values any matching key may be returned.
     */
    private String findKeyByValue(final android.content.Context appContext, final String entryValue, final String entryName) {
        // Opens the file named by the list itself; each recent-entry list lives in its own file.
        android.content.SharedPreferences sharedPreferences = appContext.getSharedPreferences(entryName, android.content.Context.MODE_PRIVATE);
        for (java.util.Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            // Calls equals on the stored value, so a stored null value would throw here. The
            // recent-entry methods never leave nulls behind.
            if (((String) entry.getValue()).equals(entryValue)) {
                // The key is an index string such as "4", which removeKeyByValue passes straight
                // to remove().
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Writes only into a free slot, so it never overwrites an existing entry at the same index.
     */
    private void putIndexedIfAbsent(int index, String entryValue, android.content.SharedPreferences sharedPreferences) {
        // Called with the current entry count. If that key is already taken, the method returns
        // without storing entryValue.
        if (!sharedPreferences.contains(String.valueOf(index))) {
            android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(String.valueOf(index), entryValue);
            editor.apply();
        }
    }

    /**
     * Renumbers the surviving entries to 0..n-1 and keeps their relative order. Example: keys 0,
     * 2, 3 become 0, 1, 2. Every key must parse as an integer, or Integer.valueOf throws
     * NumberFormatException.
     */
    private void compactEntries(final android.content.Context appContext, final String entryName) {
        android.content.SharedPreferences sharedPreferences = appContext.getSharedPreferences(entryName, android.content.Context.MODE_PRIVATE);

        ArrayList entryIndices = new ArrayList();
        for (java.util.Map.Entry entry : sharedPreferences.getAll().entrySet()) {
            // Keys come back as strings, so each is parsed to an Integer to get numeric rather
            // than text order.
            entryIndices.add(Integer.valueOf((String)entry.getKey()));
        }

        // Sorts numerically, not as strings, so "10" follows "9" rather than "1".
        Collections.sort(entryIndices);
        ArrayList entries = new ArrayList();
        for (Object key : entryIndices) {
            // Values are collected before the clear below, because the clear would otherwise erase
            // them.
            final String entryValue = sharedPreferences.getString(String.valueOf(key), null);
            entries.add(entryValue);
        }

        // Clears the file before re-adding. Otherwise addRecentEntry would find the old values
        // still present and would count the stale keys. apply() updates the in-memory map at once,
        // so the re-adds below see the empty file.
        clearPreferences(appContext, entryName);
        for (int i = 0; i < entries.size(); ++i) {
            // Re-adding in ascending order gives each entry the next free index, starting at 0.
            addRecentEntry(appContext, (String)entries.get(i), entryName);
        }
    }

    public String getDebugShowAppVersion(android.content.Context context) {
        // Returns "" until setDebugShowAppVersion stores a value; the file and the key share one
        // name.
        return context.getSharedPreferences("debugShowAppVersion", 0).getString("debugShowAppVersion", "");
    }

    @Nullable
    public String getVehicleType(android.content.Context context) {
        // Null until setVehicleType runs. The key sits in activeUserProfile beside many other
        // profile values.
        return context.getSharedPreferences("activeUserProfile", 0).getString("vehicle_type", (String)null);
    }

    public void setFlashStateForScanner(android.content.Context context, boolean enabled) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0);
        // isFlashStateForScanner and getFlashStateForScanner read this back, with false as their
        // default.
        prefs.edit().putBoolean("flashStateForScanner", enabled).apply();
    }

    /**
     * Defaults to true when unset. It is stored in a different file from getContractorConduitEnv,
     * and the two values are independent.
     */
    @Nullable
    public Boolean getConduitEnvFlag(android.content.Context context) {
        return context.getSharedPreferences("contractorDebugPanelCache", 0).getBoolean("conduitEnv", true);
    }

    public boolean isBiometricEnabled(android.content.Context context) {
        // False until setBiometricEnabled stores true, so biometrics count as off on a fresh
        // install.
        return context.getSharedPreferences("isBiometricEnabled", 0).getBoolean("isBiometricEnabled", false);
    }

    /**
     * Serialized with a new Gson. A null profile is written as the text "null", which
     * getGiveawayProfile parses back to null.
     */
    public void saveGiveawayProfile(android.content.Context context, GiveawayProfile profile) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("giveawayProfile", 0);
        Gson gson = new Gson();
        String json = gson.toJson((Object)profile);
        prefs.edit().putString("giveawayProfile", json).apply();
    }

    @Nullable
    public String getContractorConduitEnv(android.content.Context context) {
        // Null until setContractorConduitEnv stores a string.
        return context.getSharedPreferences("contractorDebugPanel", 0).getString("conduitEnv", (String)null);
    }

    /**
     * The server environment chosen in the debug panel; the staging environment until one is chosen.
     */
    public String getEnvironment(android.content.Context context) {
        return context.getSharedPreferences("contractorDebugPanel", 0).getString("environment", environment.EnvironmentConfig.SIT);
    }

    public void setEnvironment(android.content.Context context, String environmentName) {
        // Stores any string as given. getEnvironment returns it unchanged and falls back to
        // EnvironmentConfig.SIT only when the key is absent.
        context.getSharedPreferences("contractorDebugPanel", 0).edit().putString("environment", environmentName).apply();
    }

    /**
     * Inverted flag: it is true until markFirstTimeOrderCompleted stores true.
     */
    public boolean hasNotCompletedFirstOrder(android.content.Context context) {
        return !context.getSharedPreferences("user_first_time_order_status", 0).getBoolean("user_first_time_order_status", false);
    }

    public void setGreetingMessage(android.content.Context context, String message) {
        // customerInformation also holds the customer JSON, the account region, the password-hash
        // flag, scanner mode and the log-out popup flag, so clearing that file resets all of them
        // together.
        android.content.SharedPreferences prefs = context.getSharedPreferences("customerInformation", 0);
        prefs.edit().putString("greetingMessage", message).apply();
    }

    public String getQaMockValue(android.content.Context context) {
        // Returns "" when no mock value is set.
        return context.getSharedPreferences("qaMockValue", 0).getString("qaMockValue", "");
    }

    public boolean isFlashStateForScanner(android.content.Context context) {
        return context.getSharedPreferences("activeUserProfile", 0).getBoolean("flashStateForScanner", false);
    }

    /**
     * Written as Gson JSON under hiddenModules in inProgressModules; getHiddenModules parses the
     * same key as UnlockCatalog.
     */
    public void saveHiddenModules(android.content.Context context, UnlockCatalog modules) {
        Gson gson = new Gson();
        String json = gson.toJson((Object)modules);
        context.getSharedPreferences("inProgressModules", 0).edit().putString("hiddenModules", json).apply();
    }

    /**
     * Treats an empty or whitespace-only stored value the same as a missing one and returns null.
     */
    @Nullable
    public String getDebugShowQrCode() {
        android.content.Context appContext = this.appContext;
        String value = appContext.getSharedPreferences("debugShowQrCode", 0).getString("debugShowQrCode", (String)null);
        if (value != null && !value.trim().isEmpty()) {
            return value;
        }
        return null;
    }

    public boolean isQaMockIOState(android.content.Context context) {
        // False until setQaMockIOState stores true.
        return context.getSharedPreferences("activeUserProfile", 0).getBoolean("qaMockIOState", false);
    }

    public void setFromRheemWarranty(android.content.Context context, boolean fromRheemWarranty) {
        // Kept in its own one-key file. The matching reader and the isFromWarranty alias default
        // to false.
        android.content.SharedPreferences prefs = context.getSharedPreferences("is_from_rheem_warranty", 0);
        prefs.edit().putBoolean("is_from_rheem_warranty", fromRheemWarranty).apply();
    }

    @Nullable
    public DataBranchInformation getDalratroNearestBranch(android.content.Context context) {
        String json = context.getSharedPreferences("activeUserProfile", 0).getString("dalratro_nearest_branch", (String)null);
        // Returns null when nothing is stored, because Gson maps null JSON to null.
        return (DataBranchInformation)(new Gson()).fromJson(json, DataBranchInformation.class);
    }

    public Boolean isPreferredBranchFromAcme(android.content.Context context) {
        // Defaults to false; the primitive is boxed for the Boolean return.
        return context.getSharedPreferences("activeUserProfile", 0).getBoolean("isPreferredBranchFromAcme", false);
    }

    public void setVisualInspect(android.content.Context context, Boolean visualInspect) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("isVisualInspect", 0);
        // putBoolean takes a primitive, so a null visualInspect throws NullPointerException while
        // being unboxed.
        prefs.edit().putBoolean("isVisualInspect", visualInspect).apply();
    }

    @Nullable
    public NotificationSettings getNotificationSettings(android.content.Context context) {
        String json = context.getSharedPreferences("user_notifiction_settings", 0).getString("user_notifiction_settings", (String)null);
        Gson gson = new Gson();
        // Null when nothing is stored. A JsonSyntaxException from malformed JSON reaches the
        // caller, because only getCustomerInfo catches it.
        return (NotificationSettings)gson.fromJson(json, NotificationSettings.class);
    }

    public boolean isBranchRegion(android.content.Context context) {
        // Defaults to true, so the user counts as in a branch region until setBranchRegion stores
        // false.
        return context.getSharedPreferences("activeUserProfile", 0).getBoolean("branchRegion", true);
    }

    public void saveLastAhriSearch(android.content.Context context, HashMap<String, String> search) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("lastAhriSearch", 0);
        Gson gson = new Gson();
        String json = gson.toJson((Object)search);
        // getLastAhriSearch parses this back and uses its default map only when nothing has been
        // saved.
        prefs.edit().putString("lastAhriSearch", json).apply();
    }

    @Nullable
    public String getDalratroTitle(android.content.Context context) {
        // Null until setDalratroTitle runs.
        return context.getSharedPreferences("activeUserProfile", 0).getString("dalratroTitle", (String)null);
    }

    public Boolean isScanStockInUse(android.content.Context context) {
        // Defaults to false; shouldTrackStockScan reads the same key.
        return context.getSharedPreferences("activeUserProfile", 0).getBoolean("scan_stock_in_use", false);
    }

    /**
     * units.first and units.second must be non-null, because putInt unboxes them.
     */
    public void savePtCalcLastSelectedUnits(android.content.Context context, android.util.Pair<Integer, Integer> units) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("contractorAssistProfile", 0);
        // The two units are written in separate apply() calls. getPtCalcLastSelectedUnits reads
        // them back in the same first and second order.
        sharedPreferences.edit().putInt("ptCalc_last_selected_unit_temperature", units.first).apply();
        sharedPreferences.edit().putInt("ptCalc_last_selected_unit_pressure", units.second).apply();
    }

    /**
     * Reads the JSON that saveModelUnderName wrote into a file and key that both use the same
     * name.
     */
    public CachedModel loadPreferenceModel(android.content.Context context, String name) {
        String json = context.getSharedPreferences(name, 0).getString(name, (String)null);
        return (CachedModel)(new Gson()).fromJson(json, CachedModel.class);
    }

    public boolean isSoundhStateForScanner(android.content.Context context) {
        // Defaults to false; getSoundStateForScanner is an alias for this read.
        return context.getSharedPreferences("activeUserProfile", 0).getBoolean("soundhStateForScanner", false);
    }

    public void setUserUnreadMessages(android.content.Context context, int count) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", 0);
        // Stored as an int, which getUserUnreadMessages casts back out of getAll().
        prefs.edit().putInt("user_unread_messages", count).apply();
    }

    public String getLastEmailUsedToSignIn(android.content.Context context) {
        // Returns "" until a sign-in e-mail is saved.
        return context.getSharedPreferences("lastEmailUsedToSignIn", 0).getString("lastEmailUsedToSignIn", "");
    }

    public void clearPreferences(android.content.Context context, String name) {
        // Removes every key of the named file in one edit. compactEntries relies on this to empty
        // a recent-entry list before re-adding its values.
        context.getSharedPreferences(name, 0).edit().clear().apply();
    }

    public void saveLatestPdfDocument(byte[] bytes) {
        android.content.SharedPreferences prefs = this.appContext.getSharedPreferences("latest_pdf_document", 0);
        // ISO-8859-1 maps each byte to one char and back, so a binary PDF survives the text value.
        String str = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
        // The whole PDF is one string value, so it sits in the preference file and is loaded into
        // memory with the rest of that file.
        prefs.edit().putString("latest_pdf_document", str).apply();
    }

    /**
     * Reads through getAll() so that an absent key means true, the first request, rather than a
     * typed default. The stored value must be a Boolean or the cast fails.
     */
    public boolean isFirstStoragePermissionRequest(android.content.Context context) {
        java.util.Map<String, ?> prefsMap = context.getSharedPreferences("contractorAssistProfile", 0).getAll();
        if (prefsMap.containsKey("user_first_permission_request_storage")) {
            return (boolean)prefsMap.get("user_first_permission_request_storage");
        }
        return true;
    }

    public void clearLastAuthenticatedUser(android.content.Context context) {
        // Clears every key in the lastAuthenticatedUser file.
        context.getSharedPreferences("lastAuthenticatedUser", 0).edit().clear().apply();
    }

    public void markLogOutPopupShown(android.content.Context context) {
        // This class only ever writes true here; isLogOutPopupShown defaults to false.
        context.getSharedPreferences("customerInformation", 0).edit().putBoolean("logOutPopupShown", true).apply();
    }

    public GiveawayProfile getGiveawayProfile(android.content.Context context) {
        String json = context.getSharedPreferences("giveawayProfile", 0).getString("giveawayProfile", (String)null);
        // Returns null when no profile has been saved.
        return (GiveawayProfile)(new Gson()).fromJson(json, GiveawayProfile.class);
    }

    /**
     * Returns true only when a matching entry existed and was removed. The remaining keys are then
     * renumbered so there is no gap for addRecentEntry to reuse.
     */
    @NonNull
    public Boolean removeKeyByValue(android.content.Context context, String entryValue, String entryName) {
        String value = this.findKeyByValue(context, entryValue, entryName);
        if (value != null) {
            // The key is removed first so compactEntries reads the list without it and closes the
            // gap. Example: removing key 2 from keys 0..4 leaves 0, 1, 3, 4, which are renumbered
            // 0..3.
            context.getSharedPreferences(entryName, 0).edit().remove(value).apply();
            this.compactEntries(context, entryName);
            return true;
        }
        return false;
    }

    public void saveMessageAlert(android.content.Context context, MessageAlert alert) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("messageAlert", 0);
        Gson gson = new Gson();
        String json = gson.toJson((Object)alert);
        // Stored as Gson JSON under messageAlert, in a file of the same name.
        prefs.edit().putString("messageAlert", json).apply();
    }

    public String getGreetingMessage(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("customerInformation", 0);
        // Returns "" when no greeting is stored.
        return prefs.getString("greetingMessage", "");
    }

    /**
     * Removes only the password and token. The id, user id, e-mail and distributor flag stay, so
     * getServiceBenchCredentials can still return an object, with null blobs.
     */
    public void clearServiceBenchSecrets(android.content.Context context) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("serviceBenchCredentials", 0);
        sharedPreferences.edit().remove("password").apply();
        sharedPreferences.edit().remove("serviceBenchToken").apply();
    }

    /**
     * Three separate apply() calls, so a reader could briefly see only some of these values
     * updated.
     */
    public void saveAppVersionInfo(android.content.Context context, String warningVersion, String requiredVersion, String marketUrl) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("contractorAssistProfile", 0);
        sharedPreferences.edit().putString("app_warning_version", warningVersion).apply();
        sharedPreferences.edit().putString("app_required_version", requiredVersion).apply();
        sharedPreferences.edit().putString("app_url_market", marketUrl).apply();
    }

    public UnlockCatalog getHiddenModules(android.content.Context context) {
        String json = context.getSharedPreferences("inProgressModules", 0).getString("hiddenModules", (String)null);
        // Returns null when saveHiddenModules has never run.
        return (UnlockCatalog)(new Gson()).fromJson(json, UnlockCatalog.class);
    }

    public void setPassPreviewDate(android.content.Context context, boolean passPreviewDate) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("passPreviewDate", 0);
        // isPassPreviewDate and hasPreviewDate read this flag, with false as their default.
        prefs.edit().putBoolean("passPreviewDate", passPreviewDate).apply();
    }

    /**
     * Returns the values ordered by numeric key: oldest first, or newest first when reversed is
     * true. Unboxing reversed throws if it is null. An empty or missing file gives an empty list.
     */
    public ArrayList<String> getSortedEntries(android.content.Context context, Boolean reversed, String entryName) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(entryName, 0);

        ArrayList indices = new ArrayList();
        ArrayList result = new ArrayList();

        for (Object keyObj : sharedPreferences.getAll().entrySet()) {
            java.util.Map.Entry entry = (java.util.Map.Entry)keyObj;
            // Keys must be numeric strings. Any other key in this file makes Integer.valueOf
            // throw.
            indices.add(Integer.valueOf((String)entry.getKey()));
        }

        // Sort the numeric indices
        Collections.sort(indices);

        // Each value is fetched by rebuilding its key from the sorted integer. Keys stored as 0,
        // 1, 10, 2 therefore yield values in the order 0, 1, 2, 10.
        for (Object keyObj : indices) {
            // The raw list holds Integer objects, so the cast unboxes each index.
            int index = (int)keyObj;
            String value = sharedPreferences.getString(String.valueOf(index), null);
            result.add(value);
        }

        // Only the returned list is reversed; the stored keys stay as they are. Example: keys 0=a,
        // 1=b, 2=c give [c, b, a].
        if (reversed) {
            Collections.reverse(result);
        }

        return result;
    }

    public BarcodeRules getBarcodeRules(android.content.Context context) {
        // The key is barcodeRuleskey rather than the file name. saveBarcodeRules writes the same
        // key, and this returns null once clearBarcodeRules has run.
        String json = context.getSharedPreferences("barcodeRules", 0).getString("barcodeRuleskey", (String)null);
        return (BarcodeRules)(new Gson()).fromJson(json, BarcodeRules.class);
    }

    public void setPaymentCustomerProfile(String customerProfileId) {
        android.content.Context appContext = this.appContext;
        android.content.SharedPreferences prefs = appContext.getSharedPreferences("activeUserProfile", 0);
        // Writes through appContext, so no caller Context is needed; clearPaymentCustomerProfile
        // removes the same key.
        prefs.edit().putString("paymentCustomerProfile", customerProfileId).apply();
    }

    public boolean isFromRheemWarranty(android.content.Context context) {
        // Defaults to false; isFromWarranty reads the same flag.
        return context.getSharedPreferences("is_from_rheem_warranty", 0).getBoolean("is_from_rheem_warranty", false);
    }

    public void saveBarcodeRules(android.content.Context context, BarcodeRules rules) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("barcodeRules", 0);
        Gson gson = new Gson();
        String json = gson.toJson((Object)rules);
        prefs.edit().putString("barcodeRuleskey", json).apply();
    }

    public void saveMyBranch(android.content.Context context, DataBranchInformation branch) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0);
        Gson gson = new Gson();
        String json = gson.toJson((Object)branch);
        // getMyBranch and getSelectedBranch parse this JSON back.
        prefs.edit().putString("my_branch", json).apply();
    }

    public Boolean isVisualInspect(android.content.Context context) {
        // Defaults to false, boxed for the Boolean return.
        return context.getSharedPreferences("isVisualInspect", 0).getBoolean("isVisualInspect", false);
    }

    public void setAppRestartOrDalratroCheckIn(android.content.Context context, Boolean value) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0);
        // value is unboxed for putBoolean, so a null value throws NullPointerException.
        prefs.edit().putBoolean("appRestartOrDalratroCheckIn", value).apply();
    }

    public void setBranchRegion(android.content.Context context, boolean branchRegion) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0);
        // isBranchRegion reads this back, with true as its default.
        prefs.edit().putBoolean("branchRegion", branchRegion).apply();
    }

    public void setQaMockIOState(android.content.Context context, Boolean state) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0);
        // state must be non-null, because putBoolean unboxes it.
        prefs.edit().putBoolean("qaMockIOState", state).apply();
    }

    public void setMyBranchName(android.content.Context context, String branchName) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("activeUserProfile", 0);
        // Read by getMyBranchName, which returns null when the key is unset.
        sharedPreferences.edit().putString("my_branch_name", branchName).apply();
    }

    /**
     * When nothing is stored, returns default search values so callers always get a non-null map.
     * Gson returns null for a null JSON string.
     */
    public HashMap<String, String> getLastAhriSearch(android.content.Context context) {
        String json = context.getSharedPreferences("lastAhriSearch", 0)
                .getString("lastAhriSearch", (String) null);
        // Parsing into a raw HashMap yields String values only because saveLastAhriSearch always
        // writes a String-to-String map.
        HashMap<String, String> map = (HashMap<String, String>) (new Gson()).fromJson(json, HashMap.class);
        if (map == null) {
            // The fallback map is new on every call and is never written back, so a caller may
            // change it without affecting later reads.
            map = new HashMap<>();
            map.put("equipment_type", "0");
            map.put("tonnage", "1");
            map.put("seer", "14");
            map.put("brand", "0");
        }

        return map;
    }

    public void setDebugUsePreferredBranchCoordinates(android.content.Context context, Boolean value) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0);
        // A null value throws while being unboxed for putBoolean.
        prefs.edit().putBoolean("debugUsePreferredBranchCoordinates", value).apply();
    }

    public void setShowPreviewDate(android.content.Context context, String previewDate) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("showPreviewDate", 0);
        // getShowPreviewDate and getPreviewDate return this, or "" when it is unset.
        prefs.edit().putString("showPreviewDate", previewDate).apply();
    }

    /**
     * Returns 0 when the count has never been set. The stored value must be an Integer, as written
     * by setUserUnreadMessages.
     */
    public int getUserUnreadMessages(android.content.Context context) {
        java.util.Map<String, ?> prefsMap = context.getSharedPreferences("contractorAssistProfile", 0).getAll();
        if (prefsMap.containsKey("user_unread_messages")) {
            return ((int)prefsMap.get("user_unread_messages"));
        }
        return 0;
    }

    public void setCustomerAccountNumber(android.content.Context context, int accountNumber) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("customerAccountNumber", 0);
        // getCustomerAccountNumber returns -1 until this runs.
        prefs.edit().putInt("customerAccountNumber", accountNumber).apply();
    }

    public void saveProductSearchFilter(android.content.Context context, FacetProductSearch filter) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("productSearchFilter", 0);
        Gson gson = new Gson();
        String json = gson.toJson((Object)filter);
        // Shares productSearchFilter with the query string that setProductSearchFilterQuery writes
        // under a different key.
        prefs.edit().putString("productSearchFilter", json).apply();
    }

    public String getHistoryWarrantyBrandSearch(android.content.Context context) {
        // Falls back to a fixed default string when the key is unset.
        return context.getSharedPreferences("historyWarrentyBrandSearch", 0)
                .getString("historyWarrentyBrandSearch", "goodman_manufacturing");
    }

    /**
     * SharedPreferences has no double type, so each coordinate is stored as its raw 64-bit pattern
     * in a long. This round-trips exactly, including NaN payloads and -0.0.
     */
    @Deprecated
    public void saveMyBranchLocation(android.content.Context context, String branchId, String region, double latitude, double longitude) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("activeUserProfile", 0);
        // Five separate apply() calls, so a reader may briefly see the new id together with the
        // old coordinates.
        sharedPreferences.edit().putString("my_branch_id", branchId).apply();

        long latBits = Double.doubleToRawLongBits(latitude);
        long lonBits = Double.doubleToRawLongBits(longitude);

        sharedPreferences.edit().putLong("my_branch_lat", latBits).apply();
        sharedPreferences.edit().putLong("my_branch_lon", lonBits).apply();
        sharedPreferences.edit().putString("my_branch_REGION", region).apply();
    }

    public void setProductSearchFilterQuery(android.content.Context context, String query) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("productSearchFilter", 0);
        // Read by getProductSearchFilterQuery, which returns null when the key is unset.
        prefs.edit().putString("productSearchFilterQuery", query).apply();
    }

    @Nullable
    public byte[] getLatestPdfDocument() {
        android.content.Context appContext = this.appContext;
        String cachedPdf = appContext.getSharedPreferences("latest_pdf_document", 0)
                .getString("latest_pdf_document", (String)null);
        // Null when no PDF has been saved. Otherwise the same single-byte charset turns each char
        // back into its original byte.
        if (cachedPdf != null) {
            byte[] pdfBytes = cachedPdf.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            return pdfBytes;
        }
        return null;
    }

    public void saveMyBranchIdAndRegion(android.content.Context context, String branchId, String region) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("activeUserProfile", 0);
        // The coordinates are left alone, so getMyBranchInfoMap may pair this id and region with
        // an earlier location.
        sharedPreferences.edit().putString("my_branch_id", branchId).apply();
        sharedPreferences.edit().putString("my_branch_REGION", region).apply();
    }

    public void setRegionFromFirstBranchInLookup(android.content.Context context, String region) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("regionFromFirstBranchInLookup", 0);
        // Returned by getRegionFromFirstBranchInLookup, which defaults to "".
        prefs.edit().putString("regionFromFirstBranchInLookup", region).apply();
    }

    public boolean isPassPreviewDate(android.content.Context context) {
        return context.getSharedPreferences("passPreviewDate", 0).getBoolean("passPreviewDate", false);
    }

    public void saveTempAhriResults(android.content.Context context, AhriSearchResults results) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("tempAhriResults", 0);
        GsonBuilder builder = new GsonBuilder();
        GsonBuilder excluded = builder.excludeFieldsWithoutExposeAnnotation();
        // Only fields marked with Gson's @Expose are written. getTempAhriResults parses with a
        // plain Gson, so the other fields come back at their defaults.
        Gson gson = excluded.create();
        String json = gson.toJson((Object)results);
        prefs.edit().putString("tempAhriResults", json).apply();
    }

    public void setScanStockInUse(android.content.Context context, boolean inUse) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0);
        // Read by isScanStockInUse and by shouldTrackStockScan.
        prefs.edit().putBoolean("scan_stock_in_use", inUse).apply();
    }

    public Boolean getShowPartsSearchDialog(android.content.Context context) {
        // Defaults to true, so the dialog counts as wanted until setShowPartsSearchDialog stores
        // false.
        return context.getSharedPreferences("showPartsSearchDialog", 0).getBoolean("showPartsSearchDialog", true);
    }

    public void saveLanguageAndMarket(android.content.Context context, String language, String market) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("contractorAssistSetting", 0);
        sharedPreferences.edit().putString("settingLanguage", language).apply();
        // getContractorSettingsMap returns contractorAssistSetting whole, so language and market
        // appear in that map under these keys.
        sharedPreferences.edit().putString("settingMarket", market).apply();
    }

    public void saveSelfKeyedString(android.content.Context context, String value, String name) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(name, 0);
        // Self-keyed write in which the file and the key are both name, matching the
        // getPrefValueByName readers.
        prefs.edit().putString(name, value).apply();
    }

    public Boolean getShowProdsPopup(android.content.Context context) {
        // Defaults to true until setShowProdsPopup stores false.
        return context.getSharedPreferences("showProdsPopup", 0).getBoolean("showProdsPopup", true);
    }

    public void setBiometricEnabled(android.content.Context context, boolean enabled) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("isBiometricEnabled", 0);
        prefs.edit().putBoolean("isBiometricEnabled", enabled).apply();
    }

    public void saveSelfKeyedStringEntry(android.content.Context context, String value, String name) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(name, 0);
        // The same self-keyed write as saveSelfKeyedString.
        prefs.edit().putString(name, value).apply();
    }

    public Boolean getShowProductSearchDialog(android.content.Context context) {
        // Defaults to true until setShowProductSearchDialog stores false.
        return context.getSharedPreferences("showProductSearchDialog", 0).getBoolean("showProductSearchDialog", true);
    }

    public void setAppUrlRegion(android.content.Context context, String region) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("contractorAssistSetting", 0);
        // Also appears in getContractorSettingsMap, which returns every key of this file.
        sharedPreferences.edit().putString("app_url_region", region).apply();
    }

    /**
     * Both arguments must be non-null, since length() is called on them. An empty number or name
     * is skipped so that no blank key or blank name is stored.
     */
    public void saveModelNumberAndName(android.content.Context context, String modelNumber, String modelName) {
        if (modelNumber.length() <= 0 || modelName.length() <= 0) {
            return;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("modelNumberAndName", 0);
        // The model number is the key, so saving the same number again replaces its name.
        // getModelNameByNumber and getCachedLastName read it.
        prefs.edit().putString(modelNumber, modelName).apply();
    }

    public Boolean getShowSupersedesSearchDialog(android.content.Context context) {
        // Defaults to true until setShowSupersedesSearchDialog stores false.
        return context.getSharedPreferences("showSupersedesSearchDialog", 0)
                .getBoolean("showSupersedesSearchDialog", true);
    }

    public void setClaimFilter(android.content.Context context, String filter) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("claim_filter", 0);
        // getClaimFilter returns this, or "{}" when it is unset. A null filter removes the key and
        // so brings that default back.
        prefs.edit().putString("claim_filter", (filter)).apply();
    }

    public void setShouldCheckIfUserIsValid(boolean shouldCheck) {
        // Uses appContext; shouldCheckIfUserIsValid reads this back, with false as its default.
        android.content.SharedPreferences prefs = this.appContext.getSharedPreferences("shouldCheckIfUserIsValid", 0);
        prefs.edit().putBoolean("shouldCheckIfUserIsValid", shouldCheck).apply();
    }

    /**
     * Seeds the tools list only when its file is still completely empty, so later calls never
     * overwrite it. Example: ["a","b"] is stored as "a,b". An empty list, or a list that joins to
     * an empty string, stores nothing.
     */
    public void saveRecentlyUsedTools(android.content.Context context, ArrayList<String> tools) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("recently_used_tools", 0);
        // getAll() covers the whole file, so any key in recently_used_tools, not just tools, stops
        // the seeding.
        if (sharedPreferences.getAll().size() == 0 && tools != null) {
            String commaSeparated = "";

            for (int i = 0; i < tools.size(); ++i) {
                String tool = tools.get(i);
                // No comma after the last item, so the string can be split on "," without
                // producing an empty trailing element.
                if (i + 1 == tools.size()) {
                    // Example: [a, b, c] builds "a," and then "a,b," and then "a,b,c".
                    commaSeparated = commaSeparated + tool;
                } else {
                    commaSeparated = commaSeparated + tool + ",";
                }
            }

            if (!commaSeparated.equals("")) {
                android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("tools", commaSeparated);
                editor.apply();
            }
        }

    }

    /**
     * Returns "" when the model number has no saved name.
     */
    public String getModelNameByNumber(android.content.Context context, String modelNumber) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("modelNumberAndName", 0
        );
        return sharedPreferences.getString(modelNumber, "");
    }

    public void setUserCompanyName(android.content.Context context, String companyName) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("activeUserProfile", 0
        );
        // Read by getUserCompanyName, which returns null when the key is unset.
        sharedPreferences.edit().putString("user_company_name", companyName).apply();
    }

    public void setShouldRefreshLandingPage(boolean shouldRefresh) {
        android.content.SharedPreferences prefs = this.appContext.getSharedPreferences("ShouldRefreshLandingPageBecauseCustomerDataChanged", 0
        );
        // shouldRefreshLandingPage reads this through appContext, with false as its default.
        prefs.edit().putBoolean("ShouldRefreshLandingPageBecauseCustomerDataChanged", shouldRefresh)
                .apply();
    }

    /**
     * Keeps a most-recent-first list in its own preferences file named entryName, under keys
     * "0".."n-1", where a higher index means more recent. Blank or whitespace-only values are
     * ignored. A null entryValue throws at trim().
     */
    public void addRecentEntry(android.content.Context context, String entryValue, String entryName) {
        if (entryValue.trim().length() == 0) {
            return;
        }

        // A value already in the list is moved, not duplicated. It is removed, the list is
        // compacted, and the value is appended as the newest entry.
        String existingKey = this.findKeyByValue(context, entryValue, entryName);
        if (existingKey == null) {
            android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(entryName, 0);
            // The entry count is used as the next free index. This relies on keys staying dense
            // from 0, which compactEntries restores after every removal.
            int currentCount = sharedPreferences.getAll().size();
            // Once the list is full, the oldest entry is evicted instead of the list growing.
            // Example: with 10 entries, adding an 11th drops slot 0 and puts the new value in slot
            // 9.
            if (currentCount >= maxRecentEntries) {
                this.rotateEntries(sharedPreferences, entryValue);
            } else {
                // Example: with keys 0..2 present the count is 3, so the new value goes to key 3.
                this.putIndexedIfAbsent(currentCount, entryValue, sharedPreferences);
            }
        } else {
            // After this removal the value is gone, so the recursive call takes the not-found
            // branch and recurses only once.
            this.removeKeyByValue(context, entryValue, entryName);
            this.addRecentEntry(context, entryValue, entryName);
        }
    }

    public boolean isPasswordHashed(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("customerInformation", 0);
        // False until setPasswordHashFlag stores true.
        return prefs.getBoolean("passwordHashFlag", false);
    }

    /**
     * A null appId is replaced by a fixed marker string, so app_id is always present after this
     * call.
     */
    public void saveAppId(android.content.Context context, String appId) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("contractorAssistProfile", 0);
        String value = appId != null ? appId : "androidIdInaccessible";
        sharedPreferences.edit().putString("app_id", value).apply();
    }

    public void setShowPartsSearchDialog(android.content.Context context, Boolean show) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("showPartsSearchDialog", 0);
        // show is unboxed by putBoolean, so a null argument throws NullPointerException.
        prefs.edit().putBoolean("showPartsSearchDialog", show).apply();
    }

    public void clearBarcodeRules(android.content.Context context) {
        // Empties the barcodeRules file, so getBarcodeRules returns null afterwards.
        context.getSharedPreferences("barcodeRules", 0).edit().clear().apply();
    }

    @Nullable
    public String getPaymentCustomerProfile() {
        android.content.Context appContext = this.appContext;
        // Null until setPaymentCustomerProfile runs, and null again after
        // clearPaymentCustomerProfile.
        return appContext.getSharedPreferences("activeUserProfile", 0).getString("paymentCustomerProfile", (String)null);
    }

    public void setUserId(android.content.Context context, int userId) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", 0);
        // Storing user_id makes getContractorProfileMap return a map and makes hasSeenOnboarding
        // return true.
        prefs.edit().putInt("user_id", userId).apply();
    }

    public void setShowProdsPopup(android.content.Context context, Boolean show) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("showProdsPopup", 0);
        // A null show throws while being unboxed.
        prefs.edit().putBoolean("showProdsPopup", show).apply();
    }

    /**
     * Stores an empty string instead of removing the key, so reads afterwards see "" rather than a
     * missing value.
     */
    public void clearBiometricToken(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("biometricTokenData", 0);
        prefs.edit().putString("biometricTokenData", "").apply();
    }

    @Nullable
    public DataBranchInformation getMyBranch(android.content.Context context) {
        String json = context.getSharedPreferences("activeUserProfile", 0).getString("my_branch", (String)null);
        // Null until saveMyBranch has run; getSelectedBranch delegates here.
        return (DataBranchInformation)(new Gson()).fromJson(json, DataBranchInformation.class);
    }

    /**
     * Each version part is committed separately, so the three values are not written atomically.
     */
    public void saveAppVersionNumbers(android.content.Context context, int major, int minor, int patch) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("contractorAssistProfile", 0);
        sharedPreferences.edit().putInt("major_version", major).apply();
        sharedPreferences.edit().putInt("minor_version", minor).apply();
        sharedPreferences.edit().putInt("patch_version", patch).apply();
    }

    public void setShowProductSearchDialog(android.content.Context context, Boolean show) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("showProductSearchDialog", 0);
        // show must be non-null for the unboxing in putBoolean.
        prefs.edit().putBoolean("showProductSearchDialog", show).apply();
    }

    /**
     * Storing null through putString removes the key, so getPaymentCustomerProfile returns null
     * afterwards.
     */
    public void clearPaymentCustomerProfile() {
        android.content.Context appContext = this.appContext;
        android.content.SharedPreferences prefs = appContext.getSharedPreferences("activeUserProfile", 0);
        prefs.edit().putString("paymentCustomerProfile", null).apply();
    }

    public String getMyBranchName(android.content.Context context) {
        // Null until setMyBranchName runs; the other branch-saving methods do not touch this key.
        return context.getSharedPreferences("activeUserProfile", 0).getString("my_branch_name", (String)null);
    }

    public void saveAccountRegion(android.content.Context context, AccountRegion region) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("customerInformation", 0);
        Gson gson = new Gson();
        String json = gson.toJson((Object)region);
        // getCustomerAccountRegion and its aliases getAccountRegion and getRegion parse this key.
        prefs.edit().putString("currentAccountRegion", json).apply();
    }

    public void setShowSupersedesSearchDialog(android.content.Context context, Boolean show) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("showSupersedesSearchDialog", 0);
        // A null show throws during unboxing.
        prefs.edit().putBoolean("showSupersedesSearchDialog", show).apply();
    }

    /**
     * -1 marks an account number that has never been set.
     */
    public int getCustomerAccountNumber(android.content.Context context) {
        return context.getSharedPreferences("customerAccountNumber", 0).getInt("customerAccountNumber", -1);
    }

    public String getShowPreviewDate(android.content.Context context) {
        // Returns "" when no preview date is stored.
        return context.getSharedPreferences("showPreviewDate", 0).getString("showPreviewDate", "");
    }

    public void saveCustomerInfo(android.content.Context context, CustomerInfoData customerInfo) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("customerInformation", 0);
        Gson gson = new Gson();
        String json = gson.toJson((Object)customerInfo);
        // getCustomerInfo reads this key, and it calls this method with null to overwrite a value
        // it cannot parse.
        prefs.edit().putString("customerInfo", json).apply();
    }

    public void setShowProdImage(android.content.Context context, Boolean show) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("showProdImage", 0);
        // A null show throws during unboxing; getShowProdImage defaults to false.
        prefs.edit().putBoolean("showProdImage", show).apply();
    }

    public String getMyBranchId(android.content.Context context) {
        // Defaults to "", while getMyBranchName defaults to null, so callers must test the two
        // differently.
        return context.getSharedPreferences("activeUserProfile", 0).getString("my_branch_id", "");
    }

    @Nullable
    public FacetProductSearch getProductSearchFilter(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("productSearchFilter", 0);
        String json = prefs.getString("productSearchFilter", (String)null);
        // Null when no filter has been saved.
        return (FacetProductSearch)(new Gson()).fromJson(json, FacetProductSearch.class);
    }

    public void setDailyGiveAwayCongratulationsTimeStamp(android.content.Context context, String timeStamp) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("dailyGiveAwayCongratulationsPopupTimeStamp", 0);
        prefs.edit().putString("dailyGiveAwayCongratulationsPopupTimeStamp", timeStamp).apply();
    }

    public void setShowProdImageForDeeplink(android.content.Context context, Boolean show) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("showProdImageForDeeplink", 0);
        prefs.edit().putBoolean("showProdImageForDeeplink", show).apply();
    }

    public Map<String, Object> getMyBranchInfoMap(android.content.Context context) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("activeUserProfile", 0
        );
        String branchIdVal = sharedPreferences.getString("my_branch_id", "");
        String regionVal = sharedPreferences.getString("my_branch_REGION", "");
        // Reverses the raw-bits encoding from saveMyBranchLocation. A missing key gives 0L, which
        // decodes to 0.0, so an unset location reads as 0,0 rather than null.
        double latVal = Double.longBitsToDouble(sharedPreferences.getLong("my_branch_lat", 0L));
        double lonVal = Double.longBitsToDouble(sharedPreferences.getLong("my_branch_lon", 0L));

        // Keys mirror the stored preference keys, including the mixed-case "my_branch_REGION".
        Map<String, Object> branchMap = new ArrayMap<>();
        branchMap.put("my_branch_id", branchIdVal);
        branchMap.put("my_branch_REGION", regionVal);
        branchMap.put("my_branch_lat", latVal);
        branchMap.put("my_branch_lon", lonVal);

        return branchMap;
    }

    @Nullable
    public String getProductSearchFilterQuery(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("productSearchFilter", 0);
        return prefs.getString("productSearchFilterQuery", (String)null);
    }

    public void setDailyGiveawayDontShowInHours(android.content.Context context, boolean dontShow) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowInHours", 0);
        // isDailyGiveawayDontShowInHours reads this flag, with false as its default.
        prefs.edit().putBoolean("dailyGiveawayDontShowInHours", dontShow).apply();
    }

    public void setSoundhStateForScanner(android.content.Context context, boolean enabled) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0);
        prefs.edit().putBoolean("soundhStateForScanner", enabled).apply();
    }

    public AhriSearchResults getTempAhriResults(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("tempAhriResults", 0);
        String json = prefs.getString("tempAhriResults", (String)null);
        // Null when saveTempAhriResults has never run; loadAhriSearchResults delegates here.
        return (AhriSearchResults)(new Gson()).fromJson(json, AhriSearchResults.class);
    }

    public String getRegionFromFirstBranchInLookup(android.content.Context context) {
        return context.getSharedPreferences("regionFromFirstBranchInLookup", 0).getString("regionFromFirstBranchInLookup", "");
    }

    public void setDailyGiveawayDontShowUntilNextGame(android.content.Context context, boolean dontShow) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowUntilNextGame", 0);
        prefs.edit().putBoolean("dailyGiveawayDontShowUntilNextGame", dontShow).apply();
    }

    public void setStockListAmount(android.content.Context context, int amount) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", 0);
        // getStockListAmount returns this, or 0 when it is unset.
        prefs.edit().putInt("stock_list_amount", amount).apply();
    }

    public String getAppRequiredVersion(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", 0);
        // Returns "" until saveAppVersionInfo stores a required version.
        return prefs.getString("app_required_version", "");
    }

    public boolean isScannerMode(android.content.Context context) {
        // Defaults to true, so scanner mode is on until setScannerMode stores false;
        // isScannerAutoMode reads the same flag.
        return context.getSharedPreferences("customerInformation", 0).getBoolean("scannerMode", true);
    }

    public void setDailyGiveAwayGameId(android.content.Context context, String gameId) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("dailyGiveAwayGameId", 0);
        prefs.edit().putString("dailyGiveAwayGameId", gameId).apply();
    }

    public void setDebugABTestUserId(android.content.Context context, String userId) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("debugABTestUserId", 0);
        prefs.edit().putString("debugABTestUserId", userId).apply();
    }

    public boolean isAppRestartOrDalratroCheckIn(android.content.Context context) {
        return context.getSharedPreferences("activeUserProfile", 0).getBoolean("appRestartOrDalratroCheckIn", false);
    }

    /**
     * Reads the self-keyed pattern in which the file name and the key are the same string, as
     * written by the saveSelfKeyedString methods.
     */
    @Nullable
    public String getPrefValueByName(android.content.Context context, String name) {
        return context.getSharedPreferences(name, 0).getString(name, null);
    }

    public void setDailyGiveawayDontShowFirstTime(android.content.Context context, boolean dontShow) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowFirstTime", 0);
        prefs.edit().putBoolean("dailyGiveawayDontShowFirstTime", dontShow).apply();
    }

    public void saveSelfKeyedStringValue(android.content.Context context, String value, String name) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(name, 0);
        prefs.edit().putString(name, value).apply();
    }

    public String getAppUrlMarket(android.content.Context context) {
        // Written by saveAppVersionInfo from its marketUrl argument.
        return context.getSharedPreferences("contractorAssistProfile", 0).getString("app_url_market", "");
    }

    @Nullable
    public String getPrefValueByNameAgain(android.content.Context context, String name) {
        // The same self-keyed read as getPrefValueByName.
        return context.getSharedPreferences(name, 0).getString(name, null);
    }

    public void setDailyGiveAwayPopupTimeStamp(android.content.Context context, String timeStamp) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("dailyGiveAwayPopupTimeStamp", 0);
        prefs.edit().putString("dailyGiveAwayPopupTimeStamp", timeStamp).apply();
    }

    public void setAuthenticated(android.content.Context context, boolean authenticated) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0);
        // setUserAuthenticated delegates here.
        prefs.edit().putBoolean("isAuthenticated", authenticated).apply();
    }

    public String getAppWarningVersion(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", 0);
        return prefs.getString("app_warning_version", "");
    }

    public boolean shouldCheckIfUserIsValid() {
        android.content.Context appContext = this.appContext;
        // Defaults to false until setShouldCheckIfUserIsValid stores true.
        return appContext.getSharedPreferences("shouldCheckIfUserIsValid", 0).getBoolean("shouldCheckIfUserIsValid", false);
    }

    public void setDebugShowAppVersion(android.content.Context context, String version) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("debugShowAppVersion", 0);
        prefs.edit().putString("debugShowAppVersion", version).apply();
    }

    public void setCeDistributor(android.content.Context context, boolean ceDistributor) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("serviceBenchCredentials", 0);
        // Changes only isCeDistributor; the rest of the saved credentials stay as they are.
        prefs.edit().putBoolean("isCeDistributor", ceDistributor).apply();
    }

    /**
     * Unchecked cast: it holds only while every value in contractorAssistSetting is a String,
     * which is true of what this class writes there.
     */
    public Map<String, String> getContractorSettingsMap(android.content.Context context) {
        android.content.SharedPreferences prefs  = context.getSharedPreferences("contractorAssistSetting", 0);
        Map<String, ?> values = prefs.getAll();
        return (Map<String, String>) values;
    }

    public boolean shouldRefreshLandingPage() {
        android.content.Context appContext = this.appContext;
        return appContext.getSharedPreferences("ShouldRefreshLandingPageBecauseCustomerDataChanged", 0)
                .getBoolean("ShouldRefreshLandingPageBecauseCustomerDataChanged", false);
    }

    public void setConduitEnv(android.content.Context context, Boolean conduitEnv) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanelCache", 0);
        // conduitEnv is unboxed, so null throws. getConduitEnvFlag reads the value back with true
        // as its default.
        prefs.edit().putBoolean("conduitEnv", conduitEnv).apply();
    }

    public void markFirstTimeOrderCompleted(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("user_first_time_order_status", 0);
        // After this runs, hasNotCompletedFirstOrder returns false.
        prefs.edit().putBoolean("user_first_time_order_status", true).apply();
    }

    public String getAppUrlRegion(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("contractorAssistSetting", 0);
        // Returns "" until setAppUrlRegion stores a value.
        return prefs.getString("app_url_region", "");
    }

    public Boolean getShowProdImage(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("showProdImage", 0);
        // Defaults to false until setShowProdImage stores true.
        return prefs.getBoolean("showProdImage", false);
    }

    public void setContractorConduitEnv(android.content.Context context, String conduitEnv) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", 0);
        prefs.edit().putString("conduitEnv", conduitEnv).apply();
    }

    public void setUserFullName(android.content.Context context, String fullName) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("user_full_name", 0);
        // Read by getUserFullName, which returns null when the key is unset.
        prefs.edit().putString("user_full_name", fullName).apply();
    }

    @Nullable
    public String getClaimFilter(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("claim_filter", 0);
        // No filter saved (or cleared): an empty filter, which filters nothing
        return prefs.getString("claim_filter", "{}");
    }

    public boolean isShowProdImageForDeeplink(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("showProdImageForDeeplink", 0);
        return prefs.getBoolean("showProdImageForDeeplink", false);
    }

    public void setQaMockValue(android.content.Context context, String value) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("qaMockValue", 0);
        prefs.edit().putString("qaMockValue", value).apply();
    }

    public void setUserPhoneNumber(android.content.Context context, String phoneNumber) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("user_phone_number", 0);
        // Read by getUserPhoneNumber, which defaults to "".
        prefs.edit().putString("user_phone_number", phoneNumber).apply();
    }

    @Nullable
    public String getUserCompanyName(android.content.Context context) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("activeUserProfile", 0
        );
        return sharedPreferences.getString("user_company_name", (String)null);
    }

    /**
     * Both units default to 0 when they have never been saved.
     */
    public android.util.Pair<Integer, Integer> getPtCalcLastSelectedUnits(android.content.Context context) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("contractorAssistProfile", 0
        );
        Integer temperature = sharedPreferences.getInt("ptCalc_last_selected_unit_temperature", 0);
        Integer pressure = sharedPreferences.getInt("ptCalc_last_selected_unit_pressure", 0);
        // getInt returns primitives that are boxed into the Integer pair.
        return new android.util.Pair<>(temperature, pressure);
    }

    public void setDebugShowQrCode(@NonNull String qrCode) {
        // A whitespace-only code is stored, but getDebugShowQrCode reads it back as null.
        android.content.SharedPreferences prefs = this.appContext.getSharedPreferences("debugShowQrCode", 0);
        prefs.edit().putString("debugShowQrCode", qrCode).apply();
    }

    /**
     * Each field is committed in its own apply(), so the writes are not one atomic unit. The
     * encrypted blobs are stored as Gson JSON, and getServiceBenchCredentials parses them back.
     */
    public void saveServiceBenchCredentials(android.content.Context context, String serviceBenchId, String userId, EncryptedBlob password, String claimConfirmationEmail, boolean ceDistributor, EncryptedBlob serviceBenchToken) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("serviceBenchCredentials", 0);
        sharedPreferences.edit().putString("serviceBenchId", serviceBenchId).apply();
        sharedPreferences.edit().putString("userId", userId).apply();
        Gson gson = new Gson();
        // A null blob serializes to the text "null", which getServiceBenchCredentials parses back
        // to null.
        String passwordJson = gson.toJson(password);
        String tokenJson = gson.toJson(serviceBenchToken);
        sharedPreferences.edit().putString("password", passwordJson).apply();
        sharedPreferences.edit().putString("claimConfirmationEmail", claimConfirmationEmail).apply();
        sharedPreferences.edit().putBoolean("isCeDistributor", ceDistributor).apply();
        sharedPreferences.edit().putString("serviceBenchToken", tokenJson).apply();
    }

    /**
     * Returns null, not an empty map, unless user_id has been stored. Callers can use this to
     * treat the profile as absent.
     */
    public Map<String, Object> getContractorProfileMap(android.content.Context context) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("contractorAssistProfile", 0
        );
        Map profileMap = sharedPreferences.getAll();
        // The map comes back with mixed value types, such as the int user_id beside String and
        // Boolean values.
        return !profileMap.containsKey("user_id") ? null : profileMap;
    }

    /**
     * Returns null unless both blobs parse. A missing key yields null JSON, which Gson turns into
     * null.
     */
    public QrPayCredentials getQrPayMerchantCredentials() {
        android.content.Context appContext = this.appContext;
        android.content.SharedPreferences prefs = appContext.getSharedPreferences("qrPayMerchantCredentials", 0);

        String usernameJson = prefs.getString("qrPayUsername", null);
        // Parsing runs even when the string is null. Gson returns null for a null string, and the
        // check below treats that as absent.
        EncryptedBlob username = (new Gson()).fromJson(usernameJson, EncryptedBlob.class);

        String keyJson = prefs.getString("qrPayTransactionKey", null);
        EncryptedBlob transactionKey = (new Gson()).fromJson(keyJson, EncryptedBlob.class);

        return username != null && transactionKey != null ? new QrPayCredentials(username, transactionKey) : null;
    }

    public void saveDalratroNearestBranch(android.content.Context context, DataBranchInformation branch) {
        Gson gson = new Gson();
        String json = gson.toJson((Object)branch);
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0);
        prefs.edit().putString("dalratro_nearest_branch", json).apply();
    }

    public void setVehicleType(android.content.Context context, String vehicleType) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", 0
        );
        prefs.edit().putString("vehicle_type", vehicleType).apply();
    }

    public AccountRegion getCustomerAccountRegion(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("customerInformation", 0);
        String json = prefs.getString("currentAccountRegion", (String) null);
        // Null when no region has been saved.
        return (AccountRegion) (new Gson()).fromJson(json, AccountRegion.class);
    }

    public int getStockListAmount(android.content.Context context) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("contractorAssistProfile", 0
        );
        // Returns 0 until setStockListAmount runs.
        return sharedPreferences.getInt("stock_list_amount", 0);
    }

    /**
     * Writes through appContext, while getNotificationSettings reads with whatever Context it is
     * given. Both use the same file and key.
     */
    public void saveNotificationSettings(NotificationSettings settings) {
        Gson gson = new Gson();
        String json = gson.toJson((Object)settings);
        android.content.SharedPreferences prefs = this.appContext.getSharedPreferences("user_notifiction_settings", 0);
        prefs.edit().putString("user_notifiction_settings", json).apply();
    }

    public void setPasswordHashFlag(android.content.Context context, boolean hashed) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("customerInformation", 0);
        prefs.edit().putBoolean("passwordHashFlag", hashed).apply();
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON is malformed. In the
     * malformed case, the bad value is logged and replaced so later reads do not fail again.
     */
    @Nullable
    public CustomerInfoData getCustomerInfo(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("customerInformation", android.content.Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("customerInfo", (String) null);
        try {
            // fromJson returns null for a missing key without throwing, so only stored but
            // malformed text reaches the catch.
            CustomerInfoData customerInfo = gson.fromJson(json, CustomerInfoData.class);
            return customerInfo;
        } catch (JsonSyntaxException ex) {
            preferenceSource.log(Logger.ERROR, className, "There was an error converting the string to CustomerInfoData. Current string is " + json + ". Error was: " + ex.getMessage(), true);
            // Gson writes a null object as the text "null", which parses back to null. This turns
            // a corrupt value into an empty one.
            saveCustomerInfo(context, (CustomerInfoData) null);
        }

        return null;
    }

    public String getUserPhoneNumber(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("user_phone_number", 0);
        return prefs.getString("user_phone_number", "");
    }

    public void setDalratroTitle(android.content.Context context, String title) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("activeUserProfile", 0
        );
        sharedPreferences.edit().putString("dalratroTitle", title).apply();
    }

    public void setScannerMode(android.content.Context context, boolean scannerMode) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("customerInformation", 0);
        // isScannerMode and isScannerAutoMode read this, with true as their default.
        prefs.edit().putBoolean("scannerMode", scannerMode).apply();
    }

    public boolean isDailyGiveawayDontShowInHours(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowInHours", 0);
        return prefs.getBoolean("dailyGiveawayDontShowInHours", false);
    }

    /**
     * Returns null unless the id, user id and claim e-mail are all stored. The password and token
     * may still be null inside the result when their JSON is missing.
     */
    public ServiceBenchCredentials getServiceBenchCredentials(android.content.Context context) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("serviceBenchCredentials", 0);

        String serviceBenchId = sharedPreferences.getString("serviceBenchId", null);
        String userIdentifier = sharedPreferences.getString("userId", null);
        String passwordJson = sharedPreferences.getString("password", null);
        // Missing password or token JSON parses to null, which is passed into the result as it is.
        EncryptedBlob password = (new Gson()).fromJson(passwordJson, EncryptedBlob.class);
        String tokenJson = sharedPreferences.getString("serviceBenchToken", null);
        EncryptedBlob serviceBenchToken = (new Gson()).fromJson(tokenJson, EncryptedBlob.class);

        String claimEmail = sharedPreferences.getString("claimConfirmationEmail", null);
        // Defaults to false when the flag was never written.
        boolean isCeDistributor = sharedPreferences.getBoolean("isCeDistributor", false);

        return serviceBenchId != null && userIdentifier != null && claimEmail != null ? new ServiceBenchCredentials(serviceBenchId, userIdentifier, password, claimEmail, isCeDistributor, serviceBenchToken) : null;
    }

    /**
     * The file and the key share one name, matching loadPreferenceModel.
     */
    public void saveModelUnderName(android.content.Context context, CachedModel model, String name) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(name, 0);
        Gson gson = new Gson();
        String json = gson.toJson((Object)model);
        // loadPreferenceModel and savePreferenceModel use this same file-and-key pair.
        prefs.edit().putString(name, json).apply();
    }

    public boolean isDailyGiveawayDontShowUntilNextGame(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowUntilNextGame", 0);
        return prefs.getBoolean("dailyGiveawayDontShowUntilNextGame", false);
    }

    public String getDebugABTestUserId(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("debugABTestUserId", 0);
        return prefs.getString("debugABTestUserId", "");
    }

    public void setLastEmailUsedToSignIn(android.content.Context context, String email) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("lastEmailUsedToSignIn", 0);
        // getLastEmailUsedToSignIn and getLastUser return this, with "" as their default.
        prefs.edit().putString("lastEmailUsedToSignIn", email).apply();
    }

    public boolean isLogOutPopupShown(android.content.Context context) {
        return context.getSharedPreferences("customerInformation", 0).getBoolean("logOutPopupShown", false);
    }

    public String getDailyGiveAwayGameId(android.content.Context context) {
        return context.getSharedPreferences("dailyGiveAwayGameId", 0).getString("dailyGiveAwayGameId", "");
    }

    @Nullable
    public String getPrefValueByNameOnce(android.content.Context context, String name) {
        // The same self-keyed read as getPrefValueByName.
        return context.getSharedPreferences(name, 0).getString(name, null);
    }

    /**
     * credentials must be non-null. The two keys are written in separate apply() calls.
     */
    public void saveQrPayMerchantCredentials(QrPayCredentials credentials) {
        android.content.Context appContext = this.appContext;
        android.content.SharedPreferences prefs = appContext.getSharedPreferences("qrPayMerchantCredentials", 0);
        Gson gson = new Gson();
        // Both blobs are serialized before either write. getQrPayMerchantCredentials returns a
        // result only when both keys parse.
        EncryptedBlob username = credentials.getUsername();
        String usernameJson = gson.toJson((Object)username);
        EncryptedBlob key = credentials.getTransactionKey();
        String keyJson = gson.toJson((Object)key);
        prefs.edit().putString("qrPayUsername", usernameJson).apply();
        prefs.edit().putString("qrPayTransactionKey", keyJson).apply();
    }

    public boolean isDailyGiveawayDontShowFirstTime(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowFirstTime", 0);
        return prefs.getBoolean("dailyGiveawayDontShowFirstTime", false);
    }

    public boolean isDebugUsePreferredBranchCoordinates(android.content.Context context) {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("activeUserProfile", 0);
        boolean storedValue = sharedPreferences.getBoolean("debugUsePreferredBranchCoordinates", false);
        return storedValue;
    }

    public void setUserFirstPermissionRequestStorage(android.content.Context context, boolean firstRequest) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", 0);
        // isFirstStoragePermissionRequest returns this value once it is stored, and true before
        // that.
        prefs.edit().putBoolean("user_first_permission_request_storage", firstRequest).apply();
    }

    public String getDailyGiveAwayPopupTimeStamp(android.content.Context context) {
        return context.getSharedPreferences("dailyGiveAwayPopupTimeStamp", 0).getString("dailyGiveAwayPopupTimeStamp", "");
    }

    @Nullable
    public String getUserFullName(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("user_full_name", 0);
        String fullName = prefs.getString("user_full_name", null);
        return fullName;
    }

    public void setAuthLandingPageFirstTime(android.content.Context context, boolean firstTime) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", 0);
        // storeFirstTimeShowingAuthLandingPage delegates here.
        prefs.edit().putBoolean("auth_landing_page_first_time", firstTime).apply();
    }

    // The same stores under the names other callers give them, and the few values kept only here.

    public AccountRegion getAccountRegion(android.content.Context context) {
        // Gives the same result as getCustomerAccountRegion and getRegion.
        return getCustomerAccountRegion(context);
    }

    public AccountRegion getRegion(android.content.Context context) {
        return getCustomerAccountRegion(context);
    }

    public void clearServiceBenchCredentials(android.content.Context context) {
        // Like clearServiceBenchSecrets, removes only the password and token, so
        // getServiceBenchCredentials can still return an object afterwards.
        clearServiceBenchSecrets(context);
    }

    public boolean getFlashStateForScanner(android.content.Context context) {
        return isFlashStateForScanner(context);
    }

    public boolean getSoundStateForScanner(android.content.Context context) {
        return isSoundhStateForScanner(context);
    }

    public boolean isScannerAutoMode(android.content.Context context) {
        // Reads scannerMode, so it defaults to true.
        return isScannerMode(context);
    }

    public boolean isFromWarranty(android.content.Context context) {
        return isFromRheemWarranty(context);
    }

    public void setFromWarranty(android.content.Context context, boolean fromWarranty) {
        setFromRheemWarranty(context, fromWarranty);
    }

    public boolean hasPreviewDate(android.content.Context context) {
        // Returns the passPreviewDate flag, not whether getPreviewDate has text.
        return isPassPreviewDate(context);
    }

    public String getPreviewDate(android.content.Context context) {
        return getShowPreviewDate(context);
    }

    public AhriSearchResults loadAhriSearchResults(android.content.Context context) {
        // Parses the JSON saved by saveTempAhriResults.
        return getTempAhriResults(context);
    }

    public void savePreferenceModel(android.content.Context context, CachedModel model, String name) {
        saveModelUnderName(context, model, name);
    }

    public void storeFirstTimeShowingAuthLandingPage(android.content.Context context, boolean firstTime) {
        setAuthLandingPageFirstTime(context, firstTime);
    }

    public void setUserAuthenticated(android.content.Context context, boolean authenticated) {
        setAuthenticated(context, authenticated);
    }

    public ArrayList<String> getHistorySearch(android.content.Context context, Boolean reversed, String entryName) {
        // Follows the same ordering rules as getSortedEntries; a null reversed throws while being
        // unboxed.
        return getSortedEntries(context, reversed, entryName);
    }

    public String getLastUser(android.content.Context context) {
        // Returns the last sign-in e-mail, or "" when none is stored.
        return getLastEmailUsedToSignIn(context);
    }

    public Map<String, String> getAppSettings(android.content.Context context) {
        return getContractorSettingsMap(context);
    }

    public DataBranchInformation getSelectedBranch(android.content.Context context) {
        return getMyBranch(context);
    }

    /**
     * The device id saved by saveAppId.
     */
    @Nullable
    public String getInstallationId(android.content.Context context) {
        // Never null once saveAppId has run, because saveAppId stores a marker string in place of
        // a null id.
        return context.getSharedPreferences("contractorAssistProfile", 0).getString("app_id", (String)null);
    }

    public String getDeviceModel(android.content.Context context) {
        // Ignores context and joins android.os.Build.MANUFACTURER and MODEL with one space.
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /**
     * True once the first-run onboarding has stored a user id.
     */
    public boolean hasSeenOnboarding(android.content.Context context) {
        // Agrees with getContractorProfileMap, which returns a map under the same condition.
        return context.getSharedPreferences("contractorAssistProfile", 0).contains("user_id");
    }

    /**
     * Ordering stays allowed unless it was switched off for this customer.
     */
    public boolean isOrderingAllowed(android.content.Context context) {
        return context.getSharedPreferences("activeUserProfile", 0).getBoolean("orderingAllowed", true);
    }

    public void saveUserReference(android.content.Context context, String value) {
        // getUserReference returns this, defaulting to null.
        context.getSharedPreferences("activeUserProfile", 0).edit().putString("userReference", value).apply();
    }

    @Nullable
    public String getUserReference(android.content.Context context) {
        return context.getSharedPreferences("activeUserProfile", 0).getString("userReference", (String)null);
    }

    public void saveCustomerReference(android.content.Context context, String value) {
        context.getSharedPreferences("activeUserProfile", 0).edit().putString("customerReference", value).apply();
    }

    public void clearCustomerReference(android.content.Context context) {
        // Removes the key rather than storing an empty string, unlike clearBiometricToken.
        context.getSharedPreferences("activeUserProfile", 0).edit().remove("customerReference").apply();
    }

    public boolean getStockOptionState(android.content.Context context) {
        // False until setStockOptionState stores true.
        return context.getSharedPreferences("activeUserProfile", 0).getBoolean("stockOptionState", false);
    }

    public void setStockOptionState(android.content.Context context, boolean inStockOnly) {
        context.getSharedPreferences("activeUserProfile", 0).edit().putBoolean("stockOptionState", inStockOnly).apply();
    }

    /**
     * A scan feeds the stock lists while scan-and-stock is in use.
     */
    public boolean shouldTrackStockScan(android.content.Context context) {
        // Gives the scan_stock_in_use flag, or false when it is unset.
        Boolean inUse = isScanStockInUse(context);
        return inUse != null && inUse;
    }

    public void setRememberServiceBench(android.content.Context context, boolean remember) {
        // clearServiceBenchSecrets leaves this key in place.
        context.getSharedPreferences("serviceBenchCredentials", 0).edit().putBoolean("remember", remember).apply();
    }

    // Debug panel values

    public String getApiUrl(android.content.Context context) {
        // The debug values below all live in contractorDebugPanelCache. That file is separate from
        // contractorDebugPanel, which getEnvironment uses, and unset strings here read as "".
        return context.getSharedPreferences("contractorDebugPanelCache", 0).getString("apiUrl", "");
    }

    public void setApiUrl(android.content.Context context, String url) {
        context.getSharedPreferences("contractorDebugPanelCache", 0).edit().putString("apiUrl", url).apply();
    }

    public String getToken(android.content.Context context) {
        return context.getSharedPreferences("contractorDebugPanelCache", 0).getString("token", "");
    }

    public void setToken(android.content.Context context, String token) {
        context.getSharedPreferences("contractorDebugPanelCache", 0).edit().putString("token", token).apply();
    }

    public String getSearchText() {
        // Uses appContext, so the caller passes no Context; setSearchText writes the same key.
        return appContext.getSharedPreferences("contractorDebugPanelCache", 0).getString("searchText", "");
    }

    public void setSearchText(String text) {
        appContext.getSharedPreferences("contractorDebugPanelCache", 0).edit().putString("searchText", text).apply();
    }

    public boolean isDebugEnabled(android.content.Context context) {
        return context.getSharedPreferences("contractorDebugPanelCache", 0).getBoolean("debugEnabled", false);
    }

    public void setDebugEnabled(android.content.Context context, boolean enabled) {
        context.getSharedPreferences("contractorDebugPanelCache", 0).edit().putBoolean("debugEnabled", enabled).apply();
    }

    public boolean isVerboseEnabled(android.content.Context context) {
        return context.getSharedPreferences("contractorDebugPanelCache", 0).getBoolean("verboseEnabled", false);
    }

    public void setVerboseEnabled(android.content.Context context, boolean enabled) {
        context.getSharedPreferences("contractorDebugPanelCache", 0).edit().putBoolean("verboseEnabled", enabled).apply();
    }

    public void setCrashReportingEnabled(android.content.Context context, boolean enabled) {
        // Stored with the other debug flags in contractorDebugPanelCache.
        context.getSharedPreferences("contractorDebugPanelCache", 0).edit().putBoolean("crashReportingEnabled", enabled).apply();
    }

    /**
     * The date the debug panel sets in place of today (ISO text), or null.
     */
    public void setDebugDate(android.content.Context context, @Nullable String isoDate) {
        // A null isoDate removes the key.
        context.getSharedPreferences("contractorDebugPanelCache", 0).edit().putString("debugDate", isoDate).apply();
    }

    public void setDebugDateEnabled(android.content.Context context, boolean enabled) {
        context.getSharedPreferences("contractorDebugPanelCache", 0).edit().putBoolean("debugDateEnabled", enabled).apply();
    }

    /**
     * The last name saved with an earlier serial-number search entry.
     */
    public String getCachedLastName(android.content.Context context, String searchEntry) {
        // Looks up searchEntry as a key in modelNumberAndName, so it returns "" when no name was
        // saved for it.
        return getModelNameByNumber(context, searchEntry);
    }
}
