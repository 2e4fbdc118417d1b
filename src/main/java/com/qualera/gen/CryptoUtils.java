/*
 * Decrypts Base64 text with DES in ECB mode and PKCS5 padding, using either the shared defaultKey
 * or a caller's key. It also hashes strings to lowercase hex SHA-1, directly or after scrambling
 * them with their own character codes.
 */
package com.qualera.gen;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtils {
    /**
     * Read at call time by decryptWithDefaultKey, so reassigning it changes later decryptions.
     */
    public static String defaultKey = "CHANGEME";

    public static String decryptWithDefaultKey(String encrypted) throws Exception {
        return decryptDes(encrypted, defaultKey, defaultKey);
    }

    public static String decryptWithKey(String encrypted, String key) throws Exception {
        return decryptDes(encrypted, key, key);
    }

    public static String decryptDes(String encrypted, String key, String ivText)
            throws Exception {
        try {
            // Get our secret key
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
            // DESKeySpec takes the first 8 bytes of the key's UTF-8 form and rejects shorter keys
            // with an exception.
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            IvParameterSpec iv = new IvParameterSpec(ivText.getBytes());

            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // Wrong key or corrupted data usually fails the padding check here.
            byte[] data = cipher.doFinal(Base64.decode(encrypted,Base64.DEFAULT));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception carrying the original as its cause.
            throw new Exception(e);
        }
    }

    // interleaves the character codes around the input before hashing
    public static String scrambleAndHash(String val){
        // Even-indexed codes are prepended and odd ones appended: "abc" (97, 98, 99) becomes
        // "97abc", then "97abc98", then "9997abc98", which is hashed.
        int len = val.length();
        String newVal = val;

        for (int i = 0; i < len; i++) {
            char character = val.charAt(i);
            if(i%2==1){
                newVal = newVal + (int)character;
            }else{
                newVal = (int)character + newVal;
            }
        }
        return sha1Hex(newVal);
    }

    /**
     * Gives 40 lowercase hex digits of the SHA-1 of the string's default-charset bytes, or null
     * when SHA-1 is unavailable; masking with 0xff keeps each byte unsigned so it prints as two
     * digits.
     */
    public static String sha1Hex(String clearString) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(clearString.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                buffer.append(String.format("%02X", bytes[i] & 0xff));
            }
            return buffer.toString().toLowerCase();
        } catch (NoSuchAlgorithmException ignored) {
            return null;
        }
    }
}
