/*
 * Tests certificate checks against the local and supervising PKI directories, CRL refresh, and the
 * directory look-ups of JitPkiLdapOper. Checks come either from the shared PKI_FOR_CERT or from
 * PkiCertMgr with chosen flags and folders.
 */
package koal.usap.client.pep.ldap;

import static koal.usap.client.TestStandIns.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import koal.usap.client.author.ClientForAuthor;
import koal.usap.client.exception.CertExceptionType;
import koal.usap.client.exception.VerifyFalseException;
import koal.usap.client.pep.PkiCertMgr;
import koal.usap.client.pep.bean.CertVerifyBean;
import koal.usap.client.pep.ldap.biz.pki.IPkiLdapForCert;
import koal.usap.client.pep.ldap.impl.JitPkiLdapOper;
import koal.usap.client.pep.util.CertManagerUtil;
import koal.usap.client.ws.util.CertUtil;

import org.junit.Test;

import stubs.Directories;
import stubs.PkiMaterial;

/** Jobs 12 to 14: certificate checks against the PKI directories, CRL refresh and the directory look-ups. */
public class CertificateCheckTest {

	/**
	 * Passes only when verifyCert throws VerifyFalseException with exactly the type's message. Any
	 * other exception propagates and fails the test.
	 */
	private static void assertRefused(IPkiLdapForCert check, byte[] cert, CertExceptionType type) throws Exception {
		try {
			check.verifyCert(cert);
			fail("accepted, expected " + type);
		} catch (VerifyFalseException e) {
			assertEquals(type.getErrMes(), e.getMessage());
		}
	}

	/**
	 * Both directories are on loopback; the flags and folders reach JitPkiLdapForCert through
	 * CertVerifyBean.
	 */
	private static IPkiLdapForCert check(boolean chain, boolean crl, String chainPath, String crlPath) {
		ClientLdapConfig local = new ClientLdapConfig("127.0.0.1", DIRECTORIES.local.getListenPort(), Directories.PKI_BASE);
		ClientLdapConfig jf = new ClientLdapConfig("127.0.0.1", DIRECTORIES.jf.getListenPort(), "c=cn");
		return new PkiCertMgr(local, jf, new CertVerifyBean(chain, crl, chainPath, crlPath)).getJitPkiLdapCert();
	}

	private static IPkiLdapForCert check(boolean chain, boolean crl) {
		return check(chain, crl, CHAIN_PATH.getPath(), CRL_PATH.getPath());
	}

	@Test
	public void goodCertificatePassesAsDerPemAndX509() throws Exception {
		// The same certificate is accepted as DER, as PEM bytes, and as an X509Certificate.
		PKI_FOR_CERT.verifyCert(cert("good").getEncoded());
		PKI_FOR_CERT.verifyCert(pem("good").getBytes("US-ASCII"));
		PKI_FOR_CERT.verifyCert(cert("auxiliary"));
		// The first check caches the issuer as <CN>.cer in the chain folder.
		assertTrue(new File(CHAIN_PATH, PkiMaterial.LOCAL_CA + ".cer").isFile());
	}

	@Test
	public void eachFailureRaisesItsOwnMessage() throws Exception {
		assertRefused(PKI_FOR_CERT, null, CertExceptionType.CERT_ISNULL_ERROR);
		assertRefused(PKI_FOR_CERT, "not a certificate".getBytes(), CertExceptionType.CERT_PARSE_ERROR);
		// Each case maps to its own message: revoked, expired, not yet valid, unknown issuer, and
		// a forged signature that fails the path check.
		assertRefused(PKI_FOR_CERT, cert("revoked").getEncoded(), CertExceptionType.CERT_ABOLISH_ERROR);
		assertRefused(PKI_FOR_CERT, cert("expired").getEncoded(), CertExceptionType.CERT_OUTDATE_ERROR);
		assertRefused(PKI_FOR_CERT, cert("notyet").getEncoded(), CertExceptionType.CERT_UNENFORCED_ERROR);
		assertRefused(PKI_FOR_CERT, cert("unknownca").getEncoded(), CertExceptionType.CERT_NOTFINDPARENTCA_ERROR);
		assertRefused(PKI_FOR_CERT, cert("forged").getEncoded(), CertExceptionType.CERT_PATH_ERROR);
	}

	@Test
	public void otherProvinceAndSm2CertificatesPass() throws Exception {
		PKI_FOR_CERT.verifyCert(cert("province").getEncoded());
		PKI_FOR_CERT.verifyCert(cert("sm2").getEncoded());
	}

