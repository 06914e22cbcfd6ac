/*
 * Produces lowercase hex SHA-512 digests of strings and of streams.
 */
package ro.lorvinix.app.util;

import java.io.InputStream;
import java.security.MessageDigest;

import org.acra.ACRA;

public final class Sha512Hasher {

    /**
     * Hashes the UTF-8 bytes of prefix, then the stream read in 512-byte chunks. It returns null
     * if anything throws, after printing the stack trace. The caller keeps the stream and must
     * close it.
     */
    public static String hashStream(InputStream inputStream, String prefix) {
        String hashtext = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            messageDigest.update(prefix.getBytes("utf-8"));

            int read = 0;
            byte[] bytes = new byte[512];

            while ((read = inputStream.read(bytes)) > 0) {
                messageDigest.update(bytes, 0, read);
            }

            byte[] digest = messageDigest.digest();

            hashtext = toHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashtext;
    }

    public static String hash(String input) {
        String hashtext = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");

            // getBytes without a charset uses the platform default encoding. Errors go to ACRA and
            // the method returns null.
            messageDigest.update(input.getBytes());
            byte[] digest = messageDigest.digest();

            hashtext = toHex(digest);
        } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e);
        }

        return hashtext;
    }

    public static String toHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes "ff", and byte 10 becomes
            // "a", padded to "0a". A 64-byte SHA-512 digest gives 128 characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);

            while (hex.length() < 2) {
                hex = "0" + hex;
            }

            hexString.append(hex);
        }

        return hexString.toString();
    }
}
