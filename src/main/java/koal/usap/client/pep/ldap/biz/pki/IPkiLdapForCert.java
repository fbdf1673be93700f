package koal.usap.client.pep.ldap.biz.pki;

import java.security.cert.X509Certificate;

/**
 * Checks a certificate against the PKI directories: chain, validity and CRL.
 */
public interface IPkiLdapForCert {

	/**
	 * 校验证书（DER或PEM/Base64字节），不通过时抛出VerifyFalseException
	 */
	void verifyCert(byte[] certBytes) throws Exception;

	/**
	 * 校验证书，不通过时抛出VerifyFalseException
	 */
	void verifyCert(X509Certificate cert) throws Exception;

	/**
	 * 从PKI目录重新下载全部CRL到crlPath
	 */
	void resetCrl() throws Exception;
}
