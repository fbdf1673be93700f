/*
 * Starts every stand-in on 127.0.0.1 at the addresses the library's mains use, and runs until
 * stopped: the web service (HTTP 9000, HTTPS 9443), the signature server (5000), the local PKI and
 * dc=usap directory (389), the JF directory (1389), the other province's directory (2389), the PMI
 * directory (390) and an audit listener (UDP 10000) that prints each datagram it gets. The PKI
 * material lives in the folder named by -Dstubs.dir (default stand-ins).
 */
package stubs;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

public class StandIns {

	public static void main(String[] args) throws Exception {
		PkiMaterial pki = PkiMaterial.load(new File(System.getProperty("stubs.dir", "stand-ins")).getAbsoluteFile());
		Map<String, List<Map<String, String>>> tables = FaceServer.seed();
		FaceServer http = new FaceServer(tables, pki, false).start(9000);
		FaceServer https = new FaceServer(tables, pki, true).start(9443);
		SvsServer svs = new SvsServer(pki, 5000);
		Directories directories = new Directories(pki, 389, 1389, 2389, 390);
		DatagramSocket audit = new DatagramSocket(10000, InetAddress.getByName("127.0.0.1"));
		System.out.println("web service (HTTP):  " + http.getUrl() + "ws/face");
		System.out.println("web service (HTTPS): " + https.getUrl() + "ws/face, JKS " + pki.jksFile()
				+ " password " + PkiMaterial.JKS_PASSWORD);
		System.out.println("signature server:    127.0.0.1:" + svs.getPort());
		System.out.println("local PKI + dc=usap: ldap://127.0.0.1:" + directories.local.getListenPort() + " ("
				+ Directories.PKI_BASE + ", dc=usap)");
		System.out.println("JF PKI directory:    ldap://127.0.0.1:" + directories.jf.getListenPort() + " (c=cn)");
		System.out.println("province 33:         ldap://127.0.0.1:" + directories.province.getListenPort() + " (c=cn)");
		System.out.println("PMI directory:       ldap://127.0.0.1:" + directories.pmi.getListenPort() + " (c=cn)");
		System.out.println("audit listener:      udp://127.0.0.1:" + audit.getLocalPort());
		System.out.println("certificates:        " + pki.folder);
		byte[] buffer = new byte[8192];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			audit.receive(packet);
			System.out.println("audit: " + new String(packet.getData(), 0, packet.getLength()));
		}
	}
}
