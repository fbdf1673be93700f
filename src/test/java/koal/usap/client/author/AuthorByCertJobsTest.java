/*
 * Tests authorisation by certificate through ClientForAuthor and JitAcComp, the audit line sent
 * over UDP, and the sync notices handled by RecieveMsgUdpServer. Every test uses the shared
 * servers and directories from TestStandIns. Each call is made against a UDP socket that the test
 * reads back.
 */
package koal.usap.client.author;

import static koal.usap.client.TestStandIns.*;
import static org.junit.Assert.*;

import com.talvevo.attr.JitAcComp;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import koal.usap.client.exception.VerifyFalseException;
import koal.usap.client.pep.util.FileUtil;
import koal.usap.client.ws.RecieveMsgUdpServer;

import org.junit.Test;

import stubs.Directories;

/** Jobs 18 to 21: authorisation by certificate, JitAcComp, the audit log and the sync notices. */
public class AuthorByCertJobsTest {

	/**
	 * Builds a fresh HTTP client and asks for the privileges of the named certificate by the given
	 * way. The PMI directory, the app and local codes, and the audit target on the given socket
	 * are all fixed. The client IP is 10.0.0.8.
	 */
	private static String authorByCert(String alias, int way, DatagramSocket audit) throws Exception {
		ClientForAuthor client = new ClientForAuthor();
		client.initHttp(1, Directories.APP_CODE, "name", "pwd", HTTP.getUrl());
		return client.getAuthorByCert(cert(alias), "127.0.0.1", "c=cn", String.valueOf(DIRECTORIES.pmi.getListenPort()),
				Directories.APP_CODE, Directories.LOCAL_CODE, "udp", "127.0.0.1", String.valueOf(audit.getLocalPort()),
				"10.0.0.8", 0, 0, way);
	}

