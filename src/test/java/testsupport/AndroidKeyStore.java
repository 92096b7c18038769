/*
 * Provides an in-memory "AndroidKeyStore" JCA provider for tests: a KeyStoreSpi and RSA and AES
 * generators that all share one static alias map. A generator given an Android key spec reads its
 * alias and key size by reflection, has a JDK provider make the key, and files it under that
 * alias. Store then serves that entry as a private key, a certificate or a secret-key entry.
 * install() must run before the app asks for the provider by name, and save/load carry the map
 * between JVM runs through Java serialization.
 */
package testsupport;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * The device's "AndroidKeyStore" for tests: Robolectric has none, so the Auth0 credentials manager
 * and the app's Keystore encryptors could not store anything. Keys are made by the JDK and kept in
 * memory, per alias, for the test JVM; the spec's alias and key size are read from the Android
 * KeyGenParameterSpec / KeyPairGeneratorSpec handed to the generators.
 */
public final class AndroidKeyStore extends Provider {

    /**
     * Maps an alias to a KeyPair for RSA or a SecretKey for AES. Being static, it is shared by
     * every Store and generator instance the JCA creates and lasts for the JVM. A
     * ConcurrentHashMap takes no null key or value, which is why the generators store nothing when
     * no alias was found.
     */
    private static final Map<String, Object> KEYS = new ConcurrentHashMap<>();

    /**
     * Each service entry maps a type and algorithm to a class name, and the JCA instantiates that
     * class by reflection on each getInstance. The nested classes must therefore stay public with
     * no-arg constructors.
     */
    private AndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore for tests");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the provider once per JVM. */
    public static synchronized void install() {
        // Checked by name so a second install() adds nothing. addProvider appends at the lowest
        // priority, so getInstance calls that name no provider keep getting the JDK's RSA and AES.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStore());
        }
    }

    /** Keeps the keys in a file, as a phone keeps its keystore from one run of the app to the next. */
    public static synchronized void save(java.io.File file) {
        // A HashMap snapshot is serialized, so every stored key and KeyPair must be Serializable.
        // I/O failures surface unchecked so callers need no throws clause.
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(file))) {
            out.writeObject(new java.util.HashMap<>(KEYS));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts back the keys saved by {@link #save}. */
    @SuppressWarnings("unchecked")
    public static synchronized void load(java.io.File file) {
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(file))) {
            // Merges rather than replaces: aliases in the file overwrite the same aliases in
            // memory, and all others are kept.
            KEYS.putAll((Map<String, Object>) in.readObject());
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls a public no-arg getter by name, so specs of either Android class work without
     * compile-time links to them. A missing method or a failing call gives null.
     */
    private static Object spec(AlgorithmParameterSpec spec, String getter) {
        try {
            return spec.getClass().getMethod(getter).invoke(spec);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static String alias(AlgorithmParameterSpec spec) {
        // Prefers getKeystoreAlias and falls back to getAlias. When neither exists or both give
        // null, the result is null and the generated key is not stored.
        Object alias = spec(spec, "getKeystoreAlias");
        return alias != null ? (String) alias : (String) spec(spec, "getAlias");
    }

    private static int keySize(AlgorithmParameterSpec spec, int fallback) {
        Object size = spec(spec, "getKeySize");
        // Only a positive Integer counts. A spec reporting -1 for an unset size, or one without
        // getKeySize, gives the fallback: keySize(spec, 2048) is then 2048, while a spec saying
        // 3072 gives 3072.
        return size instanceof Integer && (Integer) size > 0 ? (Integer) size : fallback;
    }

    /** Stands for the self-signed certificate of a key pair: it carries the public key. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        /**
         * getEncoded gives the public key's own encoding, not certificate bytes.
         */
        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String sigProvider) { }
        @Override public String toString() { return "KeyCertificate " + key.getAlgorithm(); }
        @Override public PublicKey getPublicKey() { return key; }
    }

    /**
     * Every instance reads and writes the static map, so a KeyStore obtained anywhere in the JVM
     * sees keys generated through this provider. engineLoad and engineStore do nothing, so
     * load(null) succeeds and the content never depends on streams.
     */
    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object entry = KEYS.get(alias);
            // The password is ignored. A pair yields its private half, a secret key is returned as
            // it is, and an unknown alias gives null.
            return entry instanceof KeyPair ? ((KeyPair) entry).getPrivate() : (Key) entry;
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            // A one-element chain holding the pair's public key, or null for secret keys and
            // unknown aliases.
            return c == null ? null : new Certificate[]{c};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Object entry = KEYS.get(alias);
            return entry instanceof KeyPair ? new KeyCertificate(((KeyPair) entry).getPublic()) : null;
        }
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // A private key is stored as a pair rebuilt with the first certificate's public key,
            // so chain must hold at least one certificate. Any other key is stored as it is.
            KEYS.put(alias, key instanceof PrivateKey ? new KeyPair(chain[0].getPublicKey(), (PrivateKey) key) : key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        /**
         * Every entry holds a key, so any known alias is a key entry and none is a certificate
         * entry.
         */
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        /** Like the device's: a secret key is read without a password (getEntry(alias, null)). */
        @Override public java.security.KeyStore.Entry engineGetEntry(String alias, java.security.KeyStore.ProtectionParameter protection)
                throws java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.UnrecoverableEntryException {
            Object entry = KEYS.get(alias);
            // Secret keys become a SecretKeyEntry whatever protection is passed. Pairs and unknown
            // aliases fall to KeyStoreSpi's default handling.
            return entry instanceof SecretKey ? new java.security.KeyStore.SecretKeyEntry((SecretKey) entry) : super.engineGetEntry(alias, protection);
        }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    /**
     * Each getInstance makes a new instance, so alias and size belong to one generator. Without a
     * spec it makes 2048-bit pairs that are returned but never stored.
     */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int size = 2048;

        @Override public void initialize(int keysize, SecureRandom random) { size = keysize; }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            alias = alias(params);
            size = keySize(params, size);
        }
        @Override public KeyPair generateKeyPair() {
            try {
                // The key comes from SunRsaSign, named explicitly so this provider's own RSA entry
                // is never chosen.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(size);
                KeyPair pair = rsa.generateKeyPair();
                if (alias != null) KEYS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                // Any failure, such as an unsupported size, surfaces unchecked because
                // generateKeyPair declares no checked exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Works like RsaGenerator but for AES keys from SunJCE: 256 bits unless the spec or
     * engineInit(int) says otherwise.
     */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int size = 256;

        /**
         * Initializing with only a random source leaves alias and size as they are.
         */
        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            alias = alias(params);
            size = keySize(params, size);
        }
        @Override protected void engineInit(int keysize, SecureRandom random) { size = keysize; }
        @Override protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                aes.init(size);
                SecretKey key = aes.generateKey();
                if (alias != null) KEYS.put(alias, key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
