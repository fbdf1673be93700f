/*
 * Stand-in for the vendor class koal.common.file.PEMFormat, which no registry serves.
 */
package koal.common.file;

public class PEMFormat {

	/**
	 * The Base64 body of a PEM certificate: the BEGIN and END lines and all white space dropped.
	 * Text without them is taken as the body already.
	 */
	public static String certPEM2BER(String pem) {
		return pem.replaceAll("-----(BEGIN|END)[^-]*-----", "").replaceAll("\\s", "");
	}
}
