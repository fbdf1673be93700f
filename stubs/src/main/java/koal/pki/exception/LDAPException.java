/*
 * Stand-in for the vendor class koal.pki.exception.LDAPException, which no registry serves.
 */
package koal.pki.exception;

public class LDAPException extends Exception {

	private static final long serialVersionUID = 1L;

	public LDAPException(String message) {
		super(message);
	}
}
