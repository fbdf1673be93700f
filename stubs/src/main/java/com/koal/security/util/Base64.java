/*
 * Stand-in for the vendor class com.koal.security.util.Base64, which no registry serves: Base64
 * over java.util.Base64.
 */
package com.koal.security.util;

public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Line breaks and other characters outside the alphabet are skipped. */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
