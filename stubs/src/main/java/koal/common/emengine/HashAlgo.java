/*
 * Stand-in for the vendor enum koal.common.emengine.HashAlgo, which no registry serves.
 */
package koal.common.emengine;

public enum HashAlgo {
	MD5, SHA1, SHA256, SHA384, SHA512, SM3
}
