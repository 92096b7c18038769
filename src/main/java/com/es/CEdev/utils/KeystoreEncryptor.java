/*
 * Encrypts strings with an AES-GCM key held in the Android Keystore, creating the key under the
 * alias's toString text on first use. The constructor gets the key and initializes one cipher for
 * encryption, saving the IV the keystore generates. encrypt runs that cipher and packs the
 * ciphertext, the IV and a Base64 copy of the ciphertext into an EncryptedBlob. KeystoreDecryptor
 * needs the same alias and that IV.
 */
package com.es.CEdev.utils;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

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
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import data.models.EncryptedBlob;
import app.domain.CryptoKeyStore;

public class KeystoreEncryptor {
    //region * Fields
    private Cipher cipher;
    private byte[] iv;
    //endregion

    @RequiresApi(api = Build.VERSION_CODES.M)
    public KeystoreEncryptor(CryptoKeyStore keyAlias) {
        try {
            this.cipher = Cipher.getInstance("AES/GCM/NoPadding");

            // No IV is passed, so the provider picks one, which is read back below.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(keyAlias.toString()));
            //assign the iv to local
            this.iv = cipher.getIV();

        } catch (NoSuchAlgorithmException |
                 NoSuchPaddingException |
                 InvalidKeyException |
                 NoSuchProviderException |
                 InvalidAlgorithmParameterException |
                 CertificateException |
                 IOException e) {
            // On any listed failure the stack trace is printed and construction still completes,
            // leaving cipher and iv null.
            e.printStackTrace();
        }
    }

    @RequiresApi(api = 23)
    @NonNull
    private SecretKey getOrCreateKey(String alias) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, CertificateException {
        SecretKey secretKey = null;
        try {
            // Retrieve the keystore to hold the keys.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Check for the existence of our key & create it if it doesn't exist.
            if (!keyStore.containsAlias(alias)) {
                // Create the key if necessary
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The key is limited to GCM without padding, matching the cipher
                    // transformation, and may both encrypt and decrypt.
                    keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build());
                }
                secretKey = keyGenerator.generateKey();
            } else {
                // Get the reference to the key
                secretKey = ((KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null)).getSecretKey();
            }
        } catch (KeyStoreException | UnrecoverableEntryException e) {
            // A keystore lookup failure is printed and null is returned.
            e.printStackTrace();
        }
        return secretKey;
    }

    public EncryptedBlob encrypt(String unencryptedMessage) throws IOException, BadPaddingException, IllegalBlockSizeException {
        EncryptedBlob blob = new EncryptedBlob();
        // The text is encoded as UTF-8, the charset KeystoreDecryptor decodes with. GCM output
        // carries the authentication tag after the encrypted bytes.
        byte[] encryptedMessage = cipher.doFinal(unencryptedMessage.getBytes(StandardCharsets.UTF_8));
        // This Base64 text of the ciphertext, on one line, is what blob.keyAlias receives, not the
        // alias name.
        String keyAlias = Base64.encodeToString(encryptedMessage, Base64.NO_WRAP);

        // Assign the encrypted message result to the blob
        blob.ciphertext = encryptedMessage;
        blob.iv = this.iv;
        blob.keyAlias = keyAlias;

        return blob;
    }
}
