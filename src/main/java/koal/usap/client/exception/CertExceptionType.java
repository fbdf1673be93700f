/*
 * Fixed catalogue of certificate-check failures, each pairing a numeric code with a message;
 * VerifyFalseException copies both out of a constant, so the code read from a caught exception
 * tells which check failed.
 */
package koal.usap.client.exception;

public enum CertExceptionType
{
    CERT_ISNULL_ERROR(10, "证书为空"),
    CERT_PARSE_ERROR(20, "证书解析出错"),
    CERT_NOTFINDPARENTCA_ERROR(30, "上级CA未找到，证书链验证未通过"),
    CERT_PATH_ERROR(100, "证书链验证未通过"),
    CERT_OUTDATE_ERROR(210, "证书已过期"),
    CERT_UNENFORCED_ERROR(220, "证书尚未生效"),
    CERT_ABOLISH_ERROR(300, "证书已废除");
	
	CertExceptionType(int errCode, String errMes)
	{
	    this.errCode = errCode;
	    this.errMes = errMes;
	}

	private int errCode;
	private String errMes;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMes() {
        return errMes;
    }

    public void setErrMes(String errMes) {
        this.errMes = errMes;
    }
}
