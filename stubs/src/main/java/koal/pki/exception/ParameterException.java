/*
 * Stand-in for the vendor class koal.pki.exception.ParameterException, which no registry serves.
 */
package koal.pki.exception;

public class ParameterException extends Exception {

	private static final long serialVersionUID = 1L;
}
