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
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.auth0.android.Auth0;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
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
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import koin.locator.ServiceLocator;

/**
 * The start command (README, "Run the app"): starts the app under Robolectric as a device would,
 * against the stand-in server, prints each screen it shows and takes typed lines (stdin, or the
 * file named by -Dapp.script): tap, type, pick, back, show, png, quit. -Dapp.start names the first
 * activity (class name) or a deep-link URI instead of the launcher; -Dapp.extras=k=v,k:int=5,..
 * gives it extras. Run main() with the test classpath: JUnitCore runs the one test in the sandbox.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")  // a phone's width, tall enough to show most of the home cards
public class AppDriver {

    private static final String HELP = "commands: tap <id|text> | type <id> <text> | pick <list id> <row> | back | show | png <file>"
            + " | signin [refuse] | quit";

    /** The task's activities, top first, with the intent each was started with. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private String printed = "";
    private Toast toast;
    /** The sign-in service's stand-in (hosted login page, tokens), on the app's Auth0 account. */
    private LoginService login;
    /** Another app in front of this one (the browser on the hosted login, the camera, ...), or null. */
    private Intent away;

    public static void main(String[] args) {
        java.util.logging.LogManager.getLogManager().reset();  // the app's HTTP log stays off the screen
        Result result = JUnitCore.runClasses(AppDriver.class);
        result.getFailures().forEach(f -> System.out.println("driver failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void drive() throws Exception {
        // A device has an Android id (the app registers itself under it).
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d0c1a7e2b9f4386");
        }
        // The phone: a browser (Auth0 opens its hosted login in one) and the keystore the
        // credentials manager keeps the sign-in in; the sign-in service is the stand-in's.
        AndroidKeyStore.install();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "com.google.android.apps.chrome.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");  // a browser without custom tabs
        login = LoginService.install(ServiceLocator.get(Auth0.class));
        System.out.println("stand-in server: " + AppTestRunner.server().baseUrl());
        System.out.println(HELP);
        try {
            open(startIntent(System.getProperty("app.start", "").trim()));
            settleAndShow();
        } catch (RuntimeException e) {
            report(e);
        }
        String script = System.getProperty("app.script", "").trim();
        BufferedReader in = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in) : new FileReader(script));
        while (!stack.isEmpty()) {
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null) break;
            if (!script.isEmpty()) System.out.println(line);
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                if (command(line)) settleAndShow();
            } catch (Throwable e) {
                report(e);
            }
        }
        System.out.println(stack.isEmpty() ? "(the app closed)" : "bye");
    }

    private Intent startIntent(String start) {
        PackageManager pm = app.getPackageManager();
        Intent intent;
        if (start.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            intent.setClassName(app, pm.resolveActivity(intent, 0).activityInfo.name);
        } else if (start.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(start));
            ResolveInfo target = pm.resolveActivity(intent, 0);
            intent.setClassName(app, target != null ? target.activityInfo.name : "com.selveno.presentation.activity.RouterActivity");
        } else {
            intent = new Intent().setClassName(app, activityName(start));
        }
        for (String extra : System.getProperty("app.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq < 0) continue;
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
            for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (a.name.equals(name) || a.name.endsWith("." + name)) return a.name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return name;
    }

    /** Starts an activity as the system would: in this app, on top of the task. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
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
        for (ActivityController<? extends Activity> c : stack) if (c.get().getClass().getName().equals(name)) existing = c;
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0) != null ? app.getPackageManager().resolveActivity(intent, 0).activityInfo : null;
        int mode = info != null ? info.launchMode : ActivityInfo.LAUNCH_MULTIPLE;
        if (existing != null && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK
                || existing == stack.peek() && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP))) {
            // brought to the front with the new intent: what is above it closes
            if (existing != stack.peek()) stack.peek().pause();
            while (stack.peek() != existing) stack.pop().stop().destroy();
            existing.newIntent(intent);
            if (existing.get().isFinishing()) return;
            existing.restart().resume().topActivityResumed(true);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        } else if (!stack.isEmpty()) {
            if (stack.peek().get().isResumed()) stack.peek().pause();
            stack.peek().stop();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name, true, getClass().getClassLoader());
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent);
        stack.push(opened);
        try {
            opened.setup();
        } catch (RuntimeException crash) {
            stack.remove(opened);
            if (!stack.isEmpty()) stack.peek().restart().resume();
            throw crash;
        }
    }

    /** An error the app threw: what it was and where in the app. */
    private static void report(Throwable e) {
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
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (!stack.isEmpty()) print(screen());   // the screen as it was when it opened the next one
            if (elsewhere(next)) {
                away = next;
                stack.peek().pause().stop();
                continue;
            }
            open(next);
        }
        boolean topFinished = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            boolean top = c == stack.peek();
            stack.remove(c);
            if (top) c.pause();
            c.stop().destroy();
            if (top && !stack.isEmpty()) {
                try {
                    shadowOf(stack.peek().get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was started without startActivityForResult
                }
                topFinished = true;
            }
        }
        if (topFinished) stack.peek().restart().resume().topActivityResumed(true);
    }

    /** Lets the app's work finish (device time passes too), until the screen holds still. */
    private void settleAndShow() throws ClassNotFoundException {
        String last = null;
        for (int i = 0, still = 0; i < 50 && still < 3 && !stack.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // Robolectric draws no frames: scrolling views (a pager's page turn) take their next step here.
            views(stack.peek().get().getWindow().getDecorView()).forEach(View::computeScroll);
            Await.settle();
            follow();
            String now = stack.isEmpty() ? "" : screen();
            still = now.equals(last) ? still + 1 : 0;
            last = now;
        }
        Toast latest = ShadowToast.getLatestToast();
        if (latest != null && latest != toast) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toast = latest;
        if (last != null && !last.equals(printed)) print(last);
        else if (!stack.isEmpty()) System.out.println("(screen unchanged)");
    }

    private void print(String screen) {
        if (!screen.equals(printed)) System.out.print(printed = screen);
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The window that takes input: a showing dialog, else the top activity. */
    private View window() {
        return dialog() != null ? dialog().getWindow().getDecorView() : stack.peek().get().getWindow().getDecorView();
    }

    /** An intent another app on the phone answers while this one waits (browser on the hosted login). */
    private boolean elsewhere(Intent intent) {
        return Intent.ACTION_VIEW.equals(intent.getAction()) && login.isLoginPage(intent.getData());
    }

    /** Another app in front: what it shows and what can be done there. */
    private String awayScreen() {
        return "== browser: " + away.getData().getHost() + " ==\n  \"Log in to Contractor Assist\" (the hosted login page)\n"
                + "  signin: sign in as " + LoginService.EMAIL + " | signin refuse: the page refuses | back: close it\n";
    }

    /** Another app closes and this one comes back to the front. */
    private void comeBack() {
        away = null;
        stack.peek().restart().resume().topActivityResumed(true);
    }

    private String screen() {
        if (away != null) return awayScreen();
        Activity top = stack.peek().get();
        StringBuilder out = new StringBuilder("== " + top.getClass().getSimpleName() + " ==\n");
        describe(top.getWindow().getDecorView(), out);
        if (dialog() != null) {
            out.append("-- dialog --\n");
            describe(dialog().getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE && (v.getWidth() == 0 || v.getGlobalVisibleRect(new Rect()));
    }

    private static String id(View v) {
        if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) return "";  // none, or made at run time
        try {
            return "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void describe(View v, StringBuilder out) {
        if (!shown(v)) return;
        if (v instanceof RecyclerView || v instanceof AbsListView) {
            ViewGroup list = (ViewGroup) v;
            int count = v instanceof RecyclerView ? (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount())
                    : ((AbsListView) v).getCount();
            out.append("  ").append(id(v)).append("list, ").append(count).append(" rows\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                out.append("    [").append(v instanceof RecyclerView ? ((RecyclerView) v).getChildAdapterPosition(row) : ((AbsListView) v).getPositionForView(row))
                        .append("] ").append(views(row).stream().filter(t -> t instanceof TextView && ((TextView) t).getText().length() > 0)
                        .map(t -> ((TextView) t).getText().toString().trim()).collect(Collectors.joining(" | "))).append('\n');
            }
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String kind = v instanceof EditText ? "field" : v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x]" : "[ ]")
                    : v instanceof Button || v.isClickable() ? "button" : "";
            if (t.getText().length() > 0 || v instanceof EditText) {
                out.append("  ").append(id(v)).append(kind.isEmpty() ? "" : kind + " ").append('"').append(t.getText().toString().trim()).append('"');
                if (t.getText().length() == 0 && t.getHint() != null) out.append(" (hint: ").append(t.getHint()).append(')');
                out.append(v.isEnabled() ? "" : " (disabled)").append('\n');
            }
        } else if (v.getId() != View.NO_ID && (v.isClickable() || v instanceof ImageView)) {
            out.append("  ").append(id(v)).append(v instanceof ImageView ? "image" : v.getClass().getSimpleName())
                    .append(v.isClickable() ? " (tappable)" : "").append(v.isEnabled() ? "" : " (disabled)").append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
    }

    /** The views shown under v, in drawing order. */
    private static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        if (!shown(v)) return out;
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static View find(View v, Predicate<View> match) {
        return views(v).stream().filter(match).findFirst().orElse(null);
    }

    /** A view by its id, else by the text, hint or description it shows. */
    private View find(String key) {
        String k = key.startsWith("#") ? key.substring(1) : key;
        View v = find(window(), x -> id(x).equals("#" + k + " "));
        if (v == null) v = find(window(), x -> x instanceof TextView && (((TextView) x).getText().toString().trim().equalsIgnoreCase(k)
                || ((TextView) x).getHint() != null && ((TextView) x).getHint().toString().equalsIgnoreCase(k)));
        if (v == null) v = find(window(), x -> x.getContentDescription() != null && x.getContentDescription().toString().equalsIgnoreCase(k));
        if (v == null) System.out.println("no view '" + key + "' on this screen");
        return v;
    }

    /** Runs one typed line; true when the app may have changed the screen. */
    private boolean command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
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
                if (away == null || !login.isLoginPage(away.getData())) { System.out.println("no sign-in page is open"); return false; }
                Uri redirect = login.answer(away.getData(), arg.equals("refuse"));
                // the page sends the browser to the app's callback link, which the system opens
                away = null;
                Intent callback = new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE);
                ResolveInfo target = app.getPackageManager().resolveActivity(callback, 0);
                callback.setClassName(app, target.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                open(callback);
                return true;
            }
            case "back":
                if (away != null) comeBack();
                else if (dialog() != null) dialog().onBackPressed();
                else stack.peek().get().onBackPressed();
                return true;
            case "tap": {
                View v = find(arg);
                if (v == null) return false;
                View target = v;
                while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) target = (View) target.getParent();
                if (target.getParent() instanceof AdapterView && !target.isClickable()) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int row = list.getPositionForView(target);
                    return list.performItemClick(target, row, list.getItemIdAtPosition(row));
                }
                (target.isClickable() ? target : v).performClick();
                return true;
            }
            case "type": {
                View v = words.length > 1 ? find(words[1]) : null;
                if (!(v instanceof TextView)) return false;
                v.requestFocus();
                ((TextView) v).setText(words.length > 2 ? words[2] : "");
                return true;
            }
            case "pick": {
                View v = words.length > 2 ? find(words[1]) : null;
                if (v == null) return false;
                int row = Integer.parseInt(words[2]);
                if (v instanceof RecyclerView) {
                    RecyclerView list = (RecyclerView) v;
                    list.scrollToPosition(row);
                    Await.settle();
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
                    if (holder == null) { System.out.println("no row " + row); return false; }
                    View click = find(holder.itemView, View::isClickable);
                    (click != null ? click : holder.itemView).performClick();
                } else if (v instanceof AbsListView) {
                    AbsListView list = (AbsListView) v;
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
