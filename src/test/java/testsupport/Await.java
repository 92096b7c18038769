/*
 * Polls while pumping Robolectric's main looper, so callbacks that background threads post back
 * get run between checks.
 */
package testsupport;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Bounded waiting for work on io() threads: idles the main looper until a condition holds. */
public final class Await {

    private Await() {
    }

    /** Idles the main looper until the condition holds, for at most twenty seconds (a loaded machine is slow). */
    public static boolean until(BooleanSupplier condition) {
        // 400 tries with 50 ms sleeps make the twenty-second bound; the looper is idled before
        // each check so posted work counts.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait with false and sets the interrupt flag again for the
                // caller.
                return false;
            }
        }
        // One last idle and check after the final sleep, so work that finished during it is not
        // missed.
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Lets running background work finish for half a second, idling the main looper. */
    public static void settle() {
        // Ten 50 ms pauses make the half second; with no condition, it never ends sooner.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
