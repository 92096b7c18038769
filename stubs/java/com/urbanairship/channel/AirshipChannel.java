/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.channel;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The device's channel: its id and tags, kept in the SDK's preferences.
 */
public class AirshipChannel {
    private static final String TAGS = "com.urbanairship.push.TAGS";
    private static final String GROUP_PREFIX = "com.urbanairship.push.TAG_GROUP.";
    private static final String CHANNEL_ID = "com.urbanairship.push.CHANNEL_ID";

    private final SharedPreferences preferences;

    public AirshipChannel(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** An editor of tag groups. */
    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor();
    }

    /** An editor of the device tags. */
    public TagEditor editTags() {
        return new TagEditor();
    }

    /** The channel id, made once for this device. */
    public synchronized String getId() {
        // Until the channel registers with the push service, the SDK's getId() returns null; this
        // stub makes a random UUID on the first call and keeps it in preferences.
        String id = preferences.getString(CHANNEL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(CHANNEL_ID, id).apply();
        }
        return id;
    }

    /** The device tags. */
    public Set<String> getTags() {
        return Collections.unmodifiableSet(new HashSet<>(preferences.getStringSet(TAGS, Collections.<String>emptySet())));
    }

    /** Adds and removes device tags; nothing changes until apply() is called. */
    public class TagEditor {
        private final Set<String> toAdd = new HashSet<>();
        private final Set<String> toRemove = new HashSet<>();

        public TagEditor addTag(String tag) {
            toRemove.remove(tag);
            toAdd.add(tag);
            return this;
        }

        public TagEditor removeTag(String tag) {
            toAdd.remove(tag);
            toRemove.add(tag);
            return this;
        }

        /** Applies the edits. */
        public void apply() {
            // Only the stored tags change here; the SDK also queues a channel update to send the
            // new tags.
            synchronized (AirshipChannel.this) {
                Set<String> tags = new HashSet<>(getTags());
                tags.addAll(toAdd);
                tags.removeAll(toRemove);
                preferences.edit().putStringSet(TAGS, tags).apply();
            }
        }
    }

    /** Sets the tags of named groups; nothing changes until apply() is called. */
    public class TagGroupsEditor {
        private final java.util.Map<String, String> toSet = new java.util.LinkedHashMap<>();

        /** Makes the tag the group's only tag. */
        public TagGroupsEditor setTag(String group, String tag) {
            toSet.put(group, tag);
            return this;
        }

        /** Applies the edits. */
        public void apply() {
            SharedPreferences.Editor editor = preferences.edit();
            for (java.util.Map.Entry<String, String> entry : toSet.entrySet()) {
                editor.putStringSet(GROUP_PREFIX + entry.getKey(), Collections.singleton(entry.getValue()));
            }
            editor.apply();
        }
    }
}
