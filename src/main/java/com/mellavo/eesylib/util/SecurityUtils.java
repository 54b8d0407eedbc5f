/*
 * Keeps one key in the Android Keystore under the alias "eesy", and offers one-way string hashing
 * plus Base64 helpers. generateKeyStoreKey must run before getSecretKey or getPrivateKeyEntry. On
 * API 23 and up it makes an AES key for CBC with PKCS7 padding, matching TRANSFORMATION; below
 * that it makes an RSA key pair, so only the accessor that matches the generating API level fits.
 * Each keystore call reopens the store through initKeyStore and rethrows checked errors as
 * RuntimeException. encrypt chains Base64, SHA-1 hex and MD5 hex, so its output is a one-way hash
 * of the input.
 */
package com.mellavo.eesylib.util;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public class SecurityUtils {

    private static final String TAG = "SecurityUtils";

    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";

    /**
     * Must match the block mode and padding of the API 23+ key whenever a Cipher is built for it.
     */
    public static  final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    private static final String SHA1_MODE = "SHA-1";

    private static final String MD5_MODE = "MD5";

    private static KeyStore initKeyStore(){
        try {

            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // AndroidKeyStore must be loaded before use, and it takes no stream or password, hence
            // null.
            keyStore.load(null);
            return keyStore;

        } catch ( KeyStoreException | CertificateException
                | IOException | NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean containsEncryptionKey(){
        try {
            KeyStore keyStore = initKeyStore();
            // Reports only that the alias exists, not whether it holds an AES key or an RSA pair.
            return keyStore.containsAlias("eesy");
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        }
    }

    public static void generateKeyStoreKey(Context context){
        try {

            // Generation is skipped when the alias already exists, so repeated calls keep the
            // first key.
            if (!containsEncryptionKey()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    KeyGenerator keyGenerator = KeyGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER);

                    keyGenerator.init(new KeyGenParameterSpec.Builder(
                            "eesy",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());

                    keyGenerator.generateKey();
                } else {


                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", KEYSTORE_PROVIDER);

                    // KeyPairGeneratorSpec needs a Context; only this branch uses the context
                    // parameter.
                    keyPairGenerator.initialize(new KeyPairGeneratorSpec.Builder(context)
                            .setAlias("eesy")
                            .setSubject(new X500Principal("CN=eesy"))
                            .build());

                    keyPairGenerator.generateKeyPair();

                }
            }

        } catch (NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    public static SecretKey getSecretKey(){
        KeyStore keyStore = initKeyStore();
        try {
            // Returns null when no entry exists. If the store was filled by the RSA branch, the
            // cast to SecretKey throws ClassCastException.
            return (SecretKey) keyStore.getKey("eesy", null);
        } catch (NoSuchAlgorithmException | UnrecoverableKeyException
                | KeyStoreException e) {
            throw new RuntimeException(e);
        }
    }

    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(){
        KeyStore keyStore = initKeyStore();
        try {
            // Returns null when the entry is absent; an AES entry fails the cast to
            // PrivateKeyEntry.
            return (KeyStore.PrivateKeyEntry) keyStore.getEntry("eesy", null);

        } catch (NoSuchAlgorithmException | UnrecoverableEntryException
                | KeyStoreException e) {
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(String input) {
        return beginEncryption(input);
    }

    private static String beginEncryption(String input) {
        // Bytes come from the platform default charset, and NO_WRAP keeps line breaks out of the
        // Base64. The same input therefore always hashes to the same 32-character hex string.
        String base64 = Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
        return encryptToMD5(encryptToSHA1(base64));
    }

    public static String encryptToMD5(String pass) {
        try {
            byte[] bytesOfMessage = pass.getBytes();

            MessageDigest md = MessageDigest.getInstance(MD5_MODE);
            byte[] thedigest = md.digest(bytesOfMessage);

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < thedigest.length; i++) {
                // OR-ing in 0x100 forces three hex digits, so substring(1,3) keeps any leading
                // zero: byte 0x0A becomes "10a" and then "0a".
                hexString.append(Integer.toHexString(0xFF & thedigest[i] | 0x100)
                        .substring(1, 3).toString());
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns null when MD5 is unavailable.
            DebugLog.w(TAG, e.getMessage());

            return null;
        }
    }


    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The byte is sign-extended before the shift, and the mask keeps only the high nibble:
            // byte 0xF0 gives 15.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // The loop body runs twice, high nibble first and then low, so 0x3F becomes "3f" and
            // each byte yields two lowercase characters.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    private static String encryptToSHA1(String text) {
        //SHA1 provider
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(SHA1_MODE);
        } catch (NoSuchAlgorithmException e) {
            DebugLog.w(TAG, e.getMessage());
        }

        //Update with text
        try {
            // In ISO-8859-1 each char maps to one byte, so text.length() equals the byte count;
            // the Base64 text passed in from beginEncryption is plain ASCII.
            md.update(text.getBytes("iso-8859-1"), 0, text.length());
        } catch (UnsupportedEncodingException e) {
            DebugLog.w(TAG, e.getMessage());
        }

        byte[] sha1hash = md.digest();


        return convertToHex(sha1hash);
    }

    public static String encryptToBase64(String input) {

        byte[] bytesEncoded = null;
        try {
            // UTF-8 bytes are encoded with NO_WRAP, and getDecryptedCredential reverses this.
            bytesEncoded = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.w(TAG, e.getMessage());
        }

        //Base64
        return Base64.encodeToString(bytesEncoded, Base64.NO_WRAP);
    }

    public static String getDecryptedCredential(String credential){

        // DEFAULT decoding tolerates line breaks. Malformed Base64 throws
        // IllegalArgumentException, which is not caught here.
        byte[] data = Base64.decode(credential, Base64.DEFAULT);

        String result = null;
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }
}
