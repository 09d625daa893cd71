/*
 * Converts between bytes, strings and upper-case hex text, and encrypts and decrypts with AES
 * under a 128-bit key derived from a seed string. encryptString derives the key, encrypts the
 * message bytes and hex-encodes the result. decryptString hex-decodes its input, derives the key
 * from the same string and decrypts, so both sides must pass the same key string. String to byte
 * conversions use the platform default charset.
 */
package app.transliteration;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static final String HEX_CHARS = "0123456789ABCDEF";

    public static void appendHexByte(StringBuffer sb, byte b) {
        // The shift sign-extends a negative byte, but the 0xf mask keeps only one nibble; for
        // example, b = -1 gives -1 >> 4 = -1, masked to 15, so the output is "FF".
        sb.append(HEX_CHARS.charAt((b >> 4) & 0xf))
                .append(HEX_CHARS.charAt(b & 0xf));
    }


    public static String bytesToHex(byte[] buf) {
        if (buf == null) {
            // A null array yields the empty string instead of an exception.
            return "";
        } else {
            StringBuffer result = new StringBuffer(2 * buf.length);
            for (byte aBuf : buf) {
                appendHexByte(result, aBuf);
            }
            return result.toString();
        }
    }

    public static byte[] hexToBytes(String hex) {
        // Each pair of characters becomes one byte, and an odd-length string drops its last
        // character. Example: "4AFF" gives 0x4A = 74, then 255, which byteValue narrows to -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int x = 0; x < bytes.length; x++) {
            String byteString = hex.substring(x * 2, (x * 2) + 2);
            Integer valuex = Integer.valueOf(byteString, 16);
            bytes[x] = valuex.byteValue();
        }
        return bytes;
    }

    public static String stringToHex(String message) {
        byte[] byteMessage = message.getBytes();
        return bytesToHex(byteMessage);
    }

    public static String hexToString(String hexString) {
        byte[] bytes = hexToBytes(hexString);
        return new String(bytes);
    }

    public static byte[] deriveKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(seed);
        // The seeded SecureRandom is the randomness source that the generator uses for the 128-bit
        // key.
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    public static byte[] encryptBytes(byte[] keyBytes, byte[]
            dataToEncrypt) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(dataToEncrypt);
        return encrypted;
    }

    public static String encryptString(String key, String dataToEncrypt) throws Exception {
        // key.getBytes() is only the seed; deriveKey turns it into the 16 raw AES key bytes that
        // encryptBytes uses.
        byte[] output = encryptBytes(deriveKey(key.getBytes()),dataToEncrypt.getBytes());
        String message = bytesToHex(output);
        return message;
    }

    public static byte[] decryptBytes(byte[] keyBytes, byte[]
            dataToDecrypt) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(dataToDecrypt);
        return decrypted;
    }

    public static String decryptString(String key, String encryptedHexString) throws Exception {
        byte[] output = hexToBytes(encryptedHexString);
        String message = new String(decryptBytes(deriveKey(key.getBytes()), output));
        return message;
    }

    /**
     * Both normalize methods return their argument unchanged.
     */
    public static String normalizeKey(String key)
    {
        return key;
    }
    public static String normalizeText(String text)
    {
        return text;
    }
}
