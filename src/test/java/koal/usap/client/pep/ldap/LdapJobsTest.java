/*
 * Tests the LDAP layer against the directory that the pool named by POOL and the fixtures of
 * TestStandIns reach. It covers entry writes, binary values and subtree deletes through LdapOper,
 * and sorted and cookie paging through USAPLdapOper and LdapOper, checked to give the same cn
 * order. It also covers date and filter building in LdapOperUtil, LdapOperHelper lookups that
 * return null for some seeded codes, and authorisation read from dc=usap with its UDP audit
 * datagram. Each LDAP test borrows one connection and gives it back in a finally block. The
 * writing tests delete their own ou again, so the searches over innerPerson entries still count
 * five.
 */
package koal.usap.client.pep.ldap;

import static koal.usap.client.TestStandIns.*;
import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import koal.usap.client.author.ClientForAuthor;
import koal.usap.client.bean.AuthorBean;
import koal.usap.client.pep.LdapAuthorMgr;
import koal.usap.client.pep.bean.AuditBean;
import koal.usap.client.pep.ldap.biz.author.LdapForAuthorImpl;
import koal.usap.client.pep.ldap.impl.USAPLdapOper;

import org.junit.Test;

import stubs.Directories;

/** Jobs 15 and 16: LDAP pools and operations, and authorisation read from the dc=usap tree. */
public class LdapJobsTest {

	/**
	 * Every LdapOper, USAPLdapOper and LdapForAuthorImpl built in this class is given this same
	 * string.
	 */
	private static final String POOL = "pki_ldap_pool_name";

	static {
		// Reading PKI_FOR_CERT here makes sure it is set before any test runs; if it is null, the
		// class fails to load.
		assertNotNull(PKI_FOR_CERT);
	}

	/**
	 * Reads the arguments two at a time as name then value, so an odd count throws at the last
	 * name. Each pair goes through LdapOperUtil.addAttr, which drops a pair whose value is empty:
	 * attrs("a", "x", "b", "") has one attribute (see ldapOperUtilFormatsDatesAndFilters).
	 */
	private static List<Attribute> attrs(String... pairs) {
		List<Attribute> attrs = new ArrayList<Attribute>();
		for (int i = 0; i < pairs.length; i += 2) {
			LdapOperUtil.addAttr(attrs, pairs[i], pairs[i + 1]);
		}
		return attrs;
	}

	@Test
	public void ldapOperAddsUpdatesBinaryAndDeletesSubtree() throws Exception {
		LdapOper oper = new LdapOper(POOL);
		LDAPConnection conn = oper.getConnection();
		try {
			oper.add(conn, "ou=oper,dc=usap", attrs("objectClass", "organizationalUnit", "ou", "oper"));
			oper.add(conn, "cn=a,ou=oper,dc=usap", attrs("objectClass", "innerPerson", "cn", "a", "sn", "old"));
			// The DER bytes become a binary attribute value, which is read back below and compared
			// byte for byte.
			byte[] der = cert("good").getEncoded();
			// One update call both adds the certificate and replaces sn "old" with "new".
			oper.update(conn, "cn=a,ou=oper,dc=usap",
					Arrays.asList(new Attribute("userCertificate;binary", der), new Attribute("sn", "new")));
			// A BASE scope search returns only the named entry, so get(0) is cn=a itself.
			SearchResultEntry entry = LdapOper.search(conn, "cn=a,ou=oper,dc=usap", SearchScope.BASE, "(objectclass=*)").get(0);
			assertArrayEquals(der, entry.getAttributeValueBytes("userCertificate;binary"));
			assertEquals("new", entry.getAttributeValue("sn"));
			assertTrue(oper.isExists(conn, "cn=a,ou=oper,dc=usap"));
			// Deleting the ou also removes cn=a beneath it. The short search overload then reports
			// "no entries" as null, not as an empty list.
			oper.delete(conn, "ou=oper,dc=usap");
			assertNull(LdapOper.search(conn, "ou=oper,dc=usap", "(objectclass=*)"));
			assertFalse(oper.isExists(conn, "ou=oper,dc=usap"));
			// A second delete of a DN that is already gone must not throw, or the test fails here.
			oper.delete(conn, "ou=oper,dc=usap");
		} finally {
			oper.releaseConn(conn);
		}
	}

