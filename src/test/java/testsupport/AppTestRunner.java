/*
 * Runs each test class under Robolectric while one stub HTTP server is shared by the whole JVM.
 * The constructor starts the server through server(), which also puts its URL in the system
 * properties the app reads for its endpoints. createClassLoaderConfig keeps the server package and
 * this runner out of Robolectric's sandbox, so every sandbox sees the same static instance.
 * afterTest reaches into the sandbox by reflection in a fixed order: it drains pending work, stops
 * Koin, then runs the superclass teardown.
 */
package testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;

import stubs.server.StubServer;

/**
 * Runs a test under Robolectric with the app's servers replaced by the stand-in (stubs/server): one
 * stand-in per test JVM, started before the first Application, and the app's base-URL settings
 * pointed at it. Koin, which every Application start starts, is stopped after each test.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * Created lazily and shared by every test class in the JVM; only the synchronized server()
     * touches it.
     */
    private static StubServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Starting the server here, before any sandboxed Application is created, means the
        // base-URL properties already exist when the app first reads them.
        server();
        // Crashlytics passes uncaught errors on to the default handler, which a test JVM lacks:
        // without one, an error in main-thread work shows as an NPE inside Crashlytics.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // Rethrows on the failing thread: unchecked throwables as they are, checked ones
            // wrapped because the lambda cannot declare them.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                if (error instanceof RuntimeException) throw (RuntimeException) error;
                if (error instanceof Error) throw (Error) error;
                throw new IllegalStateException(error);
            });
        }
    }

    /** The stand-in every test of this JVM talks to. */
    public static synchronized StubServer server() {
        // Only the first call starts the server and sets the properties; later calls, from any
        // test class, return the same instance.
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (IOException e) {
                // If the server cannot start, the runner's constructor fails, so the test class
                // fails before any test runs.
                throw new IllegalStateException(e);
            }
            String base = server.baseUrl();
            System.setProperty("PRODUCTION_BASE_URL", base);
            System.setProperty("STAGING_BASE_URL", base);
            System.setProperty("WARRANTY_BASE_URL", base);
            // The same base without its last character: a base ending in a slash loses that slash.
            System.setProperty("ENTERPRISE_BASE_URL", base.substring(0, base.length() - 1));
            System.setProperty("GEOCODING_BASE_URL", base);
            System.setProperty("AUTHORIZE_NET_BASE_URL", base);
            // Built from the base plus payment/payment, so this URL also points at the shared
            // server.
            System.setProperty("AUTHORIZE_NET_FORM_URL", base + "payment/payment");
        }
        return server;
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // Answers still on their way are delivered to this test's app, not the next test's
            // main looper; then the sandbox's own Koin stops (this runner lives outside it).
            ClassLoader sandbox = bootstrappedMethod.getDeclaringClass().getClassLoader();
            // Loaded through the sandbox's loader because the Await and Koin classes in there are
            // distinct from any the runner's own loader would see; a direct call would reach the
            // wrong copy.
            sandbox.loadClass("testsupport.Await").getMethod("settle").invoke(null);
            Class<?> global = sandbox.loadClass("org.koin.core.context.GlobalContext");
            // GlobalContext is reached through its INSTANCE field because stopKoin is an instance
            // method of that object, not a static one.
            global.getMethod("stopKoin").invoke(global.getField("INSTANCE").get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // Runs even if settling or stopping Koin throws, so Robolectric's own teardown is
            // never skipped.
            super.afterTest(method, bootstrappedMethod);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The stand-in and this runner live outside the sandbox, so tests see the same server; the
        // other testsupport helpers run inside it, with the app's classes.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
