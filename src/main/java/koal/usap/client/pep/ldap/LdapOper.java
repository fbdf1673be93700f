/*
 * Wraps directory operations for the UnboundID LDAP SDK: adding entries, replacing attributes,
 * recursive deletion, existence checks and three kinds of search. Connections come from the shared
 * LdapPool under this instance's pool name. Callers pair getConnection with releaseConn
 * themselves. The data methods take a connection as a parameter and never release it. The plain
 * search returns null for a missing base DN, and isExists and delete rely on that. Both paged
 * searches return an LdapSearchResult whose context string the caller passes back to fetch the
 * next page.
 */
package koal.usap.client.pep.ldap;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.ServerSideSortRequestControl;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.ldap.sdk.controls.SortKey;
import com.unboundid.ldap.sdk.controls.VirtualListViewRequestControl;
import com.unboundid.ldap.sdk.controls.VirtualListViewResponseControl;
import com.unboundid.util.LDAPTestUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import koal.security.utils.Base64;

public class LdapOper {
	/**
	 * Key into LdapPool; it must name a pool already set up through LdapPool.initLdap, or
	 * getConnection throws.
	 */
	private String poolName;

	/**
	 * One pool registry shared by every LdapOper; setLdapPool replaces it for all instances at
	 * once.
	 */
	private static LdapPool ldapPool = LdapPool.getInstance();

	public LdapOper() {

	}

