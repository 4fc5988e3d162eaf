package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with AES-GCM under a named key. Each alias has its own random
 * key, made on first use and kept in the app's private preferences.
 */
public class Security {

    private static final String PREFS_NAME = "security_keys";
    /**
     * GCM's usual 12-byte nonce. decryptString takes exactly this many bytes from the front of the
     * data as the IV.
     */
    private static final int IV_LENGTH = 12;

    private static Security instance;
    private final SharedPreferences keyStore;

    private Security(Context context) {
        keyStore = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The application context is kept rather than the one passed in, so the singleton holds on to
     * no activity.
     */
    public static synchronized Security getInstance(Context context) {
        if (instance == null) {
            instance = new Security(context);
        }
        return instance;
    }

    private SecretKey getKey(String alias) throws GeneralSecurityException {
        String stored = keyStore.getString(alias, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        // The new key is saved before it is returned, so later calls with the same alias get this
        // same key. apply writes it in the background.
        keyStore.edit().putString(alias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
        return key;
    }

    /**
     * The plain text encrypted under the alias's key, as Base64 of the IV followed by the cipher
     * text; null if encryption fails.
     */
    public String encryptString(String alias, String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV for every message, since GCM must never use the same IV twice
            // under one key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit authentication tag is appended to the cipher text by doFinal.
            cipher.init(Cipher.ENCRYPT_MODE, getKey(alias), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            // The layout is IV, then cipher text, then tag. For example, 5 bytes of text give 12 +
            // 5 + 16 = 33 bytes, which is 44 Base64 characters.
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses encryptString; null if the text can't be decrypted with the alias's key.
     */
    public String decryptString(String alias, String encryptedText) {
        try {
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Input shorter than 12 bytes, a wrong key or altered data all throw here or in
            // doFinal, and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, getKey(alias), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
