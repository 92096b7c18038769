// Stand-in for the unserved Jitsi Meet SDK (org.jitsi.meet.sdk): only the members this app calls.
// The options of one conference, handed to JitsiMeetActivity in its launching Intent.
package org.jitsi.meet.sdk;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;

/**
 * Serializable here and read back with getSerializableExtra, while the real options class is
 * Parcelable.
 */
public class JitsiMeetConferenceOptions implements Serializable {

    private String room;
    private URL serverURL;
    private final HashMap<String, Object> featureFlags = new HashMap<>();
    private boolean welcomePageEnabled;
    private boolean audioOnly;
    private boolean videoMuted;
    private boolean audioMuted;

    public String getRoom() {
        return room;
    }

    public URL getServerURL() {
        return serverURL;
    }

    public boolean getAudioOnly() {
        return audioOnly;
    }

    public boolean getVideoMuted() {
        return videoMuted;
    }

    public boolean getAudioMuted() {
        return audioMuted;
    }

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setServerURL(URL url) {
            options.serverURL = url;
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            options.featureFlags.put(flag, value);
            return this;
        }

        public Builder setWelcomePageEnabled(boolean enabled) {
            options.welcomePageEnabled = enabled;
            return this;
        }

        public Builder setAudioOnly(boolean audioOnly) {
            options.audioOnly = audioOnly;
            return this;
        }

        public Builder setVideoMuted(boolean muted) {
            options.videoMuted = muted;
            return this;
        }

        public Builder setAudioMuted(boolean muted) {
            options.audioMuted = muted;
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            // Returns the one options object the builder fills, so setters called after build()
            // still change it; the real build() makes a new options object on each call.
            return options;
        }
    }
}