	@Test
	public void usapLdapOperPagesSortedAndByCookie() throws Exception {
		USAPLdapOper oper = new USAPLdapOper(POOL);
		// getConnection and releaseConn are static on USAPLdapOper, while add, update and delete
		// are called on the instance.
		LDAPConnection conn = USAPLdapOper.getConnection();
		try {
			oper.add(conn, "ou=usap-oper,dc=usap", attrs("objectClass", "organizationalUnit", "ou", "usap-oper"));
			assertTrue(oper.isExists(conn, "ou=usap-oper,dc=usap"));
			oper.update(conn, "ou=usap-oper,dc=usap", attrs("description", "changed"));
			oper.delete(conn, "ou=usap-oper,dc=usap");
			assertFalse(oper.isExists(conn, "ou=usap-oper,dc=usap"));
			// getEntrys reports no match as null.
			assertNull(LdapOperHelper.getEntrys(conn, "dc=usap", "(ou=usap-oper)", "usap-oper"));

			// These are the five seeded innerPerson cn values in ascending order, which is the
			// order the cn sort must give.
			List<String> everyone = Arrays.asList("000000000000000000", "320100198001010011", "320100198001010022",
					"320100198001010033", "320100198001010100");
			// The same paging runs once through USAPLdapOper and once through LdapOper, and both
			// must give this one order.
			for (boolean usap : new boolean[] { true, false }) {
				List<String> joined = new ArrayList<String>();
				// Pages are numbered from 0. With 2 per page, pages 0, 1 and 2 give 2 + 2 + 1 = 5
				// entries, and getVlvContentCount reports the full total of 5 on every page.
				for (int page = 0; page < 3; page++) {
					LdapSearchResult sorted = usap
							? USAPLdapOper.search(conn, "dc=usap", SearchScope.SUB, "(objectclass=innerPerson)",
									new String[] { "cn" }, 2, page, 0, null, "cn")
							: LdapOper.search(conn, "dc=usap", SearchScope.SUB, "(objectclass=innerPerson)",
									new String[] { "cn" }, 2, page, 0, null, "cn");
					assertEquals(5, sorted.getVlvContentCount());
					for (SearchResultEntry entry : sorted.getEntrys()) {
						joined.add(entry.getAttributeValue("cn"));
					}
				}
				// Equality with the full sorted list shows that the pages neither overlap nor skip
				// an entry.
				assertEquals(everyone, joined);
			}

			// Cookie paging starts with a null cookie. Each page's getVlvContextIDStr is passed to
			// the next call, and the loop stops once it comes back null.
			List<String> seen = new ArrayList<String>();
			String cookie = null;
			int pages = 0;
			do {
				// The calls alternate between the two classes, so a cookie from one must be
				// accepted by the other.
				LdapSearchResult page = pages % 2 == 0
						? USAPLdapOper.search(conn, "dc=usap", SearchScope.SUB, "(objectclass=innerPerson)", 2, cookie, "cn")
						: LdapOper.search(conn, "dc=usap", SearchScope.SUB, "(objectclass=innerPerson)", 2, cookie, "cn");
				for (SearchResultEntry entry : page.getEntrys()) {
					seen.add(entry.getAttributeValue("cn"));
				}
				cookie = page.getVlvContextIDStr();
				pages++;
			} while (cookie != null);
			// Five entries at two per page take 2, 2 and 1, so the third page must be the first to
			// return a null cookie.
			assertEquals(3, pages);
			assertEquals(5, seen.size());
		} finally {
			USAPLdapOper.releaseConn(conn);
		}
	}

	@Test
	public void ldapOperUtilFormatsDatesAndFilters() {
		Date date = new Date(1700000000000L);
		// The date survives formatDate then parseDate exactly, while text that does not parse
		// gives null rather than an exception.
		assertEquals(date, LdapOperUtil.parseDate(LdapOperUtil.formatDate(date)));
		assertNull(LdapOperUtil.parseDate("yesterday"));
		assertEquals(1, attrs("a", "x", "b", "").size());
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("CODE", "32");
		data.put("TIME", date);
		Map<String, String> names = new HashMap<String, String>();
		names.put("ou", "CODE");
		names.put("modifyTimestamp", "TIME");
		names.put("st", "MISSING");
		data.put("NAME", "a*(b)");
		names.put("cn", "NAME");
		// Each key of names is an LDAP attribute and each value is a key into data. The missing
		// "MISSING" key leaves st out, and a Date becomes a >= test. Strings have their filter
		// characters escaped: "a*(b)" becomes a\2a\28b\29.
		String filter = LdapOperUtil.createFilter(data, names);
		assertTrue(filter.contains("(ou=32)"));
		assertTrue(filter.contains("(cn=a\\2a\\28b\\29)"));
		assertTrue(filter.contains("(modifyTimestamp>=" + LdapOperUtil.formatDate(date) + ")"));
		assertFalse(filter.contains("st="));
		// The text passed here as "secret" must not appear in toString.
		assertFalse(new ClientLdapConfig(1, 10, "127.0.0.1", 389, "dc=usap", "cn=admin", "secret", 5000).toString().contains("secret"));
	}

