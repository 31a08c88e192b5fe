/*
 * Static helpers shared across the SDK. They cover logging gated by TGSDK's debugEnv or enableLog
 * flags, a seconds timestamp, hex MD5 and SHA1 digests, AES encryption, map-to-JSON conversion and
 * dp-to-pixel conversion. The cache helpers all resolve paths through localCachePath, which builds
 * a TGSDKCache folder under TGSDK's cacheDir and creates it on demand, so read and write need no
 * separate setup. cleanTGSDKCache empties the folder's top-level files once their total reaches a
 * limit taken from the SDK config. encrypt and decrypt share one key and IV held in static fields.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class of some frequently used utilities in TGSDK.
 */
public class TGSDKUtil {
    public static void debug(String message) {
        // Debug output appears only when either flag is on, while warning always logs.
        if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
            Log.d("TGSDK", message);
        }
    }

    public static void warning(String message) {
        String warningMessage = "\n********  TGSDK Warning!!!  ********\n**  " + message + "\n************************************\n";
        Log.w("TGSDK", warningMessage);
    }

    /**
     * getTimeInMillis counts from the epoch whatever the zone; the integer division truncates, so
     * 12,345 ms becomes 12 s.
     */
    public static long getNowTimestamp() {
        TimeZone gmtZone = TimeZone.getTimeZone("GMT"); //设置 GMT
        Calendar calendar = Calendar.getInstance(gmtZone);
        long current = calendar.getTimeInMillis(); //当前的毫秒数
        return current / 1000;
    }

    /**
     * Gives 32 lowercase hex characters, so a url of any length maps to a fixed-size name.
     */
    public static String hashURL(String url) {
        return MD5(url);
    }

    /**
     * A null or empty subPath gives the root folder; mkdirs also creates missing parents, and the
     * path is returned in every case.
     */
    public static String localCachePath(String subPath) {
        File cacheFilePath;
        if (null != subPath && subPath.length() > 0) {
            cacheFilePath = new File(TGSDK.getInstance().cacheDir + "/TGSDKCache/" + subPath);
        } else {
            cacheFilePath = new File(TGSDK.getInstance().cacheDir + "/TGSDKCache");
        }
        if (!cacheFilePath.exists()) {
            cacheFilePath.mkdirs();
        }
        return cacheFilePath.getAbsolutePath();
    }

    public static String localCachePath() {
        return localCachePath(null);
    }

    /**
     * Only regular files directly inside the folder are counted and deleted; files inside
     * subfolders are neither.
     */
    public static void cleanTGSDKCache() {
        File cacheFilePath = new File(localCachePath());
        if (!cacheFilePath.exists()) {
            return;
        }
        long totalCacheSize = 0;
        File[] subFiles = cacheFilePath.listFiles();
        if (null != subFiles && subFiles.length > 0) {
            for (File subFile : subFiles) {
                if (subFile.isFile()) {
                    totalCacheSize += subFile.length();
                }
            }
        }
        debug("TGSDK Cache Size : " + String.valueOf(totalCacheSize / 1024) + " KB");
        // The default is 20 MB = 20,971,520 bytes; the config value is read as bytes, so
        // "10485760" sets 10 MB, and a non-numeric value falls back to the default.
        long cacheLimit = 20 * 1024 * 1024;
        String configLimit = TGSDK.getSDKConfig("CacheSizeLimit");
        if (null != configLimit && configLimit.length() > 0) {
            try {
                cacheLimit = Long.parseLong(configLimit);
            } catch (NumberFormatException e) {
                cacheLimit = 20 * 1024 * 1024;
            }
        }
        if (totalCacheSize >= cacheLimit) {
            // A directory can only be deleted once its files are gone
            if (null != subFiles) {
                for (File subFile : subFiles) {
                    if (subFile.isFile()) {
                        subFile.delete();
                    }
                }
            }
            // The delete fails while subfolders remain, and the folder then stays as it is;
            // localCachePath recreates the root when it is gone, so later writes find it.
            cacheFilePath.delete();
            localCachePath();
        }
    }

    private final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Each byte becomes two characters, high nibble first; & 0xf drops sign extension, so byte -1
     * gives (-1 >> 4) & 0xf = 15 and then 15, which is "ff".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length << 1);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]);
            sb.append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }

    /**
     * Returns null only when the MD5 algorithm is unavailable; a null text is not caught.
     */
    public static String MD5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes());
            return bytesToHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives 40 hex characters, or null when the algorithm is unavailable.
     */
    public static String SHA1(String text) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.update(text.getBytes());
            return bytesToHex(sha1.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both are filled on the first encrypt or decrypt call, from that call's publicKey, and every
     * later call reuses them whatever publicKey it is given.
     */
    private static String cachedAesKey = "";
    private static String cachedAesIv = "";
    private static char[] keySalt = "YOUR_KEY_SALT".toCharArray();
    public static String encrypt(String text, String publicKey) {
        Cipher cipher;
        if (TextUtils.isEmpty(cachedAesKey) || TextUtils.isEmpty(cachedAesIv)) {
            // The hex characters themselves, not the raw digest bytes, become the key and IV
            // bytes, so each of the 16 bytes is one of the 16 hex digits.
            String aesHash = TGSDKUtil.MD5(publicKey + String.valueOf(keySalt));
            cachedAesKey = aesHash.substring(0, 16);  //128bit key
            cachedAesIv = aesHash.substring(16, 32);  //128bit iv
        }
        try {
            // CFB8 without padding keeps the ciphertext the same length as the input, so 5 bytes
            // give 5 bytes and then 8 Base64 characters; Base64.DEFAULT adds line breaks,
            // including a trailing newline.
            cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            final SecretKeySpec key = new SecretKeySpec(cachedAesKey.getBytes(), "AES");
            final IvParameterSpec iv = new IvParameterSpec(cachedAesIv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encryptedBytes = cipher.doFinal(text.getBytes());
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Failure and empty input both yield "", so callers cannot tell them apart.
        return "";
    }

    public static String decrypt(String encryptedText, String publicKey) {
        Cipher cipher;
        if (TextUtils.isEmpty(cachedAesKey) || TextUtils.isEmpty(cachedAesIv)) {
            String aesHash = TGSDKUtil.MD5(publicKey + String.valueOf(keySalt));
            cachedAesKey = aesHash.substring(0, 16);  //128bit key
            cachedAesIv = aesHash.substring(16, 32);  //128bit iv
        }
        try {
            cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            final SecretKeySpec key = new SecretKeySpec(cachedAesKey.getBytes(), "AES");
            final IvParameterSpec iv = new IvParameterSpec(cachedAesIv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // Base64.decode accepts the line breaks that encrypt's DEFAULT output contains.
            byte[] rawData = Base64.decode(encryptedText, Base64.DEFAULT);
            byte[] decryptedTextBytes = cipher.doFinal(rawData);
            return new String(decryptedTextBytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IllegalArgumentException e) {     //IllegalArgumentException: For BASE64, non-real Base64 input
            e.printStackTrace();
        }
        return "";
    }

    public static String mapToJson(Map jsonMap) {
        JSONObject jsonObject = new JSONObject();

        Iterator it = jsonMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            try {
                // Keys go through String.valueOf, so a null key becomes "null"; an entry that put
                // rejects with JSONException is dropped silently.
                jsonObject.put(String.valueOf(entry.getKey()), entry.getValue());
            } catch (JSONException e) {
            }
        }
        return jsonObject.toString();
    }

    public static void postCatchedExceptionToBugly(Throwable error) {
    }

    public static void writeToTGCache(String cacheFilename, String content) {
        OutputStream outputStream = null;
        try {
            String cachePath = TGSDKUtil.localCachePath();
            File cacheFile = new File(cachePath, cacheFilename);
            // FileOutputStream truncates an existing file, so each write replaces the whole
            // content; failures are only printed.
            cacheFile.createNewFile();
            outputStream = new FileOutputStream(cacheFile);
            outputStream.write(content.getBytes());
            outputStream.flush();
            debug("Write to " + cacheFile.getAbsolutePath());
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String  readFromTGCache(String cacheFilename) {
        String content = null;
        BufferedReader reader = null;
        try {
            String cachePath = TGSDKUtil.localCachePath();
            File cacheFile = new File(cachePath, cacheFilename);
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            reader = new BufferedReader(new FileReader(cacheFile));
            while ((line = reader.readLine()) != null) {
                // Every line gets "\n" appended, so a file without a trailing newline gains one.
                // The method returns null when the file is missing or unreadable, and "" for an
                // empty file.
                stringBuilder.append(line).append("\n");
            }
            content = stringBuilder.toString();
            debug("Read from " + cacheFile.getAbsolutePath());
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    public static int dp2px(Context context, float dpVal) {
        // applyDimension multiplies by the display density, and the cast truncates, so 31dp at
        // density 1.5 gives 46.5 and then 46.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }
}
