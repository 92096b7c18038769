/*
 * Runs the app as an interactive session on a simulated phone. main() starts one JUnit test, and
 * drive() prepares the device and opens the first activity. Each typed or scripted line is then a
 * command whose effect is settled and printed as a text view of the top window. The driver keeps
 * its own task stack of ActivityControllers and moves them through pause, stop, restart, resume
 * and destroy as the system would, while follow() turns started intents into new screens and
 * removes finished ones. While another app or a permission dialog is in front, away and awayFrom
 * hold that intent and the waiting screen until a command answers it. Views are listed, found and
 * touched through one walk over what is shown, so a printed name can be typed back.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.auth0.android.Auth0;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import koin.locator.ServiceLocator;

/**
 * The start command (README, "Run the app"): starts the app under Robolectric as a device would,
 * against the stand-in server, prints each screen it shows and takes typed lines (stdin, or the
 * file named by -Dapp.script): tap, hold, swipe, type, enter, pick, menu, link, back, show, png, and what the
 * phone and other apps answer: signin (the hosted login, the Lock), allow / deny (permissions),
 * scan (the camera's decoder), photo (camera, gallery); quit. -Dapp.start names the first
 * activity (class name) or a deep-link URI instead of the launcher; -Dapp.extras=k=v,k:int=5,..
 * gives it extras. Run main() with the test classpath: JUnitCore runs the one test in the sandbox.
 */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp", application = Phone.class)  // a phone's width, tall enough to show most of the home cards
public class AppDriver {

    /**
     * Printed when the session starts and for any line whose first word is not a command.
     */
    private static final String HELP = "commands: tap <id|text> | hold <id|text> | swipe <id|text> left|right | type <id> <text> | pick <list id> <row> | back | show | png <file>"
            + " | enter <field> | menu | link <uri> | signin [refuse] | scan <code> | allow | deny | photo | quit";

    /** The task's activities, top first, with the intent each was started with. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The sandbox's application; drive() casts it to Phone when the session ends.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screen text last printed. print() and settleAndShow() compare against it so an unchanged
     * screen is not printed again.
     */
    private String printed = "";
    /**
     * The last toast already reported, compared by identity so the same toast is not reported
     * after every command.
     */
    private Toast toast;
    /**
     * The flashlight state last reported, so only a change is printed.
     */
    private boolean torchOn;
    /** The sign-in service's stand-in (hosted login page, tokens), on the app's Auth0 account. */
    private LoginService login;
    /** Another app in front of this one (the browser on the hosted login, the camera, ...), or null. */
    private Intent away;
    /** The overflow menu's items while it is open (`menu`), else null. */
    private List<android.view.MenuItem> overflow;
    /** The activity waiting for it. */
    private ActivityController<? extends Activity> awayFrom;
    /**
     * The action of the intent an activity starts when it asks for permissions; follow()
     * recognises permission requests by it.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /** The phone's web engine: loads the pages the app's WebViews are given. */
    private static final WebEngine WEB = new WebEngine();

