// Stand-in for the unserved Jitsi Meet SDK (org.jitsi.meet.sdk): only the members this app calls.
// A conference event carried in a local broadcast Intent; the action names the event type.
package org.jitsi.meet.sdk;

import android.content.Intent;

public class BroadcastEvent {

    public enum Type {
        CONFERENCE_WILL_JOIN("org.jitsi.meet.CONFERENCE_WILL_JOIN"),
        CONFERENCE_JOINED("org.jitsi.meet.CONFERENCE_JOINED"),
        PARTICIPANT_LEFT("org.jitsi.meet.PARTICIPANT_LEFT"),
        CONFERENCE_TERMINATED("org.jitsi.meet.CONFERENCE_TERMINATED");

        private final String action;

        Type(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        static Type ofAction(String action) {
            for (Type type : values()) {
                if (type.action.equals(action)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Only the event type is kept; the real BroadcastEvent also carries the Intent's extras, read
     * through getData().
     */
    private final Type type;

    public BroadcastEvent(Intent intent) {
        this.type = intent.getAction() == null ? null : Type.ofAction(intent.getAction());
    }

    public Type getType() {
        return type;
    }

}
