/*
 * Gson model of a list of unlock entries, each with a code, card and tool names, a title, and
 * active and visible flags. Lookups go through UnlockEntry.equals, which matches a plain string
 * against the entry's names. findEntry therefore returns the first entry whose code, card name,
 * tool name or title equals the id, ignoring case.
 */
package data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UnlockCatalog {

    @SerializedName("data")
    @Expose
    public List<UnlockEntry> entries = new ArrayList<>();

    public static class UnlockEntry
    {
        @SerializedName("unlock_code")
        @Expose
        public String unlockCode;

        @SerializedName("card_name")
        @Expose
        public String cardName;

        @SerializedName("tool_name")
        @Expose
        public String toolName;

        @SerializedName("title")
        @Expose
        public String title;

        @SerializedName("is_active")
        @Expose
        public boolean active;

        @SerializedName("is_visible")
        @Expose
        public boolean visible;

        // A string matches if it equals any of the entry's names, ignoring case.
        @Override
        public boolean equals(Object param)
        {
            if(param instanceof String)
            {
                String label = (String) param;
                return label.equalsIgnoreCase(unlockCode) ||
                        label.equalsIgnoreCase(cardName) ||
                        label.equalsIgnoreCase(toolName) ||
                        label.equalsIgnoreCase(title);
            }
            // Non-string arguments fall back to Object's identity comparison.
            return super.equals(param);
        }
    }

    /**
     * A null id matches nothing because the instanceof check fails, so the result is null.
     */
    public UnlockEntry findEntry(String itemId)
    {
        for(UnlockEntry entry : entries)
        {
            if(entry.equals(itemId))
                return entry;
        }
        return null;
    }

    /**
     * An id that matches no entry counts as not visible, and the active flag is not consulted.
     */
    public boolean isEntryVisible(String itemId)
    {
        UnlockEntry entry = findEntry(itemId);
        if(entry != null)
            return entry.visible;
        return false;
    }
}
