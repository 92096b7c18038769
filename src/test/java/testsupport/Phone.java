package testsupport;

import static org.robolectric.Shadows.shadowOf;

import com.selveno.presentation.ApplicationContractorAssist;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The manifest's Application as the start command's phone runs it: before the app starts, the
 * phone puts back the app's stored data kept from an earlier run (-Dapp.data=<dir>: preferences,
 * databases, files and its keystore entries) and installs the app as -Dapp.version=<name> when
 * given; {@link #keep()} saves the data to that folder again when the run ends, with the devices
 * the stand-in server registered (which a real server would still know on the next run).
 */
public class Phone extends ApplicationContractorAssist {

    private static final String KEYSTORE = "keystore.bin";
    /** The devices the stand-in server registered (a real server remembers them from run to run). */
    private static final String SERVER_DEVICES = "stand-in-server-devices.json";

    @Override
    public void onCreate() {
        String version = System.getProperty("app.version", "").trim();
        if (!version.isEmpty()) shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).versionName = version;
        File kept = kept();
        if (kept != null && kept.isDirectory()) {
            copy(kept.toPath(), new File(getApplicationInfo().dataDir).toPath());
            File keys = new File(getApplicationInfo().dataDir, KEYSTORE);
            if (keys.isFile()) AndroidKeyStore.load(keys);
            File devices = new File(kept, SERVER_DEVICES);
            try {
                if (devices.isFile()) AppTestRunner.server().data.put("account", "app_users", new String(Files.readAllBytes(devices.toPath()), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }

    private static File kept() {
        String dir = System.getProperty("app.data", "").trim();
        return dir.isEmpty() ? null : new File(dir);
    }

    /** Saves the app's data (and its keystore entries) to -Dapp.data's folder, if one was given. */
    public void keep() {
        File kept = kept();
        if (kept == null) return;
        try {
            // writes the app handed to the background (SharedPreferences.apply) reach their files first
            Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        } catch (ReflectiveOperationException e) {
            // none pending
        }
        AndroidKeyStore.save(new File(getApplicationInfo().dataDir, KEYSTORE));
        kept.mkdirs();
        copy(new File(getApplicationInfo().dataDir).toPath(), kept.toPath());
        String account = AppTestRunner.server().data.json("account");
        String devices = com.google.gson.JsonParser.parseString(account).getAsJsonObject().get("app_users").toString();
        try {
            Files.write(new File(kept, SERVER_DEVICES).toPath(), devices.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(Path from, Path to) {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
