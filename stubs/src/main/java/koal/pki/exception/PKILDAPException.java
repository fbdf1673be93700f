/*
 * Stand-in for the vendor class koal.pki.exception.PKILDAPException, which no registry serves.
 */
package koal.pki.exception;

public class PKILDAPException extends Exception {

	private static final long serialVersionUID = 1L;
}
