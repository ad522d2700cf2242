package tw.org.miroria.android.PictureBookdrm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for the names of downloaded files: the MD5 of the URL names the file, and subNencCase
 * ends it.
 */
public class DCSTools {

	/** Ending of every downloaded file's name. */
	public static final String subNencCase = ".nenc";

	/** MD5 of data as 32 lower-case hex digits. */
	public static String getMD5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
