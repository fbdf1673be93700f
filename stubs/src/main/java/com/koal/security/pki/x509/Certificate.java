/*
 * Stand-in for the vendor class com.koal.security.pki.x509.Certificate, which no registry serves:
 * an X.509 certificate decoded with BouncyCastle (RSA and SM2 keys alike).
 */
package com.koal.security.pki.x509;

import com.koal.security.asn1.AsnObject;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public class Certificate {

	public static final Provider PROVIDER = new BouncyCastleProvider();

	private org.bouncycastle.asn1.x509.Certificate cert;

	public void decode(byte[] der) throws Exception {
		cert = org.bouncycastle.asn1.x509.Certificate.getInstance(der);
	}

	public Name getSubject() {
		return new Name(cert.getSubject());
	}

	public Name getIssuer() {
		return new Name(cert.getIssuer());
	}

	public String getSubjectCommonName() {
		return getSubject().getValue("CN");
	}

	public String getIssuerCommonName() {
		return getIssuer().getValue("CN");
	}

	public Extensions getExtensions() {
		return new Extensions(cert.getTBSCertificate().getExtensions());
	}

	public X509Certificate certKoal2Java() throws Exception {
		CertificateFactory factory = CertificateFactory.getInstance("X.509", PROVIDER);
		return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cert.getEncoded("DER")));
	}

	/** The TBSCertificate, the part that the issuer signs. */
	public AsnObject getToBeSigned() {
		return new AsnObject(cert.getTBSCertificate(), null, null);
	}

	/** The signature; its value is the signature bytes. */
	public AsnObject getSignature() {
		return new AsnObject(cert.getSignature(), cert.getSignature().getOctets(), null);
	}

	public AlgorithmIdentifier getToBeSignedSignature() {
		return new AlgorithmIdentifier(cert.getSignatureAlgorithm());
	}

	public PublicKey getPublicKey() throws Exception {
		return new JcaPEMKeyConverter().setProvider(PROVIDER).getPublicKey(cert.getSubjectPublicKeyInfo());
	}

	public Date getValidFromValue() {
		return cert.getStartDate().getDate();
	}

	public Date getValidToValue() {
		return cert.getEndDate().getDate();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber().getValue();
	}
}
