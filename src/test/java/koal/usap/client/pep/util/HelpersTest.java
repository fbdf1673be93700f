/*
 * Checks helpers that need no server: role and resource pairing in AuthorBean, header parsing and
 * URL coding in HttpReqHeadUtil, date-range helpers in TimeUtil, and reads with defaults in
 * ConsoleUtils. The console test swaps System.in for a byte stream on each read and puts the real
 * stream back in finally.
 */
package koal.usap.client.pep.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import koal.usap.client.bean.AuthorBean;
import koal.usap.client.ws.util.HttpReqHeadUtil;

import org.junit.Test;

/** The helpers that the jobs rest on: AuthorBean's LDAP roles, HttpReqHeadUtil, TimeUtil and ConsoleUtils. */
public class HelpersTest {

	@Test
	public void authorBeanRejectsRoleResourceMismatch() {
		AuthorBean bean = new AuthorBean("u", "app");
		try {
			// Roles come as CODE=name and resources as CODE->codes. R3 has a resource list but no
			// role, so the call throws.
			bean.setLDAPRoleResource(Arrays.asList("R1=a", "R2=b"), Arrays.asList("R1->5,7", "R3->9"));
			fail("mismatched role and resource lists accepted");
		} catch (Exception e) {
			assertEquals("资源列表和角色列表中的角色编码不匹配，请检查LDAP节点是否正确", e.getMessage());
		}
		// The resources of R1, paired before the mismatch was found, stay on the bean as "5|7".
		assertEquals("5|7", bean.toRoleOrResoure());
	}

	@Test
	public void httpHeadValuesAndEncoding() throws Exception {
		// Pairs are split on ';', and each key is trimmed and upper-cased: " st = 32" becomes key
		// "ST" with value " 32", keeping its leading space. "bare" has no '=' and is dropped,
		// leaving 2 entries.
		Map<String, String> head = HttpReqHeadUtil.convertStrToMap(" cn=张三; st = 32;bare");
		assertEquals("张三", head.get("CN"));
		assertEquals(" 32", head.get("ST"));
		assertEquals(2, head.size());
		// The encoder uses an encoding that writes this character as two bytes, and the decoder
		// reverses it, while a null input decodes to null.
		assertEquals("%D5%C5", HttpReqHeadUtil.urlEncoder("张"));
		assertNull(HttpReqHeadUtil.uRLDecoder(null));
		assertEquals("张三", HttpReqHeadUtil.uRLDecoder(HttpReqHeadUtil.urlEncoder("张三")));
	}

	@Test
	public void timeUtilSplitsRangesByModifyTime() throws Exception {
		Date start = new Date(0);
		Date end = new Date(1000);
		// The midpoint of 0 and 1000 ms is 500 ms. checkData accepts a 1000 ms range but rejects a
		// 500 ms one.
		assertEquals(new Date(500), TimeUtil.getMidData(start, end));
		assertTrue(TimeUtil.checkData(start, end));
		assertFalse(TimeUtil.checkData(start, new Date(500)));
		// The filter is two modifyTimestamp clauses, each with a 14-digit time and a trailing Z.
		assertTrue(TimeUtil.createFilterByModifyTime(start, end).matches("\\(modifyTimestamp>=\\d{14}Z\\)\\(modifyTimestamp<=\\d{14}Z\\)"));
		// A blank string converts to the same Date as this fixed text.
		assertEquals(TimeUtil.convertDate("19700101000000000+0800"), TimeUtil.convertDate(" "));
	}

	@Test
	public void consoleReadsWithDefaults() {
		InputStream in = System.in;
		try {
			// "12" parses to 12, "x" falls back to the default 3, "yes" reads as true, and an
			// empty line returns the default string.
			System.setIn(new ByteArrayInputStream("12\n".getBytes()));
			assertEquals(12, ConsoleUtils.readInt(3));
			System.setIn(new ByteArrayInputStream("x\n".getBytes()));
			assertEquals(3, ConsoleUtils.readInt(3));
			System.setIn(new ByteArrayInputStream("yes\n".getBytes()));
			assertTrue(ConsoleUtils.readBoolean(false));
			System.setIn(new ByteArrayInputStream("\n".getBytes()));
			assertEquals("dflt", ConsoleUtils.readString("dflt"));
		} finally {
			System.setIn(in);
		}
	}
}
