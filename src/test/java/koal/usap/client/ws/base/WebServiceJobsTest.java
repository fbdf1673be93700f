/*
 * Drives each web-service client (users, organisations, applications, phone book, face recognition
 * and authorisation) through initHttp or initHttps against the FaceServer instances from
 * TestStandIns, plus the signature server SVS. Reads go to the shared HTTP server, whose seeded
 * totals the assertions depend on. Writes go to WRITES, a separate server, so those totals hold
 * whatever order the tests run in. Paged answers come back as a ReturnDataBean holding the page
 * size, total pages, total count and rows. Some tests replace a client's wsBiz to capture the
 * condition XML it sends or to alter a signed reply before the client checks it.
 */
package koal.usap.client.ws.base;

import static koal.usap.client.TestStandIns.*;
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import koal.usap.client.app.ClientForApp;
import koal.usap.client.author.ClientForAuthor;
import koal.usap.client.bean.ConditionBean;
import koal.usap.client.bean.ReturnDataBean;
import koal.usap.client.exception.VerifyFalseException;
import koal.usap.client.junyu.ClientForJunyu;
import koal.usap.client.org.ClientForOrg;
import koal.usap.client.orgphone.ClientForOrgPhone;
import koal.usap.client.svs.SvsClient;
import koal.usap.client.svs.TCPSockClient;
import koal.usap.client.user.ClientForUser;
import koal.usap.client.ws.util.GetDataHelper;

import org.junit.Test;

import stubs.FaceServer;
import stubs.PkiMaterial;

/** Jobs 1 to 11: the web-service calls against the stand-in service and signature server. */
public class WebServiceJobsTest {

	/** A service of its own for the writes, so that the reads of the shared one keep their totals. */
	private static final FaceServer WRITES;

