/*
 * Stand-in PKI material for the directories, the signature server and the HTTPS service: CAs,
 * people's certificates and CRLs made with BouncyCastle. They are kept in a folder (material.p12,
 * each certificate as <alias>.cer in PEM, each CRL as <CA CN>.crl in DER, and client.jks for
 * initHttps) and made again only when that folder has none, so a certificate chain cached by a
 * client stays valid across runs.
 */
package stubs;

import com.koal.security.pki.x509.Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class PkiMaterial {

	public static final String LOCAL_CA = "Local Police CA";
	public static final String PROVINCE_CA = "Province33 CA";
	public static final String SM2_CA = "SM2 CA";
	public static final String SERVICE_CA = "Stand-in Service CA";
	/** CAs of the other province that only have CRLs, so that its directory holds more CRLs than its size limit. */
	public static final String[] PROVINCE_EXTRA_CRLS = { "Province33 CA 2", "Province33 CA 3" };
	public static final String PASSWORD = "stand-in";
	public static final String JKS_PASSWORD = "changeit";
	private static final ASN1ObjectIdentifier POLICE_TYPE = new ASN1ObjectIdentifier("1.2.86.53525105.0.5");
	private static final long DAY = 24L * 3600 * 1000;
	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	public final File folder;
	public final KeyStore store;
	/** The CRLs in DER by the CN of the CA that issued them. */
	public final Map<String, byte[]> crls = new LinkedHashMap<String, byte[]>();

	private PkiMaterial(File folder, KeyStore store) {
		this.folder = folder;
		this.store = store;
	}

	/** The material in folder, made there first when it isn't there. */
	public static synchronized PkiMaterial load(File folder) throws Exception {
		File p12 = new File(folder, "material.p12");
		if (!p12.isFile()) {
			make(folder);
		}
		KeyStore store = KeyStore.getInstance("PKCS12", Certificate.PROVIDER);
		try (FileInputStream in = new FileInputStream(p12)) {
			store.load(in, PASSWORD.toCharArray());
		}
		PkiMaterial material = new PkiMaterial(folder, store);
		for (File crl : folder.listFiles()) {
			if (crl.getName().endsWith(".crl")) {
				material.crls.put(crl.getName().replaceAll("\\.crl$", ""), Files.readAllBytes(crl.toPath()));
			}
		}
		return material;
	}

	public X509Certificate cert(String alias) throws Exception {
		return (X509Certificate) store.getCertificate(alias);
	}

	public PrivateKey key(String alias) throws Exception {
		return (PrivateKey) store.getKey(alias, PASSWORD.toCharArray());
	}

	public File certFile(String alias) {
		return new File(folder, alias + ".cer");
	}

	public File jksFile() {
		return new File(folder, "client.jks");
	}

	private static void make(File folder) throws Exception {
		folder.mkdirs();
		KeyStore store = KeyStore.getInstance("PKCS12", Certificate.PROVIDER);
		store.load(null, null);
		Date now = new Date();
		Date from = new Date(now.getTime() - DAY);
		Date to = new Date(now.getTime() + 3650 * DAY);
		KeyPair localCa = ca(store, "local-ca", "C=CN,ST=32,O=Police,CN=" + LOCAL_CA, "RSA");
		KeyPair provinceCa = ca(store, "province-ca", "C=CN,ST=33,O=Police,CN=" + PROVINCE_CA, "RSA");
		KeyPair sm2Ca = ca(store, "sm2-ca", "C=CN,ST=32,O=Police,CN=" + SM2_CA, "SM2");
		KeyPair unknownCa = ca(store, "unknown-ca", "C=CN,ST=32,O=Police,CN=Unknown CA", "RSA");
		KeyPair serviceCa = ca(store, "service-ca", "C=CN,O=Stand-in,CN=" + SERVICE_CA, "RSA");
		person(store, "good", "Zhang 320100198001010011", "1101", "local-ca", localCa, "SHA256withRSA", from, to);
		person(store, "auxiliary", "Li 320100198001010022", "1102", "local-ca", localCa, "SHA1withRSA", from, to);
		X509Certificate revoked = person(store, "revoked", "Wang 320100198001010033", "1101", "local-ca", localCa, "SHA256withRSA", from, to);
		person(store, "expired", "Zhou 320100198001010066", "1101", "local-ca", localCa, "SHA256withRSA",
				new Date(now.getTime() - 30 * DAY), new Date(now.getTime() - 2 * DAY));
		person(store, "notyet", "Wu 320100198001010077", "1101", "local-ca", localCa, "SHA256withRSA",
				new Date(now.getTime() + 2 * DAY), to);
		person(store, "unknownca", "Zheng 320100198001010088", "1101", "unknown-ca", unknownCa, "SHA256withRSA", from, to);
		// issued in the name of the local CA, signed by another key
		person(store, "forged", "Feng 320100198001010099", "1101", "local-ca", unknownCa, "SHA256withRSA", from, to);
		person(store, "province", "Zhao 330100198001010044", "1101", "province-ca", provinceCa, "SHA256withRSA", from, to);
		person(store, "sm2", "Sun 320100198001010055", "1102", "sm2-ca", sm2Ca, "SM3withSM2", from, to);
		server(store, "signer", "CN=Stand-in Signer", serviceCa, from, to);
		server(store, "server", "CN=127.0.0.1", serviceCa, from, to);
		server(store, "client", "CN=Stand-in Client", serviceCa, from, to);
		try (FileOutputStream out = new FileOutputStream(new File(folder, "material.p12"))) {
			store.store(out, PASSWORD.toCharArray());
		}
		for (String alias : Collections.list(store.aliases())) {
			String pem = "-----BEGIN CERTIFICATE-----\n"
					+ Base64.getMimeEncoder().encodeToString(store.getCertificate(alias).getEncoded())
					+ "\n-----END CERTIFICATE-----\n";
			Files.write(new File(folder, alias + ".cer").toPath(), pem.getBytes("US-ASCII"));
		}
		crl(folder, LOCAL_CA, localCa, "SHA256withRSA", revoked.getSerialNumber());
		crl(folder, PROVINCE_CA, provinceCa, "SHA256withRSA", null);
		crl(folder, SM2_CA, sm2Ca, "SM3withSM2", null);
		for (String cn : PROVINCE_EXTRA_CRLS) {
			crl(folder, cn, provinceCa, "SHA256withRSA", null);
		}
		KeyStore jks = KeyStore.getInstance("JKS");
		jks.load(null, null);
		jks.setKeyEntry("client", store.getKey("client", PASSWORD.toCharArray()), JKS_PASSWORD.toCharArray(),
				store.getCertificateChain("client"));
		jks.setCertificateEntry("service-ca", store.getCertificate("service-ca"));
		try (FileOutputStream out = new FileOutputStream(new File(folder, "client.jks"))) {
			jks.store(out, JKS_PASSWORD.toCharArray());
		}
	}

	private static KeyPair keyPair(String type) throws Exception {
		KeyPairGenerator generator;
		if ("SM2".equals(type)) {
			generator = KeyPairGenerator.getInstance("EC", Certificate.PROVIDER);
			generator.initialize(new ECGenParameterSpec("sm2p256v1"));
		} else {
			generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
		}
		return generator.generateKeyPair();
	}

	private static X509Certificate sign(X509v3CertificateBuilder builder, PrivateKey key, String algorithm) throws Exception {
		return new JcaX509CertificateConverter().setProvider(Certificate.PROVIDER).getCertificate(
				builder.build(new JcaContentSignerBuilder(algorithm).setProvider(Certificate.PROVIDER).build(key)));
	}

	private static KeyPair ca(KeyStore store, String alias, String dn, String type) throws Exception {
		KeyPair pair = keyPair(type);
		Date now = new Date();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(dn), next(),
				new Date(now.getTime() - DAY), new Date(now.getTime() + 3650 * DAY), new X500Name(dn), pair.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		X509Certificate cert = sign(builder, pair.getPrivate(), "SM2".equals(type) ? "SM3withSM2" : "SHA256withRSA");
		store.setKeyEntry(alias, pair.getPrivate(), PASSWORD.toCharArray(), new X509Certificate[] { cert });
		return pair;
	}

	private static X509Certificate person(KeyStore store, String alias, String cn, String policeType, String issuerAlias,
			KeyPair issuerKey, String algorithm, Date from, Date to) throws Exception {
		X509Certificate issuer = (X509Certificate) store.getCertificate(issuerAlias);
		KeyPair pair = keyPair("SM3withSM2".equals(algorithm) ? "SM2" : "RSA");
		X500Name issuerName = X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, next(), from, to,
				new X500Name("C=CN,ST=" + issuerName.toString().replaceAll(".*ST=(\\d+).*", "$1") + ",O=Police,CN=" + cn),
				pair.getPublic());
		builder.addExtension(POLICE_TYPE, false, new DERPrintableString(policeType));
		X509Certificate cert = sign(builder, issuerKey.getPrivate(), algorithm);
		store.setKeyEntry(alias, pair.getPrivate(), PASSWORD.toCharArray(), new X509Certificate[] { cert, issuer });
		return cert;
	}

	private static void server(KeyStore store, String alias, String dn, KeyPair caKey, Date from, Date to) throws Exception {
		X509Certificate ca = (X509Certificate) store.getCertificate("service-ca");
		KeyPair pair = keyPair("RSA");
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(ca, next(), from, to, new X500Name(dn),
				pair.getPublic());
		builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
				new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost") }));
		X509Certificate cert = sign(builder, caKey.getPrivate(), "SHA256withRSA");
		store.setKeyEntry(alias, pair.getPrivate(), PASSWORD.toCharArray(), new X509Certificate[] { cert, ca });
	}

	private static void crl(File folder, String cn, KeyPair caKey, String algorithm, BigInteger revoked) throws Exception {
		Date now = new Date();
		X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=" + cn), now);
		builder.setNextUpdate(new Date(now.getTime() + 3650 * DAY));
		if (revoked != null) {
			builder.addCRLEntry(revoked, now, CRLReason.keyCompromise);
		}
		byte[] der = builder.build(new JcaContentSignerBuilder(algorithm).setProvider(Certificate.PROVIDER)
				.build(caKey.getPrivate())).getEncoded();
		Files.write(new File(folder, cn + ".crl").toPath(), der);
	}

	private static BigInteger next() {
		return BigInteger.valueOf(SERIAL.incrementAndGet());
	}
}
