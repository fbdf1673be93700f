package koal.usap.client.pep.ldap.biz.pki;

import com.koal.security.pki.x509.Certificate;
import com.unboundid.ldap.sdk.Filter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import koal.usap.client.exception.CertExceptionType;
import koal.usap.client.exception.VerifyFalseException;
import koal.usap.client.pep.bean.CertVerifyBean;
import koal.usap.client.pep.ldap.ClientLdapConfig;
import koal.usap.client.pep.ldap.impl.JitPkiLdapOper;
import koal.usap.client.pep.util.CertCheckUtil;
import koal.usap.client.pep.util.CertManagerUtil;
import koal.usap.client.ws.util.CertUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks certificates against the local PKI directory and the supervising (JF) one, whose
 * referrals st=XX below its base DN lead to other provinces' directories, and whose locality
 * entries (st) list those provinces. A CA entry (pkiCA) carries cn, caCertificate;binary and
 * jituserstatus 5; a CRL entry (cRLDistributionPoint) carries cn (the issuing CA's CN) and
 * certificateRevocationList;binary. Issuer certificates are kept in certChainPath as
 * &lt;cn&gt;.cer and CRLs in crlPath as &lt;cn&gt;.crl, both Base64.
 */
public class JitPkiLdapForCert implements IPkiLdapForCert {
	private final static Logger logger = LoggerFactory.getLogger(JitPkiLdapForCert.class);

	public static final String CRL_FILTER = "(objectclass=cRLDistributionPoint)";

	/** JF目录中的省份节点，其st指向同名的referral节点 */
	public static final String STS_FILTER = "(objectclass=locality)";

	private ClientLdapConfig localConfig;

	private ClientLdapConfig jfConfig;

	private CertVerifyBean certVerifyBean;

	private JitPkiLdapOper localOper;

	private JitPkiLdapOper jfOper;

	public JitPkiLdapForCert(ClientLdapConfig localConfig, ClientLdapConfig jfConfig, CertVerifyBean certVerifyBean) {
		this.localConfig = localConfig;
		this.jfConfig = jfConfig;
		this.certVerifyBean = certVerifyBean;
		if (localConfig != null) {
			localOper = new JitPkiLdapOper(localConfig.getPoolName());
		}
		if (jfConfig != null) {
			jfOper = new JitPkiLdapOper(jfConfig.getPoolName());
		}
	}

	@Override
	public void verifyCert(X509Certificate cert) throws Exception {
		if (cert == null) {
			throw new VerifyFalseException(CertExceptionType.CERT_ISNULL_ERROR);
		}
		verifyCert(cert.getEncoded());
	}

	@Override
	public void verifyCert(byte[] certBytes) throws Exception {
		if (certBytes == null || certBytes.length == 0) {
			throw new VerifyFalseException(CertExceptionType.CERT_ISNULL_ERROR);
		}
		Certificate cert;
		try {
			cert = CertUtil.getCert(certBytes);
		} catch (Exception e) {
			throw new VerifyFalseException(CertExceptionType.CERT_PARSE_ERROR);
		}
		String issuerCn = cert.getIssuerCommonName();
		if (certVerifyBean.isVerifyCertChain()) {
			Certificate issuer = getIssuerCert(cert, issuerCn);
			if (issuer == null) {
				throw new VerifyFalseException(CertExceptionType.CERT_NOTFINDPARENTCA_ERROR);
			}
			CertCheckUtil.validateCert(cert, issuer);
		}
		if (certVerifyBean.isVerifyCrl()) {
			String crl = readFile(certVerifyBean.getCrlPath(), issuerCn + ".crl");
			if (crl == null) {
				crl = fetchCrl().get(issuerCn);
			}
			if (crl != null && CertCheckUtil.isCertRevoked(crl, cert)) {
				throw new VerifyFalseException(CertExceptionType.CERT_ABOLISH_ERROR);
			}
		}
	}

	/**
	 * The issuer's certificate from certChainPath, else the local directory, else the JF
	 * directory below the issuer's ST (where a referral leads to that province's directory).
	 */
	private Certificate getIssuerCert(Certificate cert, String issuerCn) throws Exception {
		String certChainPath = certVerifyBean.getCertChainPath();
		String filter = "(&(objectclass=pkiCA)(cn=" + Filter.encodeValue(issuerCn) + "))";
		String base64 = readFile(certChainPath, issuerCn + ".cer");
		if (base64 == null && localOper != null) {
			base64 = localOper.searchCaCert(localConfig.getBaseDN(), filter);
		}
		if (base64 == null && jfOper != null) {
			String st = CertUtil.getGACertSt(cert);
			String searchDn = st == null ? jfConfig.getBaseDN() : st + "," + jfConfig.getBaseDN();
			base64 = jfOper.searchCaRefCert(searchDn, filter);
		}
		if (base64 == null) {
			return null;
		}
		writeFile(certChainPath, issuerCn + ".cer", base64);
		return CertManagerUtil.parseCert(base64);
	}

	@Override
	public void resetCrl() throws Exception {
		fetchCrl();
	}

	/** The CRLs of the directories by issuer CN, kept in crlPath where one is given. */
	private Map<String, String> fetchCrl() throws Exception {
		Map<String, String> crlMap = new HashMap<String, String>();
		if (localOper != null) {
			putAll(crlMap, localOper.searchCrl(localConfig.getBaseDN(), CRL_FILTER));
		}
		if (jfOper != null) {
			String jfBaseDn = jfConfig.getBaseDN();
			putAll(crlMap, jfOper.searchRefCrl(jfBaseDn, CRL_FILTER));
			for (String st : jfOper.searchRefSts(jfBaseDn, STS_FILTER)) {
				putAll(crlMap, jfOper.searchRefCrl("st=" + st + "," + jfBaseDn, CRL_FILTER));
			}
		}
		for (Map.Entry<String, String> crl : crlMap.entrySet()) {
			writeFile(certVerifyBean.getCrlPath(), crl.getKey() + ".crl", crl.getValue());
		}
		logger.debug("CRL更新完成：" + crlMap.keySet());
		return crlMap;
	}

	private static void putAll(Map<String, String> crlMap, Map<String, String> found) {
		if (found != null) {
			crlMap.putAll(found);
		}
	}

	private static String readFile(String path, String name) throws Exception {
		if (path == null) {
			return null;
		}
		File file = new File(path, name);
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII) : null;
	}

	private static void writeFile(String path, String name, String base64) throws Exception {
		if (path == null) {
			return;
		}
		File dir = new File(path);
		dir.mkdirs();
		// written aside and moved in, so that a check running beside the scheduled refresh reads whole files
		File part = File.createTempFile(name, ".part", dir);
		Files.write(part.toPath(), base64.getBytes(StandardCharsets.US_ASCII));
		Files.move(part.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.ATOMIC_MOVE);
	}
}
