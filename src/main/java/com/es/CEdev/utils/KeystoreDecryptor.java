/*
 * Decrypts AES-GCM data with a secret key held in the Android Keystore under the alias's toString
 * text. The constructor loads the keystore once. Each decrypt builds a new cipher, fetches the key
 * and checks the 128-bit tag with the caller's IV. That IV must be the one used when encrypting,
 * such as the iv that KeystoreEncryptor puts in its blob.
 */
package com.es.CEdev.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import app.domain.CryptoKeyStore;

public class KeystoreDecryptor {
    //region * Fields
    private KeyStore keyStore;
    private CryptoKeyStore alias;
    //endregion

    public KeystoreDecryptor(CryptoKeyStore alias) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        this.alias = alias;
        loadKeyStore();
    }

    /**
     * Returns null when no entry exists under the alias; the entry is read without a protection
     * parameter.
     */
    private SecretKey getSecretKey2() throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
        // Retrieve the secret key from the keyStore.
        SecretKey secretKey = null;
        //check to see if the alias exist
        if (keyStore.containsAlias(alias.toString())) {
            KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias.toString(), null);
            secretKey = entry.getSecretKey();
        }

        return secretKey;
    }

    private void loadKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore takes no stream or password, but it must be loaded before any
        // lookup.
        keyStore.load(null);
    }

    public String decrypt(byte[] encryptedMessage, byte[] iv) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        // Create a cipher object and initialize it for decryption.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // With a wrong IV or key, or altered ciphertext, the tag check in doFinal throws instead
        // of returning text.
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey2(), gcmParameterSpec);

        // Perform the decryption operation.
        byte[] decryptedBytes = cipher.doFinal(encryptedMessage);

        // Convert the decrypted message back into a string.
        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }
}
