// Stand-in for the ad server, which can't be had. This part does the body encryption: the same
// scheme the SDK's util class uses to encrypt and decrypt, keyed by the app id from the request header.
package example.adserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CFB8/NoPadding with key = the first 16 hex characters of MD5(appId + salt) and iv = the next
 * 16, both used as ASCII bytes. Bodies travel as Base64 in Android's DEFAULT form: 76-character
 * lines ended by '\n', with a trailing '\n'. Input is read with the MIME decoder, which skips
 * line breaks and any other non-alphabet characters.
 */
final class ServerCrypto {

    /** The salt the SDK build uses; -Dadserver.salt=... overrides it. */
    static final String SALT = System.getProperty("adserver.salt", "YOUR_KEY_SALT");

    private ServerCrypto() {
    }

    static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String appId) throws GeneralSecurityException {
        String hash = md5Hex(appId + SALT);
        SecretKeySpec key = new SecretKeySpec(hash.substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES");
        IvParameterSpec iv = new IvParameterSpec(hash.substring(16, 32).getBytes(StandardCharsets.US_ASCII));
        Cipher c = Cipher.getInstance("AES/CFB8/NoPadding");
        c.init(mode, key, iv);
        return c;
    }

    /** Encrypts UTF-8 text and returns Base64 in Android's DEFAULT layout. */
    static String encrypt(String text, String appId) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, appId).doFinal(text.getBytes(StandardCharsets.UTF_8));
            if (out.length == 0) {
                return "";
            }
            String b64 = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(out);
            return b64 + "\n";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a Base64 body to UTF-8 text. Throws IllegalArgumentException on bad Base64. */
    static String decrypt(String base64, String appId) {
        try {
            byte[] raw = Base64.getMimeDecoder().decode(base64.trim());
            byte[] plain = cipher(Cipher.DECRYPT_MODE, appId).doFinal(raw);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