	static {
		try {
			// Any failure to start becomes an ExceptionInInitializerError, so the whole class
			// fails to load instead of running without a write server.
			WRITES = new FaceServer(FaceServer.seed(), PKI, false).start(0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static <T extends ClientForData> T admin(T client, FaceServer server) {
		// Logs in with the account code "320100000001" and the pair admin/admin; the
		// unknown-account test reuses that account code with a wrong password.
		client.initHttp(1, "320100000001", "admin", "admin", server.getUrl());
		return client;
	}

	private static <T extends ClientForData> T usap(T client, FaceServer server) {
		// Logs in as app code "usap", which the authorisation calls need.
		client.initHttp(1, "usap", "name", "pwd", server.getUrl());
		return client;
	}

	private static Date date(String yyyyMMdd) throws Exception {
		// The "+0800" is parsed with the Z pattern, so "20250101" always means midnight at UTC+8,
		// whatever the zone of the JVM.
		return new SimpleDateFormat("yyyyMMddZ").parse(yyyyMMdd + "+0800");
	}

	/**
	 * Keys and values alternate. Keys are cast to String, and an odd count throws at the last key.
	 */
	private static Map<String, Object> record(Object... pairs) {
		Map<String, Object> record = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			record.put((String) pairs[i], pairs[i + 1]);
		}
		return record;
	}

	/** Records each condition XML and hands the call on. */
	private static List<String> record(ClientForData client) {
		// The returned list is live: each call through the client appends its condition XML before
		// it reaches the real request, so index n is the n-th call.
		final List<String> sent = new ArrayList<String>();
		final IWsRequest real = client.wsBiz;
		client.wsBiz = (opName, condXml) -> {
			sent.add(condXml);
			return real.request(opName, condXml);
		};
		return sent;
	}

	@Test
	public void userReads() throws Exception {
		ClientForUser users = admin(new ClientForUser(), HTTP);
		users.setPageSize(2);
		// With 2 per page, page 2 of the 3 users holds only the third user. The totals are 2 pages
		// and 3 records, so page numbers start at 1 here.
		ReturnDataBean<List<Map<String, Object>>> page = users.getAllUserByPage(2, null);
		assertEquals(1, page.getSize());
		assertEquals(2, page.getTotlePage());
		assertEquals(3, page.getTotalNum());
		assertEquals("320100198001010033", page.getData().get(0).get("USER_CODE"));
		// An ORG_CODE equality condition narrows the three users to one.
		assertEquals(1, users.getAllUserByPage(1, Arrays.asList(new ConditionBean("ORG_CODE", "=", "320200000000")))
				.getTotalNum());
		assertEquals("李四", users.getUserByCode("320100198001010022").getData().get("USER_NAME"));
		assertEquals(2, users.getUserByIndate(date("20250101"), null).getTotalNum());
		assertEquals(1, users.getUserByIndate(9, date("20250301"), null).getTotalNum());
		assertEquals("张三", users.getAllMonitorUser(null).get(1).get("USER_NAME"));
		assertEquals(2, users.getUserHisByCode("320100198001010011").getTotalNum());
		assertEquals(2, users.getUserByOrgCode("320100000000", true, 1).getTotalNum());
		assertEquals("李四", users.getFjAdminByUpdated(date("20241201"), null).getData().get(0).get("ADMIN_NAME"));
		assertEquals("T01", users.getPersonnelTag().getData().get(0).get("TAG_CODE"));
	}

	@Test
	public void userChangesAndRefusal() throws Exception {
		ClientForUser users = admin(new ClientForUser(), WRITES);
		assertTrue(users.addOrupdateUser(Arrays.asList(record("USER_CODE", "320100198001010099", "USER_NAME", "赵六",
				"ORG_CODE", "320100000000"))));
		// The update changes only USER_NAME. The later read shows the new name and the ERROR_ITERM
		// of "2" that validateUserInfo set, as a string.
		assertTrue(users.updateUserInfoByCode(record("USER_CODE", "320100198001010099", "USER_NAME", "赵七")));
		assertTrue(users.validateUserInfo("320100198001010099", 2));
		Map<String, Object> user = users.getUserByCode("320100198001010099").getData();
		assertEquals("赵七", user.get("USER_NAME"));
		assertEquals("2", user.get("ERROR_ITERM"));
		try {
			ClientForUser stranger = new ClientForUser();
			// The same account with a wrong password fails before any data comes back, and the
			// server's code and text reach the caller as the exception message.
			stranger.initHttp(1, "320100000001", "admin", "wrong", WRITES.getUrl());
			stranger.getUserByCode("320100198001010099");
			fail("unknown account answered");
		} catch (Exception e) {
			assertEquals("错误代码：1001;错误描述：应用认证失败", e.getMessage());
		}
	}

	@Test
	public void organisations() throws Exception {
		ClientForOrg orgs = admin(new ClientForOrg(), HTTP);
		assertEquals(2, orgs.getAllOrgByPage(1, 2, null).getTotalNum());
		assertEquals("江苏省公安厅", orgs.getOrgByCode("320000000000").getData().get("ORG_NAME"));
		assertEquals(2, orgs.getOrgByIndate(date("20250101"), null).getTotalNum());
		assertEquals(1, orgs.getOrgByIndate(5, date("20250101"),
				Arrays.asList(new ConditionBean("ORG_NAME", "like", "无锡"))).getTotalNum());
		assertEquals("南京市局", orgs.getOrgHisByCode("320100000000").getData().get(0).get("ORG_NAME"));
		assertEquals(2, orgs.getOrgsByParentCode("320000000000").getTotalNum());
		assertEquals("320000000000", orgs.getRootOrg().getData().get("ORG_CODE"));
		ClientForOrg writer = admin(new ClientForOrg(), WRITES);
		// WRITES starts from FaceServer.seed(). The read above found 2 children of this parent,
		// and the added organisation makes it 3.
		assertTrue(writer.addOrupdateOrg(Arrays.asList(record("ORG_CODE", "320300000000", "ORG_NAME", "徐州市公安局",
				"PARENT_CODE", "320000000000"))));
		assertEquals(3, writer.getOrgsByParentCode("320000000000").getTotalNum());
	}

	@Test
	public void applications() throws Exception {
		ClientForApp apps = admin(new ClientForApp(), HTTP);
		assertEquals(1, apps.getAppInforByIndate(date("20241201"), null).getTotalNum());
		assertEquals("统一授权", apps.GetAppInfoByAppCode("usap").getData().get(0).get("APP_NAME"));
		assertEquals(2, apps.getAllAppInfor(null).getTotalNum());
		ClientForApp writer = admin(new ClientForApp(), WRITES);
		assertTrue(writer.addOrupdateApp(Arrays.asList(record("APP_CODE", "app3", "APP_NAME", "新应用"))));
		// The interface log write must succeed too, and the new application is then readable by
		// its code.
		assertTrue(writer.AddOrUpdateAppInterfaceLog(Arrays.asList(record("APP_CODE", "app3", "LOG", "called"))));
		assertEquals("新应用", writer.GetAppInfoByAppCode("app3").getData().get(0).get("APP_NAME"));
	}

	@Test
	public void phoneBookAndFaceRecognition() throws Exception {
		ClientForOrgPhone phones = admin(new ClientForOrgPhone(), HTTP);
		assertEquals("值班室", phones.getOrgPhoneByOperdate(date("20241201")).getData().get(0).get("PHONE_NAME"));
		ClientForJunyu faces = admin(new ClientForJunyu(), HTTP);
		// The same user and token with different photo data give user data in the first case and
		// null data in the second.
		assertEquals("张三", faces.faceRecognize("320100198001010011", "cGhvdG8tMDEx", "t1").getData().get("USER_NAME"));
		assertNull(faces.faceRecognize("320100198001010011", "b3RoZXI=", "t1").getData());
	}

	@Test
	public void authorisationOverTheWebService() throws Exception {
		ClientForAuthor authors = usap(new ClientForAuthor(), HTTP);
		assertEquals(1, authors.getGroupByAppCode(1).getTotalNum());
		assertEquals("R01", authors.getAuthorByUserCode("320100198001010011").getData().get(0).get("ROLES"));
		assertEquals("320100198001010022", authors.getAuthorByUserCert(pem("auxiliary"), false).getData().get(0)
				.get("USER_CODE"));
		assertEquals("R02", authors.getUsapAutherByCert(cert("auxiliary")).getRoleList().get(0).getRoleCode());
		assertEquals(3, authors.getUserByAppCode(1).getTotalNum());
		assertEquals(3, authors.getAuthorByOrgCode("320100000000", 1).getTotalNum());
		assertEquals(2, authors.getRoleByAppCode(1).getTotalNum());
		assertEquals(2, authors.getResourceByAppCode(1).getTotalNum());
		assertEquals(1, authors.getAuthorsByUpdateTime(date("20250301")).getTotalNum());

		ClientForAuthor writer = usap(new ClientForAuthor(), WRITES);
		// The role added next lists resource 103, which is created first.
		assertTrue(writer.mgrResourceByAppCode(record("RESOURCE_CODE", "103", "RESOURCE_NAME", "导出")));
		assertTrue(writer.mgrRoleByAppCode(record("ROLE_CODE", "R03", "ROLE_NAME", "导出员", "RESOURCE_LIST",
				Arrays.asList("101", "103"))));
		// The new role comes third after the two seeded roles, and its RESOURCE_LIST comes back
		// comma-joined.
		assertEquals("101,103", writer.getRoleByAppCode(1).getData().get(2).get("RESOURCE_LIST"));
		// Roles are joined with "|". The result value 1 marks success, while an unknown role code
		// gives 0 and a msg naming it, leaving the stored roles as "R01|R03".
		Map<String, Object> done = writer.updateUserAuthorByCode("320100198001010033", "R01|R03");
		assertEquals(1, done.get("result"));
		assertEquals("R01|R03", writer.getAuthorByUserCode("320100198001010033").getData().get(0).get("ROLES"));
		Map<String, Object> refused = writer.updateUserAuthorByCode("320100198001010033", "R01|R99");
		assertEquals(0, refused.get("result"));
		assertEquals("角色不存在：R99", refused.get("msg"));
	}

	@Test
	public void httpsWithTheJks() throws Exception {
		ClientForAuthor authors = new ClientForAuthor();
		// initHttps takes the JKS path and password instead of an account and password. An unknown
		// app code is refused with error code 1001, as with HTTP.
		authors.initHttps(1, "usap", PKI.jksFile().getPath(), PkiMaterial.JKS_PASSWORD, HTTPS.getUrl());
		assertEquals(2, authors.getRoleByAppCode(1).getTotalNum());
		ClientForAuthor stranger = new ClientForAuthor();
		stranger.initHttps(1, "nobody", PKI.jksFile().getPath(), PkiMaterial.JKS_PASSWORD, HTTPS.getUrl());
		try {
			stranger.getRoleByAppCode(1);
			fail("unknown app answered");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("错误代码：1001"));
		}
	}

	@Test
	public void signedRepliesAreCheckedAndTamperingRefused() throws Exception {
		ClientForOrg orgs = admin(new ClientForOrg(), HTTP);
		// Reply checking is turned on and pointed at the signature server; the untouched reply
		// verifies and its data is returned.
		orgs.setNeedSvs(true);
		orgs.initSvs("127.0.0.1", SVS.getPort());
		assertEquals("江苏省公安厅", orgs.getOrgByCode("320000000000").getData().get("ORG_NAME"));
		final IWsRequest real = orgs.wsBiz;
		// The wrapper base64-decodes the real reply, changes the organisation code inside it and
		// re-encodes it. ISO-8859-1 maps each byte to one char and back, so only the changed
		// digits differ. Verification must then fail with VerifyFalseException.
		orgs.wsBiz = (opName, condXml) -> {
			byte[] p7 = Base64.getDecoder().decode(real.request(opName, condXml));
			String text = new String(p7, "ISO-8859-1").replace("320000000000", "320000000001");
			return Base64.getEncoder().encodeToString(text.getBytes("ISO-8859-1"));
		};
		try {
			orgs.getOrgByCode("320000000000");
			fail("tampered reply accepted");
		} catch (VerifyFalseException e) {
			assertEquals("签名验证失败", e.getMessage());
		}
	}

	@Test
	public void signingAndConnectionTest() throws Exception {
		SvsClient svs = new SvsClient();
		svs.init("127.0.0.1", SVS.getPort());
		// Signing and then verifying must return the original text unchanged.
		assertEquals("签名测试：张三", svs.PKCS7DataVerify(svs.PKCS7DataSign("签名测试：张三")));
		assertEquals("ping", new UsapWsConn(HTTP.getUrl()).connection().test("ping"));
		// The server listens on loopback with a backlog of 1 and accepts once, then closes that
		// connection at once.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			TCPSockClient client = new TCPSockClient("127.0.0.1", server.getLocalPort());
			assertTrue(client.init());
			server.accept().close();
			try {
				// Writes to a closed peer often succeed at first, until the reset comes back. So
				// the client sends for about a second (50 × 20 ms) and must raise SocketException
				// before the loop ends.
				for (int i = 0; i < 50; i++) {
					client.send("x");
					Thread.sleep(20);
				}
				fail("send on a connection the server closed reported as sent");
			} catch (SocketException e) {
				// the write failure reaches the caller
			}
		}
	}

