package com.pelletix.us.QuittersCircle.Utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Column encryption for the personal fields of personTable (AES/CBC/PKCS5Padding, Base64 text).
 * The key is derived from both passwords, the IV from the second one, so the same plain text
 * always gives the same cipher text. PersonTable relies on that: it finds rows with
 * "janrainID = encrypt(id)".
 */
public class CipherUtil {

    private static final String TAG = CipherUtil.class.getSimpleName();
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private CipherUtil() {
    }

    /**
     * The stored key values are used as they are, as opaque key material: nothing is decoded
     * into plain text here. A missing value gives "".
     */
    public static String decode(String encodedKey) {
        return encodedKey != null ? encodedKey : "";
    }

    /**
     * Returns the Base64 cipher text of plainText, or null for a null input or a cipher failure.
     */
    public static String encrypt(String password1, String password2, String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, password1, password2);
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    /**
     * Reverses encrypt. Returns null for a null input, or for text that is not cipher text made
     * with the same passwords.
     */
    public static String decrypt(String password1, String password2, String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE, password1, password2);
            byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "decrypt failed", e);
            return null;
        }
    }

    private static Cipher createCipher(int mode, String password1, String password2) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // 256-bit key from both passwords; a 128-bit IV from the second one alone.
        byte[] key = digest.digest((decode(password1) + ":" + decode(password2)).getBytes(StandardCharsets.UTF_8));
        byte[] iv = Arrays.copyOf(digest.digest(decode(password2).getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