	public LdapOper(String poolName) {
		this.poolName = poolName;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	/**
	 * 获得连接
	 * 
	 * @return
	 * @throws Exception
	 */
	public LDAPConnection getConnection() throws Exception {
		return ldapPool.getConnection(poolName);
	}

	/**
	 * 释放连接
	 * 
	 * @param ld
	 */
	public void releaseConn(LDAPConnection ld) {
		// A null connection is ignored, so callers can release in a finally block even when
		// getConnection failed.
		if (ld != null)
			ldapPool.releaseConn(this.poolName, ld);
	}

	public static LdapPool getLdapPool() {
		return ldapPool;
	}

	public static void setLdapPool(LdapPool ldapPool) {
		LdapOper.ldapPool = ldapPool;
	}

	/**
	 * ldap新增节点
	 * 
	 * @param lp
	 * @param dn
	 *            新增节点的dn
	 * @param attrs
	 *            新增节点的属性
	 * @throws Exception
	 */
	public void add(LDAPConnection lp, String dn, Collection<Attribute> attrs)
			throws Exception {
		// Only the DN is checked; the attribute collection reaches the Entry constructor as it is.
		if (dn == null || dn.length() == 0)
			throw new Exception(
					"Add function :the dn of node being added is null ");
		Entry entry = new Entry(dn, attrs);
		lp.add(entry);
	}

	/**
	 * ldap修改节点
	 * 
	 * @param lp
	 * @param dn
	 *            修改节点的dn
	 * @param attrs
	 *            修改的属性
	 * @throws Exception
	 */
	public void update(LDAPConnection lp, String dn, Collection<Attribute> attrs)
			throws Exception {
		if (dn == null || dn.length() == 0)
			throw new Exception(
					"Update function :the dn of node being added is null ");
		// A null or empty collection is rejected before any modification is built.
		if (attrs == null || attrs.toArray().length == 0)
			throw new Exception(
					"Update function: the attrs would be modified are null");
		Attribute[] attArray = attrs.toArray(new Attribute[] {});
		Modification[] mods = new Modification[attArray.length];
		for (int i = 0; i < attArray.length; i++) {
			Attribute attr = attArray[i];
			// Every attribute becomes a REPLACE, so values not listed are dropped from the entry;
			// the two certificate attributes are replaced with a single byte value from
			// getValueByteArray instead of string values.
			if (attr.getName().equals("userCertificate;binary")
					|| attr.getName().equals("cACertificate;binary")) {
				// 证书二进制
				mods[i] = new Modification(ModificationType.REPLACE,
						attr.getName(), attr.getValueByteArray());
			} else {
				mods[i] = new Modification(ModificationType.REPLACE,
						attr.getName(), attr.getValues());
			}
		}
		lp.modify(dn, mods);
	}

	/**
	 * ldap删除节点
	 * 
	 * @param lp
	 * @param dn
	 *            删除节点的dn
	 * @throws Exception
	 */
	public void delete(LDAPConnection lp, String dn) throws Exception {
		// Depth-first: each child found one level down is deleted recursively before its parent,
		// since a directory server refuses to remove an entry that still has children; a DN that
		// does not exist is a silent no-op.
		if (isExists(lp, dn)) {
			// 首先找到该节点的子节点，
			// 遍历删除所有子节点。
			// 迭代调用此方法
			String[] attrs = null;
			String filter = "objectclass=*";
			List<SearchResultEntry> childentrys = search(lp, dn,
					SearchScope.ONE, filter, attrs);
			for (int i = 0; i < childentrys.size(); i++) {
				Entry entry = childentrys.get(i);
				delete(lp, entry.getDN());
			}
			lp.delete(dn);
		}
	}

	/**
	 * Base-scope search on the DN itself; true only when the entry itself comes back.
	 */
	public boolean isExists(LDAPConnection conn, String dn) throws Exception {
		String[] attrs = null;
		String filter = "objectclass=*";
		// search gives null for a missing dn (no such object)
		List<SearchResultEntry> results = search(conn, dn, SearchScope.BASE, filter, attrs);
		// 如果没有查到内容，则表示不存在。
		return results != null && results.size() != 0;
	}

	/**
	 * Subtree shortcut of the method below; with no attrs the server returns its default attribute
	 * set.
	 */
	protected static List<SearchResultEntry> search(LDAPConnection lp,
			String dn, String filter, String... attrs) throws Exception {
		return search(lp, dn, SearchScope.SUB, filter, attrs);
	}

	/**
	 * 
	 * @param lp
	 * @param dn
	 * @param scope
	 * @param filter
	 * @param attrs
	 * @return
	 * @throws Exception
	 */
	protected static List<SearchResultEntry> search(LDAPConnection lp,
			String dn, SearchScope scope, String filter, String... attrs)
			throws Exception {
		try {
			SearchRequest request = new SearchRequest(dn, scope, filter, attrs);
			SearchResult results = lp.search(request);
			if (results == null)
				throw new Exception("Searching for the dn " + dn
						+ " that is not exist.");
			return results.getSearchEntries();
		} catch (Exception e) {
			// A missing base DN, matched by the "no such object" result in the exception text, returns
			// null rather than an empty list. Callers must check for null; other errors are rethrown.
			if (e instanceof LDAPSearchException) {
				LDAPSearchException ldapEx = (LDAPSearchException) e;
				// The check is on the exception's text, so it depends on the result-code name
				// appearing in toString.
				if (ldapEx.toString().indexOf("no such object") > -1) {
					return null;
				}
			}
			throw e;
		}
	}

	/**
	 * 支持多列排序和分页
	 * 
	 * @param lp
	 * @param dn
	 * @param scope
	 * @param filter
	 * @param sorts
	 * @param pageSize
	 * @param page
	 * @param vlvContentCount
	 * @param vlvContextIDStr
	 * @param attrs
	 * @return
	 * @throws Exception
	 */
	public static LdapSearchResult search(LDAPConnection lp, String dn,
			SearchScope scope, String filter, String sorts[], int pageSize,
			int page, int vlvContentCount, String vlvContextIDStr,
			String... attrs) throws Exception {
		// Sort keys are trimmed and blank ones dropped before they become a server-side sort
		// control; paging uses a virtual list view control, and page is zero-based.
		SearchRequest request = new SearchRequest(dn, scope, filter, attrs);

		List<Control> controlList = new ArrayList<Control>();

		// 设置排序
		if (sorts != null) {
			List<SortKey> sortKey = new ArrayList<SortKey>();
			for (String sort : sorts) {
				if (sort != null && sort.trim().length() > 0) {
					sortKey.add(new SortKey(sort.trim()));
				}
			}
			if (sortKey.size() > 0) {
				ServerSideSortRequestControl serverSortControl = new ServerSideSortRequestControl(
						sortKey.toArray(new SortKey[] {}));
				controlList.add(serverSortControl);
			}// end if
		}// end if

		// 设置分页
		if (pageSize < 1) {
			// A non-positive page size falls back to 10000 entries per page.
			pageSize = 10000;
		}

		// Example: pageSize 20 and page 3 give offset 61, because the page index starts at 0 and
		// VLV offsets start at 1.
		int vlvOffset = page * pageSize + 1;
		ASN1OctetString vlvContextID = null;
		// The context ID from the previous page's result is sent back so the server can keep to
		// the same list; null on the first call.
		if (vlvContextIDStr != null) {
			vlvContextID = new ASN1OctetString(vlvContextIDStr);
		}
		if (vlvOffset == 0)
			vlvOffset = 1;

		// Target offset vlvOffset with zero entries before and pageSize-1 after returns at most
		// pageSize entries, so pageSize 20 and page 3 give entries 61 through 80; vlvContentCount
		// is the list size from the previous result.
		controlList.add(new VirtualListViewRequestControl(vlvOffset,
				0, // 此处必须填0
				pageSize - 1,// 实际结果集
				vlvContentCount, vlvContextID));
		
		request.setControls(controlList.toArray(new Control[] {}));
		// 请求查询
		SearchResult results = lp.search(request);
		if (results == null)
			throw new Exception("Searching for the dn " + dn
					+ " that is not exist.");
		// Throws an AssertionError when the reply carries no virtual list view response control.
		LDAPTestUtils
				.assertHasControl(results, VirtualListViewResponseControl.VIRTUAL_LIST_VIEW_RESPONSE_OID);
		
		VirtualListViewResponseControl vlvResponseControl = VirtualListViewResponseControl
				.get(results);
		// The server's content count and context ID replace the values passed in and are returned
		// for the next call.
		vlvContentCount = vlvResponseControl.getContentCount();
		vlvContextID = vlvResponseControl.getContextID();
		
		
		List<SearchResultEntry> entrys = results.getSearchEntries();
		
		LdapSearchResult ldapSeaResult = new LdapSearchResult();
		ldapSeaResult.setEntrys(entrys);
		ldapSeaResult.setVlvContentCount(vlvContentCount);
		// The context ID travels as plain text through stringValue, not as Base64 like in the
		// paged variant below.
		ldapSeaResult.setVlvContextIDStr(vlvContextID == null ? null : vlvContextID.stringValue());
		
		return ldapSeaResult;
	}

	/**
	 * Simple paged results variant: vlvContextIDStr is a Base64 cookie from the previous call,
	 * null for the first page; it takes no sort and no page number, so pages are read strictly in
	 * order.
	 */
	public static LdapSearchResult search(LDAPConnection ldapConn, String dn,
			SearchScope scope, String filter, int pageSize,
			String vlvContextIDStr, String... attrs) throws Exception {
		
		SearchRequest searchRequest = new SearchRequest(dn, scope, filter, attrs);
		
		ASN1OctetString resumeCookie = null;
		if (pageSize < 1) 
			pageSize = 10000;
		
		if (vlvContextIDStr != null) {
			// Decodes the Base64 text, then the BER-encoded octet string that the encode call
			// further down produces.
			resumeCookie = ASN1OctetString.decodeAsOctetString(Base64.decode(vlvContextIDStr));
		}
		
		// 设置分页
		searchRequest.setControls( new Control[]
                {  new SimplePagedResultsControl(pageSize, resumeCookie) } );
		
		// 请求查询
		SearchResult searchResult = ldapConn.search(searchRequest);
		
		// Without the simple paged results control in the response this throws an AssertionError.
		LDAPTestUtils.assertHasControl(searchResult, SimplePagedResultsControl.PAGED_RESULTS_OID);
		SimplePagedResultsControl responseControl = SimplePagedResultsControl.get(searchResult);
		
		LdapSearchResult result = new LdapSearchResult();
		
		// A cookie is returned only while more pages remain; a null context string in the result
		// marks the last page.
		if (responseControl.moreResultsToReturn()) {
			resumeCookie = responseControl.getCookie();
			result.setVlvContextIDStr(new String(Base64.encode(resumeCookie.encode())));
		}
		
		result.setEntrys(searchResult.getSearchEntries());
		// Here the count is the number of entries on this page, not the size of the whole result
		// set.
		result.setVlvContentCount(searchResult.getEntryCount());
		
		return result;
	}
}
