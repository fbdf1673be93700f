/*
 * Stand-in for the signature server (SVS): TCP on 127.0.0.1, one <msg>...</msg> request at a time
 * on a connection, as SvsClientHelper writes them. msg_id 1005 signs origin_data into a PKCS#7
 * SignedData (SHA1withRSA, no signed attributes); msg_id 1020 checks an RSA signature against the
 * SHA-1 of the content with the public key of b64_cert, and with verify_cert_flag 1 also that the
 * certificate was issued by the stand-in's service CA and is in date. error_no 0 means done.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class SvsServer implements Runnable {

	public static final int MAX_ANSWER = 8192;

	private final ServerSocket socket;
	private final PrivateKey signerKey;
	private final X509Certificate signerCert;
	private final X509Certificate serviceCa;

	public SvsServer(PkiMaterial pki, int port) throws Exception {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		signerKey = pki.key("signer");
		signerCert = pki.cert("signer");
		serviceCa = pki.cert("service-ca");
		Thread thread = new Thread(this, "svs-stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws Exception {
		socket.close();
	}

	/** A PKCS#7 SignedData holding content, signed SHA1withRSA with no signed attributes, with the signer's certificate. */
	public static byte[] signedData(PrivateKey key, X509Certificate cert, byte[] content) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setDirectSignature(true).build(new JcaContentSignerBuilder("SHA1withRSA").build(key), cert));
		generator.addCertificate(new JcaX509CertificateHolder(cert));
		return generator.generate(new CMSProcessableByteArray(content), true).getEncoded("DER");
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				Thread thread = new Thread(() -> serve(client), "svs-connection");
				thread.setDaemon(true);
				thread.start();
			} catch (Exception e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				message.write(b);
				if (b == '>' && message.toString("ISO-8859-1").endsWith("</msg>")) {
					out.write(answer(message.toString("ISO-8859-1")).getBytes("ISO-8859-1"));
					out.flush();
					message.reset();
				}
			}
		} catch (Exception e) {
			// connection gone
		}
	}

	String answer(String request) {
		String msgId = field(request, "msg_id");
		int errorNo;
		String body = "";
		try {
			if ("1005".equals(msgId)) {
				byte[] content = Base64.getMimeDecoder().decode(field(request, "origin_data"));
				body = "<signed_data>" + Base64.getEncoder().encodeToString(signedData(signerKey, signerCert, content))
						+ "</signed_data>";
				errorNo = 0;
			} else if ("1020".equals(msgId)) {
				errorNo = verify(request);
			} else {
				errorNo = 9;
			}
		} catch (Exception e) {
			errorNo = 9;
			body = "";
		}
		String answer = "<msg><msg_head><msg_type>1</msg_type><msg_id>" + msgId + "</msg_id><msg_sn>0</msg_sn>"
				+ "<version>1</version></msg_head><msg_body><error_no>%d</error_no>%s</msg_body></msg>";
		String done = String.format(answer, errorNo, body);
		return done.length() < MAX_ANSWER ? done : String.format(answer, 8, "");
	}

	/** 0: the signature holds; 1: it doesn't; 3: the certificate isn't the service CA's or is out of date. */
	private int verify(String request) throws Exception {
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(field(request, "b64_cert"))));
		if ("1".equals(field(request, "verify_cert_flag"))) {
			try {
				cert.verify(serviceCa.getPublicKey());
				cert.checkValidity();
			} catch (Exception e) {
				return 3;
			}
		}
		byte[] hash = Base64.getMimeDecoder().decode(field(request, "origin_data_hash"));
		Signature verifier = Signature.getInstance("NONEwithRSA");
		verifier.initVerify(cert.getPublicKey());
		verifier.update(new DigestInfo(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE), hash)
				.getEncoded("DER"));
		return verifier.verify(Base64.getMimeDecoder().decode(field(request, "signed_data"))) ? 0 : 1;
	}

	private static String field(String message, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(message);
		return m.find() ? m.group(1) : null;
	}
}
