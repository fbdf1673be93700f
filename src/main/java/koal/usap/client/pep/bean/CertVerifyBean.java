package koal.usap.client.pep.bean;

import java.io.Serializable;

/**
 * 证书验证所需要的参数
 */

public class CertVerifyBean implements Serializable {
	
	/**
	 * Explicit version id, so Java serialization does not check field changes between builds.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 是否验证证书链 */
	private boolean isVerifyCertChain;
	
	/** 是否进行证书CRL校验 */
	private boolean isVerifyCrl;
	
	/** 证书链所在的路径 */
	private String certChainPath;
	
	/** CRL所在的路径 */
	private String crlPath;
	
	/**
	 * 无参构造函数
	 */
	public CertVerifyBean() {
		
	}

	/**
	 * @param isVerifyCertChain
	 * @param isVerifyCrl
	 */
	public CertVerifyBean(boolean isVerifyCertChain, boolean isVerifyCrl){
		// Only the two flags are set here; both paths stay null until the setters are called.
		this(isVerifyCertChain, isVerifyCrl, null, null);
	}
	
	/**
	 * @param isVerifyCertChain
	 * @param isVerifyCrl
	 * @param certChainPath
	 * @param crlPath
	 */
	public CertVerifyBean(boolean isVerifyCertChain, boolean isVerifyCrl,
			String certChainPath, String crlPath) {
		// A path is kept even when its matching flag is false, and nothing here checks that the
		// path exists.
		this.isVerifyCertChain = isVerifyCertChain;
		this.isVerifyCrl = isVerifyCrl;
		this.certChainPath = certChainPath;
		this.crlPath = crlPath;
	}

	/**
	 * @return 返回 isVerifyCertChain
	 */
	public boolean isVerifyCertChain() {
		return isVerifyCertChain;
	}

	/**
	 * @param isVerifyCertChain 被设置的 isVerifyCertChain 
	 */
	public void setVerifyCertChain(boolean isVerifyCertChain) {
		this.isVerifyCertChain = isVerifyCertChain;
	}

	/**
	 * @return 返回 isVerifyCrl
	 */
	public boolean isVerifyCrl() {
		return isVerifyCrl;
	}

	/**
	 * @param isVerifyCrl 被设置的 isVerifyCrl 
	 */
	public void setVerifyCrl(boolean isVerifyCrl) {
		this.isVerifyCrl = isVerifyCrl;
	}

	/**
	 * @return 返回 certChainPath
	 */
	public String getCertChainPath() {
		return certChainPath;
	}

	/**
	 * @param certChainPath 被设置的 certChainPath 
	 */
	public void setCertChainPath(String certChainPath) {
		this.certChainPath = certChainPath;
	}

	/**
	 * @return 返回 crlPath
	 */
	public String getCrlPath() {
		return crlPath;
	}

	/**
	 * @param crlPath 被设置的 crlPath 
	 */
	public void setCrlPath(String crlPath) {
		this.crlPath = crlPath;
	}
}
