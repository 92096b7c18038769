// Stand-in for the unserved Jitsi Meet SDK (org.jitsi.meet.sdk): only the members this app calls.
// No video-call engine: a plain screen naming the room, with a button that ends the call. Joining
// and leaving send the conference events as local broadcasts, as the real SDK's callers expect.
package org.jitsi.meet.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class JitsiMeetActivity extends AppCompatActivity {

    private static final String ACTION_CONFERENCE = "org.jitsi.meet.CONFERENCE";
    private static final String EXTRA_OPTIONS = "JitsiMeetConferenceOptions";

    private String room;
    private boolean joined;

    /** Subclasses return true when they call initialize() themselves. */
    protected boolean extraInitialize() {
        return false;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!extraInitialize()) {
            initialize();
        }
    }

    /** Joins the conference named by the options in the launching Intent. */
    protected void initialize() {
        Intent intent = getIntent();
        JitsiMeetConferenceOptions options = null;
        if (intent != null && ACTION_CONFERENCE.equals(intent.getAction())) {
            options = (JitsiMeetConferenceOptions) intent.getSerializableExtra(EXTRA_OPTIONS);
        }
        room = options == null ? null : options.getRoom();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(room == null ? "" : room);
        Button hangUp = new Button(this);
        hangUp.setText("Leave");
        hangUp.setOnClickListener(v -> finish());
        layout.addView(title);
        layout.addView(hangUp);
        setContentView(layout);

        if (room != null) {
            joined = true;
            // posted, so that receivers registered right after initialize() hear them
            new Handler(Looper.getMainLooper()).post(() -> {
                send(BroadcastEvent.Type.CONFERENCE_WILL_JOIN);
                send(BroadcastEvent.Type.CONFERENCE_JOINED);
            });
        }
    }

    /** Leaves the conference: the local participant leaves and the conference ends. */
    public void leave() {
        if (joined) {
            joined = false;
            send(BroadcastEvent.Type.PARTICIPANT_LEFT);
            send(BroadcastEvent.Type.CONFERENCE_TERMINATED);
        }
    }

    private void send(BroadcastEvent.Type type) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(type.getAction()).putExtra("room", room));
    }
}
