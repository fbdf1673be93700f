/*
 * Checked exception carrying an integer error code beside its message; the message-only,
 * no-argument and cause-only constructors leave the default 9999.
 */
package koal.usap.client.exception;

public class VerifyFalseException extends Exception
{
    private static final long serialVersionUID = 1L;

    private int errCode = 9999;

    public VerifyFalseException()
	{
		super();
	}

	public VerifyFalseException(int errCode, String errMes)
	{
		super(errMes);
		this.errCode = errCode;
	}

	public int getErrCode()
	{
		return errCode;
	}
	
	public VerifyFalseException(String errMes)
	{
	    this(9999, errMes);
	}
	
	/**
	 * Takes code and message from the enum constant, e.g. CERT_OUTDATE_ERROR gives code 210.
	 */
	public VerifyFalseException(CertExceptionType certEpType)
    {
        this(certEpType.getErrCode(), certEpType.getErrMes());
    }

	public VerifyFalseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public VerifyFalseException(Throwable cause)
	{
		super(cause);
	}

}
