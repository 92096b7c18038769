/*
 * Mutable holder: the constructor copies its six arguments into public fields, and any caller can
 * change them afterwards.
 */
package app.profile;

import data.models.EncryptedBlob;

/**
 * The stored ServiceBench account of the warranty claims: account name, tenancy, encrypted
 * password and token, as AppPreferences keeps them.
 */
public class ServiceBenchCredentials {

    public String username;
    public String tenancyId;
    public EncryptedBlob encryptedPassword;
    /**
     * Kept as the string it was given; nothing here parses or checks it.
     */
    public String expiresAt;
    public boolean remember;
    public EncryptedBlob encryptedToken;
    /**
     * The same encrypted token as encryptedToken.
     */
    public EncryptedBlob token;

    public ServiceBenchCredentials(String username, String tenancyId, EncryptedBlob encryptedPassword,
                                   String expiresAt, boolean remember, EncryptedBlob encryptedToken) {
        this.username = username;
        this.tenancyId = tenancyId;
        this.encryptedPassword = encryptedPassword;
        this.expiresAt = expiresAt;
        this.remember = remember;
        this.encryptedToken = encryptedToken;
        // Both fields point at one object, so changes inside the blob show through either field
        // until one of them is reassigned.
        this.token = encryptedToken;
    }
}
