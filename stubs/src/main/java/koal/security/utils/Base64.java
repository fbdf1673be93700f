/*
 * Stand-in for the vendor class koal.security.utils.Base64, which no registry serves: Base64 over
 * java.util.Base64.
 */
package koal.security.utils;

public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Line breaks and other characters outside the alphabet are skipped. */
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