	@Test
	public void chainOrCrlCheckOffSkipsItsPart() throws Exception {
		// With the chain check off, unknownca and expired pass, since validity is judged only
		// inside the chain step. The revoked certificate is still refused by the CRL.
		IPkiLdapForCert crlOnly = check(false, true);
		crlOnly.verifyCert(cert("unknownca").getEncoded());
		crlOnly.verifyCert(cert("expired").getEncoded());
		assertRefused(crlOnly, cert("revoked").getEncoded(), CertExceptionType.CERT_ABOLISH_ERROR);
		IPkiLdapForCert chainOnly = check(true, false);
		// With the CRL check off, the revoked certificate passes, while expired is still refused.
		chainOnly.verifyCert(cert("revoked").getEncoded());
		assertRefused(chainOnly, cert("expired").getEncoded(), CertExceptionType.CERT_OUTDATE_ERROR);
	}

	@Test
	public void withoutFoldersTheCrlsComeFromTheDirectories() throws Exception {
		// With null folders nothing is read or written, so the issuer comes from the directories
		// and the CRLs are fetched on each check.
		IPkiLdapForCert noFolders = check(true, true, null, null);
		noFolders.verifyCert(cert("good"));
		assertRefused(noFolders, cert("revoked").getEncoded(), CertExceptionType.CERT_ABOLISH_ERROR);
	}

	@Test
	public void resetCrlWritesEveryCrlIncludingReferredOnes() throws Exception {
		File crlPath = new File(WORK, "reset-crl");
		// With only a CRL folder, resetCrl writes five files. They come from the local directory
		// and from the st=33 referral, including CRLs reached past the referred directory's size
		// limit.
		check(true, true, null, crlPath.getPath()).resetCrl();
		assertEquals(new HashSet<String>(Arrays.asList("Local Police CA.crl", "SM2 CA.crl", "Province33 CA.crl",
				"Province33 CA 2.crl", "Province33 CA 3.crl")), new HashSet<String>(Arrays.asList(crlPath.list())));
	}

	@Test
	public void scheduledSaveCrlRefusesBeforeCreateAndRunsAfter() throws Exception {
		ClientForAuthor client = new ClientForAuthor();
		IPkiLdapForCert created = ClientForAuthor.pkiLdapForCert;
		ClientForAuthor.pkiLdapForCert = null;
		try {
			client.scheduledSaveCrl(1);
			fail("scheduled without a certificate check");
		} catch (VerifyFalseException e) {
			assertTrue(e.getMessage().contains("createPkiLadpForCert"));
		} finally {
			ClientForAuthor.pkiLdapForCert = created;
		}
		File crl = new File(CRL_PATH, PkiMaterial.PROVINCE_CA + ".crl");
		// Deletes one CRL, then waits up to 100 × 100 ms for the scheduled refresh to write it
		// back.
		crl.delete();
		client.scheduledSaveCrl(1);
		for (int i = 0; i < 100 && !crl.isFile(); i++) {
			Thread.sleep(100);
		}
		assertTrue(crl.isFile());
	}

	@Test
	public void pkiDirectoryLookUps() throws Exception {
		// Called only for its setup; its result is unused, and the operators below find their
		// pools by these names.
		check(true, true);
		JitPkiLdapOper local = new JitPkiLdapOper("pki_ldap_pool_name");
		JitPkiLdapOper jf = new JitPkiLdapOper("pki_jf_ldap_pool_name");
		String localCa = local.searchRootCert(Directories.PKI_BASE, "(&(objectclass=pkiCA)(cn=Local Police CA))");
		assertEquals("C=CN,ST=32,O=Police,CN=Local Police CA", CertManagerUtil.parseCertToDn(localCa));
		assertEquals(localCa, local.searchCaCert(Directories.PKI_BASE, "(&(objectclass=pkiCA)(cn=Local Police CA))"));
		String provinceCa = jf.searchCaRefCert("st=33,c=cn", "(&(objectclass=pkiCA)(cn=Province33 CA))");
		assertEquals("Province33 CA", CertUtil.getCertFromBase64(provinceCa).getSubjectCommonName());
		// st=34 has no referral, so the search gives null rather than an error.
		assertNull(jf.searchCaRefCert("st=34,c=cn", "(objectclass=pkiCA)"));
		try {
			// A size limit in the referred directory must surface as an exception, not as a
			// missing certificate.
			jf.searchCaRefCert("st=33,c=cn", "(objectclass=*)");
			fail("the referred directory's size limit read as no certificate");
		} catch (Exception e) {
			assertTrue(e.getCause().getMessage().contains("size limit"));
		}
		assertEquals(new HashSet<String>(Arrays.asList("Local Police CA", "SM2 CA")),
				local.searchCrl(Directories.PKI_BASE, "(objectclass=cRLDistributionPoint)").keySet());
		Map<String, String> referred = jf.searchRefCrl("st=33,c=cn", "(objectclass=cRLDistributionPoint)");
		// Three CRLs exceed PROVINCE_SIZE_LIMIT, so the referral CRL search must return more
		// entries than one capped search would.
		assertEquals(3, referred.size());
		assertTrue(referred.size() > Directories.PROVINCE_SIZE_LIMIT);
		// The locality look-up lists the provinces in the order 32, then 33.
		assertEquals(Arrays.asList("32", "33"), jf.searchRefSts("c=cn", "(objectclass=locality)"));
	}
}
