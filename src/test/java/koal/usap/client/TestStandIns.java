/*
 * Sets up the test directories, two web service servers, the SvsServer and a shared certificate
 * check, once per JVM, in a static block. Tests reach them through static fields and use the
 * helpers below to read certificates, PEM text and UDP datagrams. Everything lives under
 * target/test-work.
 */
package koal.usap.client;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import koal.usap.client.author.ClientForAuthor;
import koal.usap.client.pep.ldap.biz.pki.IPkiLdapForCert;
import stubs.Directories;
import stubs.FaceServer;
import stubs.PkiMaterial;
import stubs.SvsServer;

/**
 * The stand-ins of stubs/, started once for all tests on free ports, and the certificate check
 * that ClientForAuthor.createPkiLadpForCert builds against them.
 */
public final class TestStandIns {

	public static final File WORK = new File("target/test-work");
	public static final PkiMaterial PKI;
	public static final Directories DIRECTORIES;
	public static final FaceServer HTTP;
	public static final FaceServer HTTPS;
	public static final SvsServer SVS;
	public static final File CRL_PATH = new File(WORK, "crl");
	public static final File CHAIN_PATH = new File(WORK, "chain");
	public static final IPkiLdapForCert PKI_FOR_CERT;

	static {
		try {
			PKI = PkiMaterial.load(new File(WORK, "pki"));
			// Servers here are given port 0, and tests read back the port actually bound through
			// getListenPort or getUrl.
			DIRECTORIES = new Directories(PKI, 0, 0, 0, 0);
			// One seeded table map backs both servers, so calls over HTTP and over HTTPS see the
			// same data.
			Map<String, List<Map<String, String>>> tables = FaceServer.seed();
			HTTP = new FaceServer(tables, PKI, false).start(0);
			HTTPS = new FaceServer(tables, PKI, true).start(0);
			SVS = new SvsServer(PKI, 0);
			// The local directory is searched under the PKI base and the supervising one under
			// c=cn. CRLs and issuer certificates are kept in the crl and chain folders, which
			// persist across tests.
			PKI_FOR_CERT = ClientForAuthor.createPkiLadpForCert("127.0.0.1", DIRECTORIES.local.getListenPort(),
					Directories.PKI_BASE, "127.0.0.1", DIRECTORIES.jf.getListenPort(), "c=cn", CRL_PATH.getPath(),
					CHAIN_PATH.getPath());
		} catch (Exception e) {
			// Any failure fails class loading, so every test that touches these fields errors out
			// rather than running half set up.
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestStandIns() {
	}

	public static X509Certificate cert(String alias) throws Exception {
		return PKI.cert(alias);
	}

	public static String pem(String alias) throws Exception {
		return new String(Files.readAllBytes(PKI.certFile(alias).toPath()), "US-ASCII");
	}

	/** A UDP socket on a free loopback port that waits a few seconds for each datagram. */
	public static DatagramSocket udp() throws Exception {
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// With the 5000 ms timeout, receive throws SocketTimeoutException instead of hanging when
		// no datagram comes.
		socket.setSoTimeout(5000);
		return socket;
	}

	public static String receive(DatagramSocket socket) throws Exception {
		// With an 8192-byte buffer, a longer datagram is cut to fit.
		DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
		socket.receive(packet);
		// Only the received length is decoded, using the platform default charset.
		return new String(packet.getData(), 0, packet.getLength());
	}
}