	@Test
	public void requestXmlCarriesFlagsPagingDatesAndConditions() throws Exception {
		ClientForUser users = admin(new ClientForUser(), HTTP);
		List<String> sent = record(users);
		// A page size of 0 leaves the PageSize element out. A like condition is written as an
		// element named after the field, with an op attribute.
		users.setPageSize(0);
		users.getAllUserByPage(1, Arrays.asList(new ConditionBean("USER_NAME", "like", "张")));
		assertFalse(sent.get(0).contains("PageSize"));
		assertTrue(sent.get(0).contains("<SoapCondition><USER_NAME op=\"like\">张</USER_NAME></SoapCondition>"));
		users.setPageSize(50);
		users.setNeedSvs(true);
		users.initSvs("127.0.0.1", SVS.getPort());
		users.getUserByIndate(date("20250101"), null);
		// After setNeedSvs(true), an empty NEED_SVS element is sent. The date condition goes out
		// with a format attribute and 17 digits plus an offset.
		assertTrue(sent.get(1).contains("<PageSize>50</PageSize>"));
		assertTrue(sent.get(1).contains("<NEED_SVS></NEED_SVS>"));
		assertTrue(sent.get(1).matches(".*<USER_INDATE format=\"yyyyMMddHHmmssSSSZ\">\\d{17}[+-]\\d{4}</USER_INDATE>.*"));
		try {
			// A condition with a null op is rejected on the client side with an exception.
			users.getAllUserByPage(1, Arrays.asList(new ConditionBean("USER_NAME", null, "张")));
			fail("condition without op sent");
		} catch (Exception e) {
			assertEquals("查询条件异常：操作符op不能为空！", e.getMessage());
		}
	}

	@Test
	public void dataHelperReadsTheListHeader() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// The first row is a header rather than data. "size" gives 2, a blank TotalPage gives -1,
		// and a missing TotalNum gives -1.
		rows.add(record("size", "2", "TotalPage", " "));
		rows.add(record("A", "1"));
		ReturnDataBean<List<Map<String, Object>>> list = GetDataHelper.getDataToList(rows);
		assertEquals(2, list.getSize());
		assertEquals(-1, list.getTotlePage());
		assertEquals(-1, list.getTotalNum());
		// Data rows exclude the header, so index 0 is the row holding A.
		assertEquals("1", list.getData().get(0).get("A"));
		List<Map<String, Object>> header = new ArrayList<Map<String, Object>>();
		header.add(record("TotalNum", "0"));
		// Only a header is passed, so the missing size gives -1, TotalNum "0" gives 0, and the
		// missing data row gives null.
		ReturnDataBean<Map<String, Object>> none = GetDataHelper.getDataToMap(header);
		assertEquals(-1, none.getSize());
		assertEquals(0, none.getTotalNum());
		assertNull(none.getData());
	}
}
