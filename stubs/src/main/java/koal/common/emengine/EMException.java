/*
 * Stand-in for the vendor class koal.common.emengine.EMException, which no registry serves.
 */
package koal.common.emengine;

public class EMException extends Exception {

	private static final long serialVersionUID = 1L;

	public EMException(String message) {
		super(message);
	}
}
