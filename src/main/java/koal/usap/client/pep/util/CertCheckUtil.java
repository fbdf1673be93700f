/*
 * Checks a certificate against its issuer: signature, validity window and, in one variant, a
 * Base64 CRL. The int variant maps the first failed check to a negative code, and the boolean
 * variant throws instead. Both run the checks in the same order: issuer signature first, then
 * expiry, then not-yet-valid. Only the int variant consults the CRL, between the expiry and
 * not-yet-valid checks. Dates are compared with the current clock, so results for a fixed
 * certificate change over time.
 */
package koal.usap.client.pep.util;

import com.koal.security.asn1.ObjectIdentifier;
import com.koal.security.pki.x509.Certificate;
import com.koal.security.pki.x509.CertificateList;
import com.koal.security.pki.x509.RevokedCertificate;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import koal.common.emengine.EMException;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.util.EngineHelper;
import koal.security.gb.SM2Engine;
import koal.security.utils.Base64;
import koal.usap.client.exception.CertExceptionType;
import koal.usap.client.exception.VerifyFalseException;

/**
 * 对证书和证书链的验证
 */
public class CertCheckUtil {
	/**
	 * 验证证书以及证书链
	 * 
	 * @param cert
	 *            待验证的证书
	 * @param issuerCert
	 *            待验证证书的签发者证书
	 * @param base64Crl
	 *            证书撤销列表
	 * @return 验证结果： 1 ：合法证书
	 * 
	 *         -1：证书链验证失败
	 * 
	 *         -2：证书过期
	 * 
	 *         -3：证书已被吊销
	 * 
	 *         -5：证书未生效
	 */
	public static int validateCert(Certificate cert, Certificate issuerCert,
			String base64Crl) throws Exception {
		// The checks run in order and stop at the first failure. A certificate that is both
		// expired and revoked gives -2, not -3, and a revoked one that is not yet valid gives -3.
		if (!verifyByFather(cert, issuerCert)) {
			return -1;
		}
		if (!verifyValidTo(cert)) {
			return -2;
		}
		if (isCertRevoked(base64Crl, cert)) {
			return -3;
		}
		if (!verifyValidFrom(cert)) {
			return -5;
		}
		return 1;
	}

	/**
	 * 验证证书以及证书链
	 * 
	 * @param cert
	 *            待验证证书
	 * @param issuerCert
	 *            签发者证书
	 * @return
	 */
	public static boolean validateCert(Certificate cert, Certificate issuerCert)
			throws Exception {
		// Unlike the int variant, this one never looks at a CRL. A failure is signalled only by
		// the exception, so false is never returned.
		if (!verifyByFather(cert, issuerCert)) {
			throw new VerifyFalseException(CertExceptionType.CERT_PATH_ERROR);
		}
		if (!verifyValidTo(cert)) {
			throw new VerifyFalseException(CertExceptionType.CERT_OUTDATE_ERROR);
		}
		if (!verifyValidFrom(cert)) {
			throw new VerifyFalseException(
					CertExceptionType.CERT_UNENFORCED_ERROR);
		}
		return true;
	}

	/**
	 * 验证证书链
	 * 
	 * @param cert
	 *            待验证证书
	 * @param issuer
	 *            签发者证书
	 * @return true，验证成功，false，验证失败
	 * @throws Exception
	 */
	public static boolean verifyByFather(Certificate cert, Certificate issuer)
			throws Exception {
		byte[] data = cert.getToBeSigned().getEncoded();
		byte[] sigBytes = (byte[]) cert.getSignature().getValue();
		ObjectIdentifier signIden = cert.getToBeSignedSignature().getAlgorithm();
		PublicKey issuerPubKey = issuer.getPublicKey();
		// The signature algorithm OID is mapped to an alias and then to a digest. The digest
		// choice matters only for RSA keys.
		String sigAlgName = EngineHelper.getSigAlgoAliasByOid(signIden);

		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
		// Any key that is not an RSA key is handed to SM2 verification, whatever the certificate's
		// algorithm OID says.
		if (issuerPubKey instanceof RSAPublicKey) {
			switch (hashAlgo) {
			case SHA1:
				return EngineHelper.sha1RSAVerify(issuerPubKey, data, sigBytes);
			case SHA256:
				return EngineHelper.sha256RSAVerify(issuerPubKey, data, sigBytes);
			default:
				throw new EMException("不支持使用RSA私钥进行SHA1和SHA256之外的签名算法");
			}
		} else {
			SM2Engine sm2Engine = new SM2Engine();
			return sm2Engine.verify(issuerPubKey, data, sigBytes);
		}
	}

	/**
	 * 验证证书是否在有效期内
	 * 
	 * @param cert
	 *            待验证证书
	 * @return true，在有效期内，false，不在有效期
	 */
	public static boolean verifyValidFrom(Certificate cert) {
		Date fromDate = cert.getValidFromValue();
		Date time = new Date();
		// The comparison is strict: a notBefore equal to the current millisecond counts as not yet
		// valid.
		if (fromDate.before(time)) {
			return true;
		}
		return false;
	}

	/**
	 * 验证证书是否在有效期内
	 * 
	 * @param cert
	 * @return
	 */
	public static boolean verifyValidTo(Certificate cert) {
		// 得到证书的到期时间
		Date toDate = cert.getValidToValue();
		Date time = new Date();

		// The comparison is strict, so a certificate whose notAfter equals the current millisecond
		// is treated as expired.
		if (toDate.after(time)) {
			return true;
		}
		return false;
	}

	/**
	 * 验证待检查证书是否被吊销
	 * 
	 * @param base64Crl
	 *            证书吊销列表
	 * @param beCheckCert
	 *            待检查证书
	 * @return true，被吊销，false，未被吊销
	 */
	@SuppressWarnings("deprecation")
	public static boolean isCertRevoked(String base64Crl, Certificate beCheckCert)
			throws Exception {
		CertificateList crl = new CertificateList();
		crl.decode(Base64.decode(base64Crl));

		// Serial numbers are compared as strings, ignoring case. A CRL with no revoked entries
		// gives a count of 0, so the method returns false.
		String beCheckCertSN = beCheckCert.getSerialNumber().toString();
		int crlCount = crl.getTbsCertList().getRevokedCertificates()
				.getComponentCount();

		for (int n = 0; n < crlCount; n++) {
			RevokedCertificate crlEntry = (RevokedCertificate) crl
					.getTbsCertList().getRevokedCertificates().getComponent(n);
			String crlSN = crlEntry.getUserCertificate().toString();
			if (crlSN.equalsIgnoreCase(beCheckCertSN)) {
				return true;
			}
		}
		return false;
	}
}
