/*
 * Holds a key alias together with iv and ciphertext byte arrays.
 */
package data.models;

public class EncryptedBlob {
    public String keyAlias;
    public byte[] iv;
    public byte[] ciphertext;
}