	@Test
	public void ldapOperHelperSkipsDeletedNodesAndSystemOrganisations() throws Exception {
		LdapOper oper = new LdapOper(POOL);
		LDAPConnection conn = oper.getConnection();
		try {
			// Of the three organisation codes, only the first finds an entry, and an empty code
			// gives null instead of throwing.
			assertNotNull(LdapOperHelper.getOrgEntryByCode(conn, "320000000000"));
			assertNull(LdapOperHelper.getOrgEntryByCode(conn, "320000000099"));
			assertNull(LdapOperHelper.getOrgEntryByCode(conn, "320000000098"));
			assertNull(LdapOperHelper.getOrgEntryByCode(conn, ""));
			// This user is among the five innerPerson entries that the paging test finds, yet this
			// lookup with a null organisation returns null.
			assertNull(LdapOperHelper.getUserEntryByCode(conn, "320100198001010100", null));
			assertEquals(1, LdapOperHelper.getUserEntryByCode(conn, "000000000000000000", "320000000000").size());
			// The authorisation entry lives at appPower=<app>,cn=<user code>,ou=<org
			// code>,dc=usap.
			assertEquals("appPower=usap,cn=000000000000000000,ou=320000000000,dc=usap",
					LdapOperHelper.getAuthorEntryByCode(conn, "usap", "000000000000000000", null).getDN());
			try {
				// A blank user code is rejected with an exception, while a blank organisation code
				// above just gives null.
				LdapOperHelper.getAuthorEntryByCode(conn, "usap", " ", null);
				fail("blank user code accepted");
			} catch (Exception e) {
				assertEquals("人员身份证号不能为空！", e.getMessage());
			}
		} finally {
			oper.releaseConn(conn);
		}
	}

	@Test
	public void authorisationFromLdapWithAuditDatagram() throws Exception {
		// LdapAuthorMgr connects to the port the DIRECTORIES.local listener reports, with dc=usap
		// as its base.
		AuthorBean bean = new LdapAuthorMgr(new ClientLdapConfig("127.0.0.1", DIRECTORIES.local.getListenPort(), "dc=usap"),
				null).getClientAuthor().getAuthor("000000000000000000", Directories.APP_CODE, null);
		assertEquals(2, bean.getRoleList().size());
		assertEquals("管理员", bean.getRoleList().get(0).getRoleName());
		// The first role carries resources 101 and 102, and the second has none, which shows as
		// null rather than as an empty list.
		assertEquals(Arrays.asList("101", "102"), bean.getRoleList().get(0).getResourceList());
		assertNull(bean.getRoleList().get(1).getResourceList());
		// toRoleOrResoure joins the resource codes with "|", so the first role's codes lead the
		// string.
		assertTrue(bean.toRoleOrResoure().startsWith("101|102"));
		// A user with no authorisation gets an empty role list, not null.
		assertTrue(new LdapForAuthorImpl(POOL).getAuthor("320100198001010100", Directories.APP_CODE, null).getRoleList().isEmpty());

		ClientForAuthor client = new ClientForAuthor();
		client.setAppCode(Directories.APP_CODE);
		// The AuditBean points at this local UDP socket. With its first argument true, the lookup
		// also sends the AuthorBean there as JSON, which Gson reads back.
		try (DatagramSocket audit = udp()) {
			AuthorBean byCert = client.getAuthorFromLdapByCert(pem("good"),
					new AuditBean(true, "127.0.0.1", audit.getLocalPort()));
			assertEquals("320100198001010011", byCert.getUserCode());
			AuthorBean sent = new Gson().fromJson(receive(audit), AuthorBean.class);
			assertEquals("320100198001010011", sent.getUserCode());
			assertEquals("R01", sent.getRoleList().get(0).getRoleCode());

			// With the AuditBean flag false, nothing must be sent. receive is given 500 ms, and a
			// timeout is the passing outcome, while any datagram reaches fail.
			client.getAuthorFromLdapByCode("000000000000000000", new AuditBean(false, "127.0.0.1", audit.getLocalPort()));
			audit.setSoTimeout(500);
			try {
				fail("audit sent: " + receive(audit));
			} catch (SocketTimeoutException e) {
				// none asked for, none sent
			}
		}
	}
}