    public static void main(String[] args) {
        java.util.logging.LogManager.getLogManager().reset();  // the app's HTTP log stays off the screen
        System.setProperty("robolectric.useRealSpinnerSelection", "true");  // a spinner reports its first selection, as on a phone
        // JUnitCore runs drive() through AppTestRunner. A failure is printed with its trace, and
        // the process exits with 1, else 0.
        org.junit.runner.Result result = JUnitCore.runClasses(AppDriver.class);
        result.getFailures().forEach(f -> System.out.println("driver failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Sets the simulated phone up inside the sandbox, then runs the command loop. Everything the
     * app does happens inside this one test.
     */
    @Test
    public void drive() throws Exception {
        // A device has an Android id (the app registers itself under it).
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            // Set only when absent, so an id the sandbox already has is kept.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d0c1a7e2b9f4386");
        }
        // The phone: a browser (Auth0 opens its hosted login in one) and the keystore the
        // credentials manager keeps the sign-in in; the sign-in service is the stand-in's.
        AndroidKeyStore.install();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "com.google.android.apps.chrome.Main";
        // Gives VIEW intents for web pages a browser outside the app's package to resolve to, as
        // on a phone with a browser installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        // a back camera (the barcode scanner opens it)
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // with a flash (the flashlight tool turns its torch on)
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        android.hardware.camera2.CameraCharacteristics lens = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        org.robolectric.shadows.ShadowCameraCharacteristics lensShadow = org.robolectric.shadow.api.Shadow.extract(lens);
        lensShadow.set(android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        lensShadow.set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK);
        // The camera2 side of the same camera: id "0", facing back, with a flash. settleAndShow()
        // reads the torch state from that id.
        shadowOf(app.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera("0", lens);
        // a speaker: the app's sounds (a new inbox message on home) play
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        // -Dapp.location=<lat>,<lon>: where the phone is (its location providers on); else it has none
        String where = System.getProperty("app.location", "").trim();
        if (!where.isEmpty()) {
            // The value is split at the comma into latitude and longitude: "1.5,-2.25" gives
            // latitude 1.5 and longitude -2.25. Every provider gets that same fix, 10 m accurate
            // and stamped with the current time, so whichever provider the app asks answers.
            String[] latLon = where.split(",");
            org.robolectric.shadows.ShadowLocationManager gps = shadowOf(app.getSystemService(android.location.LocationManager.class));
            gps.setLocationEnabled(true);
            for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER,
                    android.location.LocationManager.PASSIVE_PROVIDER}) {
                gps.setProviderEnabled(provider, true);
                android.location.Location here = new android.location.Location(provider);
                here.setLatitude(Double.parseDouble(latLon[0].trim()));
                here.setLongitude(Double.parseDouble(latLon[1].trim()));
                here.setAccuracy(10);
                here.setTime(System.currentTimeMillis());
                here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                gps.simulateLocation(here);
            }
        } else {
            // location services off, as the phone's settings say
            org.robolectric.shadows.ShadowLocationManager off = shadowOf(app.getSystemService(android.location.LocationManager.class));
            // Without -Dapp.location, the location switch and the GPS and network providers are
            // off, so location requests find nothing enabled.
            off.setLocationEnabled(false);
            off.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
            off.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        }
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");  // a browser without custom tabs
        // The login service is bound to the Auth0 account the ServiceLocator holds; elsewhere()
        // and the signin command consult it.
        login = LoginService.install(ServiceLocator.get(Auth0.class));
        System.out.println("stand-in server: " + AppTestRunner.server().baseUrl());
        System.out.println(HELP);
        try {
            // A crash while the first screen is set up is reported. open() has then removed that
            // screen, so an empty stack skips the loop and the session ends.
            open(startIntent(System.getProperty("app.start", "").trim()));
            settleAndShow();
        } catch (RuntimeException e) {
            report(e);
        }
        String script = System.getProperty("app.script", "").trim();
        // -Dapp.script names a file that is read in place of stdin.
        BufferedReader in = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in) : new FileReader(script));
        // The loop ends when the app has closed its last screen, at the end of input, or on quit.
        while (!stack.isEmpty()) {
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null) break;
            // Script lines are echoed after the prompt so the output reads like a typed session.
            if (!script.isEmpty()) System.out.println(line);
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                // Only a command that reports a possible change waits for the app and prints the
                // screen. show, menu and png print or save directly.
                if (command(line)) settleAndShow();
            } catch (Throwable e) {
                report(e);
            }
        }
        System.out.println(stack.isEmpty() ? "(the app closed)" : "bye");
        ((Phone) app).keep();
    }

    /**
     * Builds the first intent from -Dapp.start. Empty means the launcher activity, anything with a
     * colon is a URI opened as VIEW, and anything else is an activity class name; the -Dapp.extras
     * are added to all three.
     */
    private Intent startIntent(String start) {
        PackageManager pm = app.getPackageManager();
        Intent intent;
        if (start.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The launcher activity is looked up in the manifest through PackageManager and made
            // explicit.
            intent.setClassName(app, pm.resolveActivity(intent, 0).activityInfo.name);
        } else if (start.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(start));
            ResolveInfo target = pm.resolveActivity(intent, 0);
            // When no activity resolves the URI, it is delivered explicitly to RouterActivity.
            intent.setClassName(app, target != null ? target.activityInfo.name : "com.selveno.presentation.activity.RouterActivity");
        } else {
            intent = new Intent().setClassName(app, activityName(start));
        }
        for (String extra : System.getProperty("app.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq < 0) continue;
            // Appending ":" guarantees a second part. "count:int=5" splits into [count, int, ""]
            // and gives an int extra, while "name=x" splits into [name, ""] and gives a String.
            // long and bool are the other types, and an item without = is skipped.
            String[] key = (extra.substring(0, eq).trim() + ":").split(":", -1);
            String value = extra.substring(eq + 1).trim();
            if (key[1].equals("int")) intent.putExtra(key[0], Integer.parseInt(value));
            else if (key[1].equals("long")) intent.putExtra(key[0], Long.parseLong(value));
            else if (key[1].equals("bool")) intent.putExtra(key[0], Boolean.parseBoolean(value));
            else intent.putExtra(key[0], value);
        }
        return intent;
    }

    /** A manifest activity by its full or simple class name. */
    private String activityName(String name) {
        try {
            // The first activity whose name equals the input, or ends with "." plus the input,
            // wins. So "Home" matches a.b.Home but not a.b.MyHome.
            for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (a.name.equals(name) || a.name.endsWith("." + name)) return a.name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // With no match the input is returned unchanged, and Class.forName in open() accepts or
        // rejects it.
        return name;
    }

    /** Starts an activity as the system would: in this app, on top of the task. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        // An intent without a component is resolved. When nothing resolves it, or it belongs to
        // another package, it is only printed and no screen changes.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("-> leaves the app: " + intent);
                return;
            }
            name = target.activityInfo.name;
        }
        ActivityController<? extends Activity> existing = null;
        // The stack iterates from top to bottom and every match overwrites, so existing ends up as
        // the deepest instance of that class.
        for (ActivityController<? extends Activity> c : stack) if (c.get().getClass().getName().equals(name)) existing = c;
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0) != null ? app.getPackageManager().resolveActivity(intent, 0).activityInfo : null;
        // The launch mode comes from the manifest entry the intent resolves to; an unresolved
        // intent counts as standard (multiple).
        int mode = info != null ? info.launchMode : ActivityInfo.LAUNCH_MULTIPLE;
        // An existing instance is reused for CLEAR_TOP or singleTask at any depth. For SINGLE_TOP
        // or singleTop it is reused only when it is already on top; otherwise a new instance is
        // pushed.
        if (existing != null && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK
                || existing == stack.peek() && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP))) {
            // brought to the front with the new intent: what is above it closes
            if (existing != stack.peek()) stack.peek().pause();
            while (stack.peek() != existing) stack.pop().stop().destroy();
            // onNewIntent runs before the restart. If the screen finished itself there, nothing is
            // resumed and follow() removes it later.
            existing.newIntent(intent);
            if (existing.get().isFinishing()) return;
            existing.restart().resume().topActivityResumed(true);
            return;
        }
        // CLEAR_TASK destroys every screen, from top to bottom, before the new one is pushed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        } else if (!stack.isEmpty()) {
            // Paused only when still resumed, since a screen waiting on a permission answer is
            // already paused. It is then stopped, because the new screen covers it.
            if (stack.peek().get().isResumed()) stack.peek().pause();
            stack.peek().stop();
            // one started with FLAG_ACTIVITY_NO_HISTORY (or noHistory in the manifest) is finished once the user leaves it
            if ((stack.peek().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0 || noHistory(stack.peek().get())) stack.pop().destroy();
        }
        // Loaded and initialized through the driver's class loader, so the activity class comes
        // from the same sandbox as the test.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name, true, getClass().getClassLoader());
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent);
        stack.push(opened);
        try {
            // setup() carries the new screen through create, start and resume to being visible.
            opened.setup();
        } catch (RuntimeException crash) {
            // A crash during launch removes the half-built screen and resumes the one below before
            // the error goes on to report().
            stack.remove(opened);
            if (!stack.isEmpty()) stack.peek().restart().resume();
            throw crash;
        }
    }

    /** Whether the manifest keeps that screen out of the history (android:noHistory). */
    private boolean noHistory(Activity screen) {
        try {
            // Reads the manifest's FLAG_NO_HISTORY for the activity. An activity the package
            // manager does not know counts as keeping its history.
            return (app.getPackageManager().getActivityInfo(screen.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** An error the app threw: what it was and where in the app. */
    private static void report(Throwable e) {
        // Prints the exception, then only the first stack frame outside the platform, library and
        // driver packages, which is the app's own line. If every frame matches those packages,
        // only the message line is printed.
        System.out.println("app error: " + e);
        for (StackTraceElement s : e.getStackTrace()) {
            if (!s.getClassName().matches("(java|jdk|sun|android|androidx|kotlin|io\\.reactivex|org\\.robolectric|testsupport)\\..*")) {
                System.out.println("  at " + s);
                return;
            }
        }
    }

    /** Opens what the app started and closes what it finished. */
    private void follow() throws ClassNotFoundException {
        // Takes every intent the app started since the last call, in order, until the shadow
        // application's queue is empty.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The screen is printed before it is covered, so a state the app showed only briefly
            // still appears in the output.
            if (!stack.isEmpty()) print(screen());   // the screen as it was when it opened the next one
            if (REQUEST_PERMISSIONS.equals(next.getAction()) && !stack.isEmpty()) {
                // the system's permission dialog, over the screen that asked
                away = next;
                awayFrom = stack.peek();
                String[] names = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                boolean granted = true;
                // The request is answered at once only if every requested permission is already
                // granted. One missing permission leaves the dialog up and the asking screen
                // paused until allow or deny.
                for (String name : names) granted &= app.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
                if (granted) answerPermissions(true);   // granted before: the system answers at once
                else awayFrom.pause();
                continue;
            }
            // Another app takes the front. The screen is paused and stopped but stays on the
            // stack, to be resumed by returnFromAway() or comeBack().
            if (elsewhere(next)) {
                away = next;
                awayFrom = stack.peek();
                stack.peek().pause().stop();
                continue;
            }
            open(next);
        }
        boolean topFinished = false;
        // Iterates over a copy because finished screens are removed from the stack as they are
        // found. Only the top was resumed, so only it is paused before stop and destroy.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            boolean top = c == stack.peek();
            stack.remove(c);
            if (top) c.pause();
            c.stop().destroy();
            if (top && !stack.isEmpty()) {
                try {
                    // Robolectric keeps a plain startActivity's request code (-1) too; a phone gives such a screen no result
                    if (requestCode(c.getIntent()) >= 0) {
                        // The result reaches the screen now on top, which Robolectric matches to
                        // the intent the finished screen was started with.
                        shadowOf(stack.peek().get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    }
                } catch (RuntimeException e) {
                    if (!notForResult(e)) throw e;   // else it was started without startActivityForResult
                }
                topFinished = true;
            }
        }
        if (topFinished) {
            // The uncovered screen is restarted and resumed. follow() then recurses, so anything
            // it opens or finishes meanwhile is handled. Each level has removed at least the
            // finished top, so the recursion ends.
            stack.peek().restart().resume().topActivityResumed(true);
            follow();   // what the uncovered screen opened or closed as it came back, at once (before the app's requests return)
        }
    }

    /** The request code the screen's intent was started with, as Robolectric's instrumentation keeps it. */
    private static int requestCode(Intent intent) {
        // Reads the request code by reflection from Robolectric's instrumentation shadow. Its
        // private lookup finds the target and request code recorded when the intent was started.
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation());
        try {
            java.lang.reflect.Method find = instrumentation.getClass().getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            find.setAccessible(true);
            Object target = find.invoke(instrumentation, intent);
            java.lang.reflect.Field code = target.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            return code.getInt(target);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The lookup's own exception is unwrapped and rethrown, so a "No intent matches"
            // failure reaches notForResult() in follow() as a direct call's would.
            throw (RuntimeException) e.getCause();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric's answer when no screen asked for this result: the activity was just started. */
    private static boolean notForResult(RuntimeException e) {
        // Recognised by message prefix only; callers rethrow any other RuntimeException from a
        // result delivery.
        return e.getMessage() != null && e.getMessage().startsWith("No intent matches");
    }

    /** Lets the app's work finish (device time passes too), until the screen holds still. */
    private void settleAndShow() throws ClassNotFoundException {
        // Each of at most 50 rounds advances device time by 400 ms. Settling stops once the screen
        // text has come out the same 3 rounds running, so a screen settles within at most 20 s of
        // device time. A screen that keeps changing uses all 50 rounds.
        String last = null;
        for (int i = 0, still = 0; i < 50 && still < 3 && !stack.isEmpty(); i++) {
            // Advancing the main looper's clock also runs delayed posts that fall due in that
            // window, so timers and animations progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // Robolectric draws no frames: scrolling views (a pager's page turn) take their next step here.
            views(stack.peek().get().getWindow().getDecorView()).forEach(View::computeScroll);
            // the system opens and closes screens at once, while the app's requests are still on their way
            for (int k = 0; k < 10; k++) {
                // Ten quick passes of idle, follow and page loading, each followed by 50 ms of
                // real time, let responses from other threads reach the main looper between
                // passes.
                shadowOf(Looper.getMainLooper()).idle();
                follow();
                // Pages are loaded only for the app's own screen, not while another app is in
                // front.
                if (!stack.isEmpty() && away == null) WEB.loadAll(stack.peek().get().getWindow().getDecorView());
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            String now = stack.isEmpty() ? "" : screen();
            // still counts consecutive rounds with identical text; any change resets it to 0.
            still = now.equals(last) ? still + 1 : 0;
            last = now;
        }
        boolean torch;
        try {
            // The shadow throws NullPointerException when no torch mode was ever set for camera
            // "0", and that counts as off.
            torch = shadowOf(app.getSystemService(android.hardware.camera2.CameraManager.class)).getTorchMode("0");
        } catch (NullPointerException neverSet) {
            torch = false;
        }
        if (torch != torchOn) System.out.println("(the phone's flashlight is " + (torch ? "on" : "off") + ")");
        torchOn = torch;
        Toast latest = ShadowToast.getLatestToast();
        // A toast is reported once: only when the latest toast is a different object from the one
        // seen last time.
        if (latest != null && latest != toast) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toast = latest;
        // last is null only if the stack was already empty. If the app closed during settling,
        // last is "", which prints nothing.
        if (last != null && !last.equals(printed)) print(last);
        else if (!stack.isEmpty()) System.out.println("(screen unchanged)");
    }

    private void print(String screen) {
        // Assigns and prints in one step, so printed always holds the text most recently written.
        if (!screen.equals(printed)) System.out.print(printed = screen);
    }

    /** The dialog on top: the last shown that still shows (one closed over another uncovers it). */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** A popup window showing over the screen (an enlarged photo), else null. */
    private PopupWindow popup() {
        // Only the application's latest popup is considered. It counts when it is showing and has
        // content, and when its context unwraps to the top activity or to no activity at all.
        PopupWindow latest = stack.isEmpty() ? null : shadowOf(app).getLatestPopupWindow();
        if (latest == null || !latest.isShowing() || latest.getContentView() == null) return null;
        // the top screen's (the system takes a popup away with the screen that showed it)
        android.content.Context owner = latest.getContentView().getContext();
        while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) owner = ((android.content.ContextWrapper) owner).getBaseContext();
        return owner == stack.peek().get() || !(owner instanceof Activity) ? latest : null;
    }

    /**
     * The window that takes input: a showing focusable popup or dialog, else the top activity (a
     * popup without focus, a field's error, takes no input but a tap on a view it holds: see named).
     */
    private View window() {
        // A focusable popup wins over a dialog, and a dialog over the activity. Every call
        // re-evaluates, so the answer follows the screen as it changes.
        if (popup() != null && popup().isFocusable()) return popup().getContentView().getRootView();
        return dialog() != null ? dialog().getWindow().getDecorView() : stack.peek().get().getWindow().getDecorView();
    }

    /** An intent another app on the phone answers while this one waits (browser on the hosted login). */
    private boolean elsewhere(Intent intent) {
        // && binds before ||. A VIEW intent counts only when its data is the login page, while
        // picture and chooser intents count whatever their data.
        return Intent.ACTION_VIEW.equals(intent.getAction()) && login.isLoginPage(intent.getData()) || picture(intent)
                || Intent.ACTION_CHOOSER.equals(intent.getAction());   // the system's share sheet
    }

    /** The camera app (take a picture) or the gallery (pick one), asked for a result. */
    private static boolean picture(Intent intent) {
        return android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
                || (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction()))
                && (intent.getType() != null && intent.getType().startsWith("image") || String.valueOf(intent.getData()).contains("images"));
    }

    /** `photo`: the camera or gallery answers the app with a small picture, as those apps do. */
    private void answerPicture() throws Exception {
        // The full picture is 640x480 in one solid colour. With no EXTRA_OUTPUT the camera returns
        // a 160x120 scaled copy as the "data" extra; otherwise it writes a JPEG at quality 90 to
        // the given URI.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3C6E91);
        Intent result = new Intent();
        Uri output = away.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(away.getAction())) {
            if (output == null) {
                result.putExtra("data", Bitmap.createScaledBitmap(picture, 160, 120, true));   // the camera's thumbnail
            } else {
                try (OutputStream file = app.getContentResolver().openOutputStream(output)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
                }
            }
        } else {
            // the gallery hands back a content link to the picture the user picked
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            Uri picked = Uri.parse("content://media/external/images/media/1001");
            // The gallery's answer is a content URI under the "media" authority, served by Gallery
            // from a JPEG written to the cache directory. The provider is registered on the first
            // pick only, and the read grant flag goes with the result.
            Gallery.picture = new java.io.File(app.getCacheDir(), "gallery-1001.jpg");
            java.nio.file.Files.write(Gallery.picture.toPath(), jpeg.toByteArray());
            if (!galleryOn) {
                android.content.pm.ProviderInfo media = new android.content.pm.ProviderInfo();
                media.authority = "media";
                Robolectric.buildContentProvider(Gallery.class).create(media);
                galleryOn = true;
            }
            result.setData(picked).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        returnFromAway(Activity.RESULT_OK, result);
    }

    /**
     * Set once the Gallery provider has been built for the "media" authority, so later picks reuse
     * it.
     */
    private boolean galleryOn;

    /** The phone's media store (the gallery's pictures): serves the picture last picked. */
    public static final class Gallery extends android.content.ContentProvider {
        /**
         * Shared with the driver through a static field. openFile reads the file written last,
         * whatever URI is asked for, so this field must be set before the app opens the picture.
         */
        static java.io.File picture;
        @Override public boolean onCreate() { return true; }
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(picture, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** The other app closes with a result for the screen that started it. */
    private void returnFromAway(int code, Intent data) {
        // away and awayFrom are cleared before delivery, so screen() and the command checks treat
        // the app as in front again.
        Intent request = away;
        ActivityController<? extends Activity> asker = awayFrom;
        away = null;
        awayFrom = null;
        try {
            shadowOf(asker.get()).receiveResult(request, code, data);
        } catch (RuntimeException e) {
            if (!notForResult(e)) throw e;
        }
        if (asker == stack.peek()) asker.restart().resume().topActivityResumed(true);
    }

    /** allow / deny: the permission dialog's answer reaches the screen that asked, as the system's does. */
    private void answerPermissions(boolean allow) {
        // Every requested permission gets the same answer. The shadow application's grants are
        // updated first, so later checkSelfPermission calls agree with the answer the app
        // receives.
        String[] names = away.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(names);
        else shadowOf(app).denyPermissions(names);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ActivityController<? extends Activity> asker = awayFrom;
        away = null;
        awayFrom = null;
        // Sent the way the framework routes a permission answer: as an activity result with the
        // "@android:requestPermissions:" target and the last requested code.
        shadowOf(asker.get()).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(asker.get()).getLastRequestedPermission().requestCode, Activity.RESULT_OK, answer);
        // A screen answered at once was never paused, so only a paused top screen is resumed here.
        if (!asker.get().isResumed() && asker == stack.peek()) asker.resume().topActivityResumed(true);
    }

    /** Another app in front: what it shows and what can be done there. */
    private String awayScreen() {
        if (picture(away)) {
            return android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(away.getAction())
                    ? "== camera ==\n  photo: take a picture | back: cancel\n" : "== gallery ==\n  photo: pick a picture | back: cancel\n";
        }
        if (REQUEST_PERMISSIONS.equals(away.getAction())) {
            StringBuilder out = new StringBuilder();
            // Each permission is shortened to what follows its last dot; android.permission.CAMERA
            // becomes CAMERA.
            for (String name : away.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) out.append(name.replaceAll(".*\\.", "")).append(' ');
            // The dialog is printed under the asking screen's own rendering, since it floats over
            // it.
            return awayFrom.get() == null ? "" : screenOf(awayFrom.get()) + "-- permission --\n  \"Allow Contractor Assist to use: " + out.toString().trim()
                    + "?\"\n  allow | deny\n";
        }
        if (Intent.ACTION_CHOOSER.equals(away.getAction())) {
            Intent shared = away.getParcelableExtra(Intent.EXTRA_INTENT);
            CharSequence title = away.getCharSequenceExtra(Intent.EXTRA_TITLE);
            // The chooser shows its title, or Share when none is given, then the shared intent's
            // action, type, subject and text, or its data when it carries no text.
            return "== chooser: " + (title == null || title.length() == 0 ? "Share" : title) + " ==\n"
                    + (shared == null ? "" : "  " + shared.getAction() + " " + (shared.getType() == null ? "" : shared.getType() + " ")
                    + (shared.getStringExtra(Intent.EXTRA_SUBJECT) == null ? "" : "\"" + shared.getStringExtra(Intent.EXTRA_SUBJECT) + "\" ")
                    + (shared.getCharSequenceExtra(Intent.EXTRA_TEXT) == null ? String.valueOf(shared.getData() == null ? "" : shared.getData()) : "\"" + shared.getCharSequenceExtra(Intent.EXTRA_TEXT) + "\"") + "\n")
                    + "  (the apps to share with) | back: close it\n";
        }
        // Any other away intent can only be the login page, since elsewhere() records nothing
        // else. LoginService.EMAIL is the account the signin command uses.
        return "== browser: " + away.getData().getHost() + " ==\n  \"Log in to Contractor Assist\" (the hosted login page)\n"
                + "  signin: sign in as " + LoginService.EMAIL + " | signin refuse: the page refuses | back: close it\n";
    }

    /** Another app closes and this one comes back to the front. */
    private void comeBack() throws ClassNotFoundException {
        // Back answers each kind as its app would. A permission dialog denies; camera, gallery and
        // chooser cancel with RESULT_CANCELED; the browser just closes, and no result reaches the
        // app.
        if (REQUEST_PERMISSIONS.equals(away.getAction())) { answerPermissions(false); return; }
        if (picture(away) || Intent.ACTION_CHOOSER.equals(away.getAction())) { returnFromAway(Activity.RESULT_CANCELED, null); return; }
        away = null;
        stack.peek().restart().resume().topActivityResumed(true);
    }

    private String screen() {
        // While another app is in front, its rendering replaces the app's.
        if (away != null) return awayScreen();
        return screenOf(stack.peek().get());
    }

    private String screenOf(Activity top) {
        // Prints the top activity's window first, then the showing dialog, the popup and the open
        // overflow menu, each under its own heading.
        StringBuilder out = new StringBuilder("== " + top.getClass().getSimpleName() + " ==\n");
        describe(top.getWindow().getDecorView(), out);
        if (dialog() != null) {
            out.append("-- dialog --\n");
            describe(dialog().getWindow().getDecorView(), out);
        }
        if (popup() != null) {
            out.append("-- popup --\n");
            describe(popup().getContentView().getRootView(), out);
        }
        if (overflow != null) {
            // Each title is quoted so it can be used with tap, and disabled items are marked.
            out.append("-- menu --\n");
            for (android.view.MenuItem item : overflow) out.append("  \"").append(item.getTitle()).append(item.isEnabled() ? "\"\n" : "\" (disabled)\n");
        }
        return out.toString();
    }

    private static boolean shown(View v) {
        // A view not yet laid out (width 0) still counts as shown. A laid-out view must have a
        // visible rectangle on screen and not be covered by a later sibling.
        return v.getVisibility() == View.VISIBLE && (v.getWidth() == 0 || v.getGlobalVisibleRect(new Rect()) && !covered(v));
    }

    /** Whether a sibling drawn after v, with an opaque background, covers all of v (a fragment added over another), where each is drawn (its translation counted: a swiped row's face bares its actions). */
    private static boolean covered(View v) {
        if (!(v.getParent() instanceof ViewGroup)) return false;
        ViewGroup parent = (ViewGroup) v.getParent();
        // getX and getY include translation. So a row's face swiped to x -120 over actions
        // spanning 0..400 no longer covers them, and the actions are listed.
        float vx = v.getX(), vy = v.getY();
        for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
            View o = parent.getChildAt(i);
            float ox = o.getX(), oy = o.getY();
            // Only a visible sibling with an opaque background whose bounds contain all of v
            // counts; a partial or translucent overlap leaves v shown.
            if (o.getVisibility() == View.VISIBLE && o.getBackground() != null && o.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE
                    && ox <= vx && oy <= vy && ox + o.getWidth() >= vx + v.getWidth() && oy + o.getHeight() >= vy + v.getHeight()) return true;
        }
        return false;
    }

    private static String id(View v) {
        // App resource ids carry a package byte in the top 8 bits: 0x7f0a0012 >>> 24 is 0x7f. Ids
        // generated at run time are small numbers whose top byte is 0.
        if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) return "";  // none, or made at run time
        try {
            // The trailing space is part of the format; named() compares against "#" + id + " ".
            return "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void describe(View v, StringBuilder out) {
        if (!shown(v)) return;
        // A list is printed as a header with its full row count, taken from the adapter or
        // getCount. Then come only the rows currently attached as children, each with its adapter
        // position and the texts and check states inside it joined by " | ". Checked rows of an
        // AbsListView add (selected).
        if (v instanceof RecyclerView || v instanceof AbsListView) {
            ViewGroup list = (ViewGroup) v;
            int count = v instanceof RecyclerView ? (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount())
                    : ((AbsListView) v).getCount();
            out.append("  ").append(id(v)).append("list, ").append(count).append(" rows\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                out.append("    [").append(v instanceof RecyclerView ? ((RecyclerView) v).getChildAdapterPosition(row) : ((AbsListView) v).getPositionForView(row))
                        .append("] ").append(views(row).stream().filter(t -> t instanceof CompoundButton || t instanceof TextView && ((TextView) t).getText().length() > 0)
                        .map(t -> ((t instanceof CompoundButton ? (((CompoundButton) t).isChecked() ? "[x] " : "[ ] ") : "") + ((TextView) t).getText()).trim())
                        .collect(Collectors.joining(" | ")))
                        .append(v instanceof AbsListView && ((AbsListView) v).isItemChecked(((AbsListView) v).getPositionForView(row)) ? " (selected)" : "").append('\n');
            }
            // A list's children are not walked again, so their views appear only in the row lines.
            return;
        }
        if (v instanceof android.widget.DatePicker) {
            android.widget.DatePicker date = (android.widget.DatePicker) v;
            // DatePicker months count from zero, hence the +1 in the printed yyyy-mm-dd.
            out.append("  ").append(id(v)).append(String.format(java.util.Locale.US, "date %04d-%02d-%02d\n", date.getYear(), date.getMonth() + 1, date.getDayOfMonth()));
            return;
        }
        if (v instanceof android.webkit.WebView) {
            // the page the phone's web engine loaded: its URL, visible text and links
            WebEngine.Page page = WEB.page((android.webkit.WebView) v);
            if (page == null) return;   // nothing loaded: a blank view
            out.append("  ").append(id(v)).append("web page ").append(page.url).append('\n');
            for (String line : page.text) out.append("    ").append(line).append('\n');
            if (!page.links.isEmpty()) out.append("    links: ").append(page.links.stream().map(l -> l[0]).collect(Collectors.joining(" | "))).append('\n');
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An EditText is a field and a CompoundButton shows its check state. A Button or any
            // clickable text is a button, and other text gets no kind word.
            String kind = v instanceof EditText ? "field" : v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x]" : "[ ]")
                    : v instanceof Button || v.isClickable() ? "button" : "";
            // Empty plain text is skipped, but empty fields and check boxes are always listed, an
            // empty one with its hint.
            if (t.getText().length() > 0 || v instanceof EditText || v instanceof CompoundButton) {
                out.append("  ").append(id(v)).append(kind.isEmpty() ? "" : kind + " ").append('"').append(t.getText().toString().trim()).append('"');
                if (t.getText().length() == 0 && t.getHint() != null) out.append(" (hint: ").append(t.getHint()).append(')');
                out.append(t.getError() == null ? "" : " (error: " + t.getError() + ")").append(v.isEnabled() ? "" : " (disabled)").append('\n');
            }
        } else if (v instanceof android.widget.RatingBar) {
            android.widget.RatingBar bar = (android.widget.RatingBar) v;
            // Ratings print as floats, e.g. stars 3.5 of 5.
            out.append("  ").append(id(v)).append("stars ").append(bar.getRating()).append(" of ").append(bar.getNumStars()).append('\n');
        } else if (v instanceof android.widget.SeekBar) {
            out.append("  ").append(id(v)).append("slider ").append(((android.widget.SeekBar) v).getProgress()).append(" of ").append(((android.widget.SeekBar) v).getMax()).append('\n');
        } else if (v.getId() != View.NO_ID && (v.isClickable() || v instanceof ImageView)) {
            out.append("  ").append(id(v)).append(v instanceof ImageView ? "image" : v.getClass().getSimpleName())
                    .append(v.isClickable() ? " (tappable)" : "").append(v.isEnabled() ? "" : " (disabled)").append('\n');
        }
        // Children are walked for every kind except lists, date pickers and web pages, which
        // return early. Each child checks its own shown().
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
    }

    /** The views shown under v, in drawing order. */
    private static List<View> views(View v) {
        // A hidden or covered view drops its whole subtree, so find and touch never reach a view
        // the printed screen does not list.
        List<View> out = new ArrayList<>();
        if (!shown(v)) return out;
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static View find(View v, Predicate<View> match) {
        // Returns the first match in drawing order: parents before children, earlier siblings
        // before later ones.
        return views(v).stream().filter(match).findFirst().orElse(null);
    }

    /** A view by its id, else by the text, hint or description it shows. */
    private View find(String key) {
        // "hint or text" in quotes; <id>:<n> (or "text":<n>) for the n-th view of that name on the screen
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+?)(?::(\\d+))?").matcher(key);
        m.matches();
        // With a suffix, the bare name is looked up first. If that finds nothing, the whole key,
        // suffix included, is tried as a name with n = 1, so an id or text that itself ends in
        // :digits still works.
        List<View> found = m.group(2) == null ? Collections.emptyList() : named(m.group(1));
        int nth = found.isEmpty() ? 1 : Integer.parseInt(m.group(2));
        if (found.isEmpty()) found = named(key);
        // not on the screen: the user scrolls the screen's lists through, looking for it
        for (View list : views(window())) {
            int count = list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null ? ((RecyclerView) list).getAdapter().getItemCount() : 0;
            for (int row = 0; found.isEmpty() && row < count; row++) {
                ((RecyclerView) list).scrollToPosition(row);
                shadowOf(Looper.getMainLooper()).idle();
                found = named(key);
            }
        }
        // Both misses are printed and return null; "save:3" with two matches prints that only 2
        // exist. Callers treat null as nothing done.
        if (found.isEmpty()) System.out.println("no view '" + key + "' on this screen");
        else if (nth < 1 || nth > found.size()) System.out.println("only " + found.size() + " views '" + m.group(1) + "' on this screen");
        else return found.get(nth - 1);
        return null;
    }

    /** The views shown by that id, else text or hint ("in quotes": only those), else description. */
    private List<View> named(String name) {
        // a popup without focus is reached only for a view it holds, else the window under it is
        List<View> inPopup = popup() == null || popup().isFocusable() ? Collections.emptyList() : named(name, views(popup().getContentView().getRootView()));
        return inPopup.isEmpty() ? named(name, views(window())) : inPopup;
    }

    private static List<View> named(String name, List<View> all) {
        // Searches by id, then by visible text or hint ignoring case, then by content description.
        // A quoted name skips the id step, and a leading # is dropped.
        boolean quoted = name.length() > 1 && name.startsWith("\"") && name.endsWith("\"");
        String k = quoted ? name.substring(1, name.length() - 1) : name.startsWith("#") ? name.substring(1) : name;
        List<View> found = quoted ? Collections.emptyList() : all.stream().filter(x -> id(x).equals("#" + k + " ")).collect(Collectors.toList());
        if (found.isEmpty()) found = all.stream().filter(x -> x instanceof TextView && (((TextView) x).getText().toString().trim().equalsIgnoreCase(k)
                || ((TextView) x).getHint() != null && ((TextView) x).getHint().toString().trim().equalsIgnoreCase(k))).collect(Collectors.toList());
        if (found.isEmpty()) found = all.stream().filter(x -> x.getContentDescription() != null && x.getContentDescription().toString().equalsIgnoreCase(k)).collect(Collectors.toList());
        return found;
    }

    /** A view's name as typed, and the rest of the line: "a hint" rest, or word rest. */
    private static String[] nameAndRest(String arg) {
        // Ends the name after the closing quote when it starts with one, else at the first space,
        // and keeps a :n suffix with it. So "First name" x gives ["First name", x], "Name":2 x
        // gives ["Name":2, x], and email a gives [email, a]; with no space there is no rest.
        int end = arg.startsWith("\"") ? arg.indexOf('"', 1) : -1;
        end = end > 0 ? end + 1 : arg.indexOf(' ');
        if (end < 0) return new String[]{arg, ""};
        int colon = arg.startsWith(":", end) ? arg.indexOf(' ', end) : end;   // "hint":2
        if (colon < 0) return new String[]{arg, ""};
        return new String[]{arg.substring(0, colon), arg.substring(colon).trim()};
    }

    private static void intoSight(View v) {
        // Asks the parents to scroll the view's whole rectangle on screen immediately, then idles
        // so the new layout is in place before coordinates are read.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();   // the scrolled layout
    }

    /** The back key, down and up, through that window (a focusable popup closes on it; others pass it to the screen). */
    private void backKey(View window) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The non-short-circuit | sends the up event even when down was not handled. If either
        // event went unhandled, the activity's onBackPressed runs, as an unconsumed back key ends
        // there.
        if (!window.dispatchKeyEvent(down) | !window.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP))) stack.peek().get().onBackPressed();
    }

    /** A user's drag on a seek bar or star bar, let go at value n. */
    private boolean drag(android.widget.AbsSeekBar bar, float n) {
        intoSight(bar);
        // the finger goes down at the bar's start and moves along it until the bar shows n, as a user watches it
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // y is the bar's vertical middle in window coordinates; x and end bound the track between
        // the paddings.
        float y = at[1] + bar.getHeight() / 2f, x = at[0] + bar.getPaddingLeft();
        float end = at[0] + bar.getWidth() - bar.getPaddingRight();
        long now = SystemClock.uptimeMillis();
        View window = bar.getRootView();
        // Events go to the bar's root view, so they travel through the view tree as a real touch
        // does.
        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
        // The finger steps one pixel at a time, and the shown value is read after each move, so
        // the drag stops where the bar first shows n. A value the bar never shows exactly runs the
        // finger to the track's end.
        for (int i = 1; x <= end; x += 1, i++) {
            e = MotionEvent.obtain(now, now + i, MotionEvent.ACTION_MOVE, x, y, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
            float shown = bar instanceof android.widget.RatingBar ? ((android.widget.RatingBar) bar).getRating() : bar.getProgress();
            if (shown == n) break;
        }
        // After a full run x is one past the end, hence the min.
        e = MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, Math.min(x, end), y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
        return true;
    }

    /**
     * A finger's tap on v: a view in a scrolling parent is first scrolled into sight, then the touch
     * goes down and up at its middle, through the window as the screen's touches do.
     */
    private boolean touch(View v) {
        // The finger is held 50 ms, far below the long-press timeout.
        return touch(v, 50);
    }

    /** The finger stays down for ms (a long press: longer than the system's long-press timeout). */
    private boolean touch(View v, long ms) {
        // Scrolled into sight first. A view still without width or height cannot be hit, so it is
        // reported instead of touched.
        intoSight(v);
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            System.out.println("'" + (id(v).isEmpty() ? v.getClass().getSimpleName() : id(v).trim()) + "' has no size on the screen");
            return false;
        }
        Views.touch(v, ms);
        return true;
    }

    /**
     * A finger's swipe across the list row that holds v (or v itself outside a list): down near one
     * edge of the row at v's height, moving to the other edge over a third of a second, then up.
     */
    private boolean swipe(View v, String direction) {
        // The row is the ancestor whose parent is a list. Outside a list the loop reaches the
        // root, whose parent is not a View, and v itself is swiped. For a row 400 wide at x 0, a
        // left swipe runs from x 360 to 40 at v's mid height.
        boolean left = direction.equals("left");
        intoSight(v);
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView || row.getParent() instanceof AbsListView)) row = (View) row.getParent();
        if (!(row.getParent() instanceof View)) row = v;
        int[] at = new int[2], rowAt = new int[2];
        v.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        float y = at[1] + v.getHeight() / 2f, from = rowAt[0] + row.getWidth() * (left ? 0.9f : 0.1f), to = rowAt[0] + row.getWidth() * (left ? 0.1f : 0.9f);
        return drag(v.getRootView(), from, y, to, y);
    }

    /** The finger down at (x0, y0), moving to (x1, y1) over a third of a second, then up. */
    private static boolean drag(View window, float x0, float y0, float x1, float y1) {
        // Makes 20 moves 16 ms apart along the straight line, advancing the main looper by the
        // same time before each, then sends the up event at 336 ms. Time-based touch handling
        // therefore sees the finger move at a steady pace.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
        for (int i = 1; i <= 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            e = MotionEvent.obtain(now, now + 16 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
        }
        e = MotionEvent.obtain(now, now + 16 * 21, MotionEvent.ACTION_UP, x1, y1, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
        return true;
    }

    /** Runs one typed line; true when the app may have changed the screen. */
    private boolean command(String line) throws Exception {
        // words keeps at most three parts, the third holding the rest. arg is everything after the
        // first space, so names with spaces arrive whole in arg.
        String[] words = line.split("\\s+", 3);
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        // While another app is in front, only the commands that answer or show it run; any other
        // command reprints that app's screen.
        if (away != null && !words[0].matches("show|back|signin|allow|deny|photo")) {
            System.out.println("another app is in front of this one:");
            System.out.print(printed = screen());
            return false;
        }
        switch (words[0]) {
            case "show":
                System.out.print(printed = screen());
                return false;
            case "signin": {
                // The fields are found by their quoted text or hint; if any of the three is
                // missing, nothing is done.
                if (away == null && stack.peek().get() instanceof com.auth0.android.lock.PasswordlessLockActivity) {
                    // the employee's Lock screen: their email and the code the service sent (refuse: a wrong code)
                    View email = find("\"Email\""), code = find("\"Code\""), send = find("\"Sign in\"");
                    if (email == null || code == null || send == null) return false;
                    ((TextView) email).setText(LoginService.EMAIL);
                    ((TextView) code).setText(arg.equals("refuse") ? "000000" : LoginService.CODE);
                    return touch(send);
                }
                // Otherwise signin needs the browser on the login page. LoginService gives the
                // callback URI the page redirects to.
                if (away == null || !login.isLoginPage(away.getData())) { System.out.println("no sign-in page is open"); return false; }
                Uri redirect = login.answer(away.getData(), arg.equals("refuse"));
                // the page sends the browser to the app's callback link, which the system opens
                away = null;
                // The callback is opened as the system opens a browsable link: resolved within the
                // app, made explicit and flagged NEW_TASK.
                Intent callback = new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE);
                ResolveInfo target = app.getPackageManager().resolveActivity(callback, 0);
                callback.setClassName(app, target.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                open(callback);
                return true;
            }
            case "scan": {
                // the camera's decoder hands its result to the scanner's view, as a decoded frame does
                View camera = stack.isEmpty() || arg.isEmpty() ? null : find(stack.peek().get().getWindow().getDecorView(), x -> x instanceof BarcodeView);
                if (camera == null) { System.out.println(arg.isEmpty() ? "scan <code>" : "no camera scanner on this screen"); return false; }
                Field decoded = BarcodeView.class.getDeclaredField("resultHandler");
                decoded.setAccessible(true);
                int what = app.getResources().getIdentifier("zxing_decode_succeeded", "id", app.getPackageName());
                // The format follows the code's shape: 12 digits is UPC_A, 13 is EAN_13, 8 is
                // EAN_8, anything else CODE_128. So "012345678905" scans as UPC_A.
                BarcodeFormat format = arg.matches("\\d{12}") ? BarcodeFormat.UPC_A : arg.matches("\\d{13}") ? BarcodeFormat.EAN_13
                        : arg.matches("\\d{8}") ? BarcodeFormat.EAN_8 : BarcodeFormat.CODE_128;
                // The result is posted to the view's private resultHandler with the message id a
                // successful decode uses, so the app's callback runs on the main looper as after a
                // real frame.
                Message.obtain((Handler) decoded.get(camera), what, new BarcodeResult(new Result(arg, null, null, format), null)).sendToTarget();
                return true;
            }
            case "photo":
                if (away == null || !picture(away)) { System.out.println("no camera or gallery is open"); return false; }
                answerPicture();
                return true;
            case "allow":
            case "deny":
                if (away == null || !REQUEST_PERMISSIONS.equals(away.getAction())) { System.out.println("no permission is asked for"); return false; }
                answerPermissions(words[0].equals("allow"));
                return true;
            case "menu": {
                // the overflow button (three dots) of the screen's toolbar or action bar
                android.view.Menu menu = null;
                // Uses the first shown toolbar's menu, else the options menu the activity's shadow
                // keeps.
                View bar = find(stack.peek().get().getWindow().getDecorView(), x -> x instanceof androidx.appcompat.widget.Toolbar || x instanceof android.widget.Toolbar);
                if (bar instanceof androidx.appcompat.widget.Toolbar) menu = ((androidx.appcompat.widget.Toolbar) bar).getMenu();
                else if (bar != null) menu = ((android.widget.Toolbar) bar).getMenu();
                if (menu == null || menu.size() == 0) menu = shadowOf(stack.peek().get()).getOptionsMenu();
                List<android.view.MenuItem> items = new ArrayList<>();
                for (int i = 0; menu != null && i < menu.size(); i++) {
                    android.view.MenuItem item = menu.getItem(i);
                    // Items shown as action buttons on the bar are left out, as are invisible
                    // ones, so only what the overflow would list remains.
                    boolean onBar = item instanceof androidx.appcompat.view.menu.MenuItemImpl && ((androidx.appcompat.view.menu.MenuItemImpl) item).isActionButton();
                    if (item.isVisible() && !onBar) items.add(item);
                }
                if (items.isEmpty()) { System.out.println("this screen has no overflow menu"); return false; }
                // Kept open until back or a tap on one of its items; screenOf() lists it under --
                // menu --.
                overflow = items;
                System.out.print(printed = screen());
                return false;
            }
            case "link": {
                // a link opened from outside the app (a push message, an SMS) while it runs
                if (arg.isEmpty()) return false;
                // The link must resolve to one of the app's own activities. It is then opened
                // explicitly with NEW_TASK, as an outside app would send it.
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
                if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
                    System.out.println("no screen of the app opens " + arg);
                    return false;
                }
                open(link.setClassName(app, target.activityInfo.name));
                return true;
            }
            case "back":
                // Back closes the innermost thing first: the overflow menu, then another app, a
                // focusable popup, a dialog, and finally the top activity.
                if (overflow != null) overflow = null;
                else if (away != null) comeBack();
                else if (popup() != null && popup().isFocusable()) backKey(popup().getContentView().getRootView());   // one without focus takes no keys
                else if (dialog() != null) dialog().onBackPressed();
                else stack.peek().get().onBackPressed();
                // Back always reports a change, since any of these may close or reveal something.
                return true;
            case "tap": {
                if (overflow != null) {
                    // Titles match ignoring case. invoke() runs the item as its click would, and
                    // its result is ignored, so the command always counts as a change.
                    android.view.MenuItem item = overflow.stream().filter(i -> i.getTitle() != null && i.getTitle().toString().equalsIgnoreCase(arg)).findFirst().orElse(null);
                    if (item == null) { System.out.println("no item '" + arg + "' in the menu"); return false; }
                    overflow = null;
                    // as the popup's item click does
                    return ((androidx.appcompat.view.menu.MenuItemImpl) item).invoke() || true;
                }
                // a link on a web page, when no view shows that text
                for (View w : named(arg).isEmpty() ? views(window()) : Collections.<View>emptyList()) {
                    WebEngine.Page page = w instanceof android.webkit.WebView ? WEB.page((android.webkit.WebView) w) : null;
                    String[] link = page == null ? null : page.links.stream().filter(l -> l[0].equalsIgnoreCase(arg)).findFirst().orElse(null);
                    if (link != null) { WEB.follow((android.webkit.WebView) w, link[1], false); return true; }
                }
                View v = find(arg);
                // A missing or sizeless view returns false, so nothing is settled or printed
                // beyond the message already given.
                return v != null && touch(v);
            }
            case "hold": {
                // a long press: the finger stays down past the long-press timeout
                View v = arg.isEmpty() ? null : find(arg);
                // Tap timeout plus long-press timeout plus 100 ms keeps the finger down past the
                // point where a long press fires.
                return v != null && touch(v, android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 100);
            }
            case "swipe": {
                // the direction is the last word: the view's name may have spaces
                String direction = arg.substring(arg.lastIndexOf(' ') + 1);
                // "Open job left" gives the name "Open job" and direction left. A single word, or
                // any direction but left or right, only prints the usage.
                if (!arg.contains(" ") || !direction.matches("left|right")) { System.out.println("swipe <id|text> left|right"); return false; }
                View v = find(arg.substring(0, arg.lastIndexOf(' ')).trim());
                return v != null && swipe(v, direction);
            }
            case "type": {
                String[] field = nameAndRest(arg);
                View v = field[0].isEmpty() ? null : find(field[0]);
                // a label named as its field (text and hint alike): the keyboard types into the field
                if (v != null && !v.onCheckIsTextEditor()) v = named(field[0]).stream().filter(View::onCheckIsTextEditor).findFirst().orElse(v);
                if (!(v instanceof TextView)) return false;
                if (!v.onCheckIsTextEditor()) { System.out.println("'" + field[0] + "' takes no typing"); return false; }
                v.requestFocus();
                ((TextView) v).setText(field[1]);
                return true;
            }
            case "enter": {
                // the keyboard's action key on that field (Done, Search, Next, ...), else its Enter key
                View v = arg.isEmpty() ? null : find(arg);
                if (!(v instanceof TextView)) return false;
                // Focus moves to the field before the keyboard connects, as a user's tap on it
                // would.
                v.requestFocus();
                EditorInfo editor = new EditorInfo();
                InputConnection keyboard = v.onCreateInputConnection(editor);
                if (keyboard == null) { System.out.println("'" + arg + "' takes no typing"); return false; }
                // The action comes from the EditorInfo the view fills when a keyboard connects.
                // NONE, UNSPECIFIED or the no-enter-action flag fall back to an Enter key down and
                // up.
                int action = editor.imeOptions & EditorInfo.IME_MASK_ACTION;
                if (action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED && (editor.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
                    keyboard.performEditorAction(action);
                } else {
                    keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                }
                return true;
            }
            case "pick": {
                String[] named = nameAndRest(arg);
                // pick needs both a name and a value; a missing value, or a name that finds
                // nothing, does nothing.
                View v = named[1].isEmpty() ? null : find(named[0]);
                if (v == null) return false;
                // Seek bars and star bars take the value as a number reached by dragging: pick
                // rating 4 drags until 4.0 stars show.
                if (v instanceof android.widget.AbsSeekBar) return drag((android.widget.AbsSeekBar) v, Float.parseFloat(named[1]));
                // Months in the typed date count from 1 and are shifted to DatePicker's zero-based
                // months.
                if (v instanceof android.widget.DatePicker && named[1].matches("\\d{4}-\\d{2}-\\d{2}")) {
                    // the day tapped in the picker's calendar (after paging to its month)
                    String[] day = named[1].split("-");
                    ((android.widget.DatePicker) v).updateDate(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
                    return true;
                }
                words = new String[]{"pick", named[0], named[1]};
                // Any other value is a row position. A non-number throws NumberFormatException,
                // which drive() reports.
                int row = Integer.parseInt(words[2]);
                if (v instanceof RecyclerView) {
                    RecyclerView list = (RecyclerView) v;
                    list.scrollToPosition(row);
                    Await.settle();
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
                    if (holder == null) { System.out.println("no row " + row); return false; }
                    // Clicks the row's first clickable view in drawing order, else the row itself.
                    View click = find(holder.itemView, View::isClickable);
                    (click != null ? click : holder.itemView).performClick();
                } else if (v instanceof AbsListView) {
                    AbsListView list = (AbsListView) v;
                    // An AbsListView's children are only its visible rows, so the child index is
                    // the row minus the first visible position: row 7 with row 5 first gives child
                    // 2.
                    list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
                } else if (v instanceof AdapterView) {
                    ((AdapterView<?>) v).setSelection(row);
                } else {
                    System.out.println("'" + words[1] + "' is not a list");
                    return false;
                }
                return true;
            }
            case "png": {
                View root = window();
                if (root.getWidth() == 0 || arg.isEmpty()) { System.out.println("nothing to draw"); return false; }
                // The chosen window is drawn into a bitmap of its own size and saved as a PNG.
                // Nothing changes in the app, so it returns false.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream file = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                }
                System.out.println("saved " + arg + " (" + root.getWidth() + "x" + root.getHeight() + ")");
                return false;
            }
            default:
                System.out.println(HELP);
                return false;
        }
    }
}