	@Test
	public void eachAuthorWayThenTheAuditLine() throws Exception {
		try (DatagramSocket audit = udp()) {
			// Way 1 gives P01|P02 for good and 101 for auxiliary, and null for local-ca. Each call
			// still sends one audit line naming the certificate's subject.
			assertEquals("P01|P02", authorByCert("good", 1, audit));
			assertTrue(receive(audit).contains("CN=\"Zhang 320100198001010011\""));
			assertEquals("101", authorByCert("auxiliary", 1, audit));
			assertTrue(receive(audit).contains("GN=\"Li\""));
			assertNull(authorByCert("local-ca", 1, audit));
			assertTrue(receive(audit).contains("CN=\"Local Police CA\""));
			assertEquals("101|102", authorByCert("good", 2, audit));
			// Lines that are not checked are still read, so the next receive matches the next
			// call.
			receive(audit);
			assertNull(authorByCert("province", 2, audit));
			receive(audit);
			assertEquals("P01|P02", authorByCert("province", 3, audit));
			assertTrue(receive(audit).contains("ST=\"33Police\""));
			// Way 7 returns null but still sends an audit line that carries the url field.
			assertNull(authorByCert("good", 7, audit));
			assertTrue(receive(audit).contains("url=\"https://audit.example/320000usap\""));
		}
		// With no audit host or port, no datagram is sent, and way 2 still answers 101|102.
		ClientForAuthor noAudit = new ClientForAuthor();
		noAudit.initHttp(1, Directories.APP_CODE, "name", "pwd", HTTP.getUrl());
		assertEquals("101|102", noAudit.getAuthorByCert(cert("good"), null, null, null, Directories.APP_CODE,
				Directories.LOCAL_CODE, null, null, "", null, 0, 0, 2));
		try (DatagramSocket audit = udp()) {
			// Way 3 for auxiliary must throw, and its message must contain that number.
			authorByCert("auxiliary", 3, audit);
			fail("privileges for a holder the PMI doesn't know");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("320100198001010022"));
		}
	}

	/**
	 * Sets up JitAcComp with both PKI directories, both checks on, way 1 and an audit target. It
	 * then asks for privileges for a good certificate and then for a revoked one.
	 */
	@Test
	public void jitAcCompChecksTheCertificateThenGivesPrivileges() throws Exception {
		try (DatagramSocket audit = udp()) {
			JitAcComp comp = new JitAcComp();
			comp.setParameter("127.0.0.1", String.valueOf(DIRECTORIES.local.getListenPort()));
			comp.setPkiDn(Directories.PKI_BASE);
			comp.setJFParameter("127.0.0.1", String.valueOf(DIRECTORIES.jf.getListenPort()));
			comp.setJFPKIBaseDN("c=cn");
			comp.isCheckCertPath(true);
			comp.isCheckCRL(true);
			comp.setBaseDN("c=cn");
			comp.setAuthorWay(1);
			comp.setAuditParameter("127.0.0.1", String.valueOf(audit.getLocalPort()));
			comp.setClientIP("10.0.0.8");
			comp.initAuthors(1, HTTP.getUrl(), Directories.APP_CODE, null, null, "name", "pwd");
			String pmiPort = String.valueOf(DIRECTORIES.pmi.getListenPort());
			comp.setPKICertificate(cert("good"));
			assertEquals("P01|P02", comp.getPrivilegeList("127.0.0.1", pmiPort, Directories.APP_CODE, Directories.LOCAL_CODE));
			assertTrue(receive(audit).contains("ip=\"10.0.0.8\""));
			// A revoked certificate must raise VerifyFalseException with the revocation message
			// rather than return privileges.
			comp.setPKICertificate(cert("revoked"));
			try {
				comp.getPrivilegeList("127.0.0.1", pmiPort, Directories.APP_CODE, Directories.LOCAL_CODE);
				fail("revoked certificate given privileges");
			} catch (VerifyFalseException e) {
				assertEquals("证书已废除", e.getMessage());
			}
		}
	}

	/**
	 * Checks the exact layout of the audit line: a <14> prefix, then DATE, CN, GN, O, ST, ip, url
	 * and result in that order.
	 */
	@Test
	public void sendLogToSaLine() throws Exception {
		ClientForAuthor client = new ClientForAuthor();
		try (DatagramSocket audit = udp()) {
			client.sendLogToSA(pem("good"), "10.0.0.9", "127.0.0.1", audit.getLocalPort(), "app1");
			String line = receive(audit);
			assertTrue(line.matches("<14>.*: DATE=\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\" CN=\"Zhang 320100198001010011\""
					+ " GN=\"Zhang\" O=\"Police\" ST=\"32Police\" ip=\"10.0.0.9\" url=\"https://audit.example/app1\" result=\".*\""));

			// the one- and two-argument forms read SAIP, SAPORT and appCodeOrUrl from the settings file
			Properties settings = FileUtil.readFile();
			settings.setProperty("SAPORT", String.valueOf(audit.getLocalPort()));
			// Writes the changed settings into test-classes, so that the next FileUtil.readFile
			// returns the free SAPORT. The finally block deletes the file.
			File shadow = new File(FileUtil.class.getResource("/").toURI().resolve("../test-classes/usap-client.properties"));
			try (FileOutputStream out = new FileOutputStream(shadow)) {
				settings.store(out, "test copy of usap-client.properties, SAPORT on a free port");
			}
			try {
				client.sendLogToSA(pem("auxiliary"));
				// Without an IP argument the line carries an empty ip, and the url ends with
				// appCodeOrUrl from the settings.
				assertTrue(receive(audit).contains("ip=\"\" url=\"https://audit.example/" + settings.getProperty("appCodeOrUrl")));
				client.sendLogToSA(pem("auxiliary"), "10.0.0.7");
				assertTrue(receive(audit).contains("ip=\"10.0.0.7\""));
			} finally {
				shadow.delete();
			}
		}
	}

	/**
	 * Runs a RecieveMsgUdpServer whose first org sync throws. The test sends the notices ORG,
	 * USER, a blank one and ALL, and expects org, user, org, user. So the blank notice runs
	 * nothing, ALL runs both syncs, and the server keeps going after a failed sync.
	 */
	@Test
	public void syncNoticesRunTheirSync() throws Exception {
		final List<String> runs = Collections.synchronizedList(new ArrayList<String>());
		final int port;
		// Binds a socket and closes it only to learn a free port for the server.
		try (DatagramSocket free = udp()) {
			port = free.getLocalPort();
		}
		Thread server = new Thread(new RecieveMsgUdpServer() {
			public int getRecieveUpdMsgPort() {
				return port;
			}

			boolean failedOnce;

			public void synOrgDataFromUpSys() throws Exception {
				runs.add("org");
				if (!failedOnce) {
					failedOnce = true;
					throw new Exception("the first org sync fails");
				}
			}

			public void synUserDataFromUpSys() {
				runs.add("user");
			}

			public void exe(java.net.DatagramPacket packet) {
			}
		});
		// As a daemon thread, the server cannot keep the JVM alive after the tests.
		server.setDaemon(true);
		server.start();
		try (DatagramSocket sender = udp()) {
			// Resends the whole batch up to 50 times, waiting 100 ms each round, until the server
			// is listening and all four runs appear. Clearing runs first means only one full batch
			// is compared. failedOnce stays set across rounds.
			for (int i = 0; i < 50 && runs.size() < 4; i++) {
				runs.clear();
				for (String notice : new String[] { "ORG", "USER", "  ", "ALL" }) {
					byte[] data = notice.getBytes();
					sender.send(new java.net.DatagramPacket(data, data.length, java.net.InetAddress.getByName("127.0.0.1"), port));
				}
				Thread.sleep(100);
			}
		}
		assertEquals(Arrays.asList("org", "user", "org", "user"), runs);
	}
}
