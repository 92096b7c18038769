/*
 * An Application subclass that carries an app's on-device state across separate test JVM runs,
 * through the folder named by the app.data property. Before the app starts, onCreate may override
 * the installed versionName from app.version. It then copies that folder into the data directory,
 * reloads the keystore entries and replays the saved server records into the shared stub server,
 * and only then lets the app start. keep() works in reverse at the end of a run: it flushes
 * pending preference writes, dumps the keystore, copies the data directory back and writes the
 * chosen server records to a JSON file.
 */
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
 * given; {@link #keep()} saves the data to that folder again when the run ends, with what the stand-in
 * server holds of the phone (which a real server would still know on the next run).
 */
public class Phone extends ApplicationContractorAssist {

    private static final String KEYSTORE = "keystore.bin";
    /**
     * What the stand-in server holds of this phone (a real server remembers it from run to run): the
     * devices it registered, the inbox messages read and deleted.
     */
    private static final String SERVER_DEVICES = "stand-in-server-devices.json";
    /**
     * Pairs of (table, key) in the shared server's data carried between runs; keep stores each
     * under "table.key", for example inbox.inbox_read.
     */
    private static final String[][] SERVER_KEPT = {{"account", "app_users"}, {"inbox", "inbox_read"}, {"inbox", "inbox_deleted"}};

    @Override
    public void onCreate() {
        String version = System.getProperty("app.version", "").trim();
        // Setting versionName before super.onCreate makes the app see that version from its first
        // start.
        if (!version.isEmpty()) shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).versionName = version;
        File kept = kept();
        if (kept != null && kept.isDirectory()) {
            // Restored before super.onCreate, so the app's first reads find the files of the
            // previous run.
            copy(kept.toPath(), new File(getApplicationInfo().dataDir).toPath());
            File keys = new File(getApplicationInfo().dataDir, KEYSTORE);
            // Loads the keystore from the file just copied back into the data directory.
            if (keys.isFile()) AndroidKeyStore.load(keys);
            File devices = new File(kept, SERVER_DEVICES);
            try {
                String known = devices.isFile() ? new String(Files.readAllBytes(devices.toPath()), "UTF-8") : "{}";
                for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : com.google.gson.JsonParser.parseString(known).getAsJsonObject().entrySet()) {
                    // Splits each key at the dot into table and key, the reverse of the names keep
                    // writes; the value goes back to the server as JSON text.
                    String[] at = e.getKey().split("\\.");
                    AppTestRunner.server().data.put(at[0], at[1], e.getValue().toString());
                }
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
        // The keystore is written into the data directory first, so the copy below takes it along.
        AndroidKeyStore.save(new File(getApplicationInfo().dataDir, KEYSTORE));
        kept.mkdirs();
        copy(new File(getApplicationInfo().dataDir).toPath(), kept.toPath());
        com.google.gson.JsonObject known = new com.google.gson.JsonObject();
        for (String[] at : SERVER_KEPT) {
            // Entries the server does not hold are left out rather than written as null.
            com.google.gson.JsonElement value = com.google.gson.JsonParser.parseString(AppTestRunner.server().data.json(at[0])).getAsJsonObject().get(at[1]);
            if (value != null) known.add(at[0] + "." + at[1], value);
        }
        String devices = known.toString();
        try {
            Files.write(new File(kept, SERVER_DEVICES).toPath(), devices.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(Path from, Path to) {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Relativizing against from and resolving under to mirrors the tree; walk lists a
                // directory before its contents, so directories exist before their files are
                // copied.
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
