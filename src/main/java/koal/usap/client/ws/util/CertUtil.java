/*
 * Turns certificate data into the library's Certificate object and reads fields from it: an
 * extension value found by a fixed identifier, the subject common name split on spaces, and an ST
 * fragment of the issuer name. The data can be PEM/Base64 text, DER bytes or a JDK
 * X509Certificate. The getCertBytes overloads are the shared conversion step: input whose first
 * byte is 0x30, the DER SEQUENCE tag, is taken as binary, and anything else is converted from PEM
 * and Base64-decoded.
 */
package koal.usap.client.ws.util;

import com.koal.security.pki.x509.Certificate;
import com.koal.security.pki.x509.Extension;
import com.koal.security.pki.x509.Extensions;

import java.security.cert.X509Certificate;

import koal.common.file.PEMFormat;
import koal.security.utils.Base64;
import koal.usap.client.exception.CertExceptionType;
import koal.usap.client.exception.VerifyFalseException;

public class CertUtil {
	/**
	 * base64 格式的 证书转换为 Common 证书对象
	 * @param certStr
	 * @return
	 * @throws Exception
	 */
	public static Certificate getCertFromBase64(String certStr)  throws Exception{
		// Null or blank text yields null instead of an exception, so callers must check for null.
		if (certStr == null || certStr.trim().length() == 0) {
			return null;
		}
		Certificate userCert = new Certificate();
		try {
			byte[] certBytes = getCertBytes(certStr);
			userCert.decode(certBytes);
		} catch (Exception e) {
			// Any decode failure, including a bad PEM or Base64 body, is rewrapped with a hint
			// about stray spaces or line breaks, and the original exception is kept as the cause.
			throw new Exception("解析证书失败，检查传入的证书数据是否有空格、换行符等：", e);
		}
		return userCert;
	}

	public static String getCertBase64(X509Certificate x509Cert) throws Exception {
		// A DER certificate starts with 0x30, so getCertBytes returns it unchanged, and the result
		// is plain Base64 of the DER form without PEM header lines.
		return new String(Base64.encode(getCertBytes(x509Cert.getEncoded())));
	}

	public static Certificate getCert(X509Certificate gaX509Cert) throws Exception {
		if (gaX509Cert == null) {
			return null;
		}
		byte[] certBytes = gaX509Cert.getEncoded();
		return getCert(certBytes);
	}
	
	public static String getCertType(Certificate cert) throws VerifyFalseException{
		String extValue = null;
		if (null == cert) {
			throw new VerifyFalseException(CertExceptionType.CERT_ISNULL_ERROR);
		}
		Extensions exts = cert.getExtensions();
		// If several extensions carry the identifier, the last one wins, and if none does the
		// method returns null.
		for (int n = 0; n < exts.getComponentCount(); n++) {
			Extension ext = (Extension) exts.getComponent(n);
			if (ext.getExtnID().toString().trim().equals("1.2.86.53525105.0.5")) {
				// The raw extension bytes become text through the platform default charset.
				extValue=new String(ext.getExtnValueValue());
			}
		}
		return extValue;
	}
	public static String getCertType(X509Certificate gaX509Cert) throws Exception {
		Certificate cert = getCert(gaX509Cert);
		return getCertType(cert);
	}
	
	
	public static Certificate getCert(byte[] certBytes) throws Exception {
		if (null == certBytes || certBytes.length == 0) {
			return null;
		}
		Certificate userCert = new Certificate();
		try {
			byte[] newBytes = getCertBytes(certBytes);
			userCert.decode(newBytes);
		} catch (Exception e) {
			throw new Exception("解析证书失败，检查传入的证书数据是否有空格、换行符等：", e);
		}
		return userCert;
	}

	/**
	 * 获取证书字节数组
	 * 
	 * @param certStr
	 * @return
	 */
	public static byte[] getCertBytes(String certStr) {
		byte[] certBytes = certStr.getBytes();
		// An empty string makes certBytes[0] throw ArrayIndexOutOfBoundsException, and
		// getCertFromBase64 avoids that with its blank check.
		if (certBytes[0] != 0x30) {
			certStr = PEMFormat.certPEM2BER(certStr);
			certBytes = Base64.decode(certStr);
		}
		return certBytes;
	}

	/**
	 * 获取证书字节数据
	 * 
	 * @param certBytes
	 * @return
	 */
	public static byte[] getCertBytes(byte[] certBytes) {
		// An empty array throws here and a null array throws NullPointerException, and
		// getCert(byte[]) guards against both first.
		if (certBytes[0] != 0x30) {
			String certStr = new String(certBytes);
			certStr = PEMFormat.certPEM2BER(certStr);
			certBytes = Base64.decode(certStr);
		}
		return certBytes;
	}

	/**
	 * 从Common证书对象中获取Cn值的数组
	 * 
	 * @param userCert
	 * @return
	 * @throws Exception 
	 */
	public static String[] getGACN(Certificate userCert) throws Exception {
		String cn = null;
		String splitCnStr[] = null;
		try {
			cn = userCert.getSubjectCommonName();
			// "Name 1234" gives ["Name", "1234"], while a CN with no space gives one element and
			// is rejected. A null CN's NullPointerException is caught too, and every failure
			// becomes one exception that carries no cause.
			splitCnStr = cn.split(" ");
			if (splitCnStr.length < 2) {
				throw new Exception();
			}
		} catch (Exception e) {
			throw new Exception("解析公安证书CN项出错");
		}
		return splitCnStr;
	}

	/**
	 * 获取公安证书颁发者中的ST值
	 * 
	 * @param cert
	 * @return
	 */
	public static String getGACertSt(Certificate cert) {
		String st = null;
		if (cert != null) {
			String dn = cert.getIssuer().toString();
			st = getStByDN(dn);
		}
		return st;
	}

	/**
	 * 获取证书ST值
	 * 
	 * @param dn
	 * @return
	 */
	public static String getStByDN(String dn) {
		String st = null;
		if (dn != null) {
			int stIndex = dn.indexOf("ST=");
			if (stIndex > -1) {
				// Five characters are taken from the match, so the result keeps the "ST=" prefix:
				// "CN=x, ST=AB, C=CN" gives "ST=AB". Fewer than two characters after "ST=" make
				// substring throw StringIndexOutOfBoundsException.
				st = dn.substring(stIndex, stIndex + 5);
			}
		}
		return st;
	}
}
