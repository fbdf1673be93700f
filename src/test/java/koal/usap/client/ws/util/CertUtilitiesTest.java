/*
 * Tests the certificate helpers with the certificates, PEM texts and CRLs of TestStandIns. The
 * helper koal converts a certificate with CertUtil.getCert into the Certificate type that
 * CertUtil, CertCheckUtil and ClientForAuthor take, and crl turns the CRL bytes stored for a CA
 * name into base64. It covers parsing and subject fields in CertUtil, the numeric result codes of
 * CertCheckUtil.validateCert for valid, forged, expired, revoked and not-yet-valid certificates,
 * the DN output of CertManagerUtil, and the CN, key and police-type helpers on ClientForAuthor.
 */
package koal.usap.client.ws.util;

import static koal.usap.client.TestStandIns.*;
import static org.junit.Assert.*;

import com.koal.security.pki.x509.Certificate;

import java.util.Base64;

import koal.usap.client.author.ClientForAuthor;
import koal.usap.client.constant.PoliceType;
import koal.usap.client.exception.VerifyFalseException;
import koal.usap.client.pep.util.CertCheckUtil;
import koal.usap.client.pep.util.CertManagerUtil;

import org.junit.Test;

import stubs.PkiMaterial;

/** Job 17: certificate utilities, on the certificates and CRLs of the stand-in PKI. */
public class CertUtilitiesTest {

	private static Certificate koal(String alias) throws Exception {
		return CertUtil.getCert(cert(alias));
	}

	private static String crl(String cn) {
		// PKI.crls is keyed by the CA name, and the CRL goes out as base64 text, the form
		// validateCert and isCertRevoked take.
		return Base64.getEncoder().encodeToString(PKI.crls.get(cn));
	}

	@Test
	public void certUtilReadsPemBase64AndPoliceFields() throws Exception {
		// The PEM text and the base64 of the DER bytes must give the same certificate.
		Certificate fromPem = CertUtil.getCertFromBase64(pem("good"));
		Certificate fromBase64 = CertUtil.getCertFromBase64(CertUtil.getCertBase64(cert("good")));
		assertEquals(fromPem.getSerialNumber(), fromBase64.getSerialNumber());
		// getGACN splits the subject CN "Zhang 320100198001010011" at the space into name and ID
		// number.
		assertArrayEquals(new String[] { "Zhang", "320100198001010011" }, CertUtil.getGACN(fromPem));
		assertTrue(CertUtil.getCertType(cert("good")).contains("1101"));
		// The CA certificate has no type, so the result is null.
		assertNull(CertUtil.getCertType(cert("local-ca")));
		// getGACertSt returns the ST component of the subject as "ST=" plus its value.
		assertEquals("ST=32", CertUtil.getGACertSt(fromPem));
		assertEquals("ST=33", CertUtil.getGACertSt(koal("province")));
		// A null byte array and a blank string give null, while a null Certificate passed to
		// getCertType throws.
		assertNull(CertUtil.getCert((byte[]) null));
		assertNull(CertUtil.getCertFromBase64(" "));
		try {
			CertUtil.getCertType((Certificate) null);
			fail("null certificate typed");
		} catch (VerifyFalseException e) {
			assertEquals("证书为空", e.getMessage());
		}
	}

	@Test
	public void certCheckUtilChecksRsaSha1Sha256AndSm2() throws Exception {
		Certificate localCa = koal("local-ca");
		String localCrl = crl(PkiMaterial.LOCAL_CA);
		// The results by alias are 1 for good and auxiliary, -1 for forged, -2 for expired, -3 for
		// revoked against the local CA's CRL, and -5 for notyet.
		assertEquals(1, CertCheckUtil.validateCert(koal("good"), localCa, localCrl));
		assertEquals(1, CertCheckUtil.validateCert(koal("auxiliary"), localCa, localCrl));
		assertEquals(-1, CertCheckUtil.validateCert(koal("forged"), localCa, localCrl));
		assertEquals(-2, CertCheckUtil.validateCert(koal("expired"), localCa, localCrl));
		assertEquals(-3, CertCheckUtil.validateCert(koal("revoked"), localCa, localCrl));
		assertEquals(-5, CertCheckUtil.validateCert(koal("notyet"), localCa, localCrl));
		// verifyByFather checks a certificate against a given issuer; the SM2 pair passes, and
		// good fails against the unknown CA.
		assertTrue(CertCheckUtil.verifyByFather(koal("sm2"), koal("sm2-ca")));
		assertFalse(CertCheckUtil.verifyByFather(koal("good"), koal("unknown-ca")));
		assertFalse(CertCheckUtil.isCertRevoked(crl(PkiMaterial.SM2_CA), koal("sm2")));
	}

	@Test
	public void certManagerUtilParsesBase64() throws Exception {
		// The subject DN comes back comma-joined with no spaces.
		assertEquals("C=CN,ST=32,O=Police,CN=Zhang 320100198001010011",
				CertManagerUtil.parseCertToDn(CertUtil.getCertBase64(cert("good"))));
		try {
			CertManagerUtil.parseCert(null);
			fail("null parsed");
		} catch (Exception e) {
			// A null input throws with this fixed prefix and nothing after it.
			assertEquals("解析证书出错：", e.getMessage());
		}
	}

	@Test
	public void clientForAuthorCertificateHelpers() throws Exception {
		ClientForAuthor client = new ClientForAuthor();
		assertEquals("Zhang 320100198001010011", client.getCertCN(cert("good")));
		assertEquals(cert("good").getSerialNumber(), client.getBigIntegerCertSN(cert("good")));
		// splt splits on ", " and returns the value for the key, or "" when the key is absent.
		assertEquals("b", ClientForAuthor.splt("CN=a, O=b, ST=32", "O"));
		assertEquals("", ClientForAuthor.splt("CN=a, O=b", "ST"));
		// policeCert gives a certificate for good and null for province, and a blank string
		// throws.
		assertNotNull(client.policeCert(pem("good")));
		assertNull(client.policeCert(pem("province")));
		try {
			client.policeCert(" ");
			fail("blank certificate accepted");
		} catch (VerifyFalseException e) {
			assertEquals("证书为空", e.getMessage());
		}
		// getPoliceTypeByCertStr accepts both a certificate object and PEM text, and gives null
		// for the CA certificate.
		assertEquals(PoliceType.POLICE, client.getPoliceTypeByCertStr(cert("good")));
		assertEquals(PoliceType.AUXILIARY_POLICE, client.getPoliceTypeByCertStr(pem("auxiliary")));
		assertNull(client.getPoliceTypeByCertStr(cert("local-ca")));
	}
}
