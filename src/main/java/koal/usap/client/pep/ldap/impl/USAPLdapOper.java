package koal.usap.client.pep.ldap.impl;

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
import koal.usap.client.pep.ldap.LdapPool;
import koal.usap.client.pep.ldap.LdapSearchResult;

/**
 * LDAP服务器增删改查接口实现类
 * 
 */
public class USAPLdapOper {
	/**
	 * Static, so every instance shares one pool name. Constructing with a name or calling
	 * setPoolName redirects connection handling for all instances.
	 */
	private static String poolName = null;//连接池名称
	private static LdapPool ldapPool = LdapPool.getInstance();

	/**
	 * 构造函数
	 */
	public USAPLdapOper() {
	}

	/**
	 * 构造函数
	 * 
	 * @param poolName 连接池名称
	 */
	public USAPLdapOper(String poolName) {
		USAPLdapOper.poolName = poolName;
	}

	/**
	 * 根据poolName获取该连接池名称
	 * @return 
	 * 		返回poolName
	 */
	public String getPoolName() {
		return poolName;
	}

	/**
	 * 根据poolName设置该连接池名称
	 * 
	 * @param poolName 设置的poolName
	 */
	public void setPoolName(String poolName) {
		USAPLdapOper.poolName = poolName;
	}

	/**
	 * 从连接池获取连接
	 * @return 返回连接
	 * @throws Exception 操作失败
	 */
	public static LDAPConnection getConnection() throws Exception {
		return ldapPool.getConnection(poolName);
	}

	/**
	 * 将连接释放回连接池
	 * 
	 * @param ld 连接
	 */
	public static void releaseConn(LDAPConnection ld) {
		// Null is ignored so that finally blocks can release a connection that was never obtained.
		if (ld != null) {
			ldapPool.releaseConn(poolName, ld);
		}
	}

	/**
	 * 在指定路径下创建节点
	 * 
	 * @param lp LDAP连接 
	 * @param dn 节点路径
	 * @param attrs Attribute集合
	 * @throws Exception 参数为空，或者添加失败
	 */
	public void add(LDAPConnection lp, String dn, Collection<Attribute> attrs)
			throws Exception {
		// Only dn is validated; attrs are passed to Entry as given.
		if (dn == null || dn.length() == 0) {
			throw new Exception(
					"Add function :the dn of node being added is null ");
		}
		Entry entry = new Entry(dn, attrs);
		lp.add(entry);
	}

	/**
	 * 普通属性和基础节点类型之间进行更新
	 * 
	 * @param lp LDAP连接
	 * @param dn 节点路径
	 * @param attrs 包含属性名称和对应的属性值
	 * @throws Exception 参数为空，操作失败
	 */
	public void update(LDAPConnection lp, String dn, Collection<Attribute> attrs)
			throws Exception {
		if (dn == null || dn.length() == 0) {
			throw new Exception(
					"Update function :the dn of node being added is null ");
		}

		// An empty collection is rejected, so a modify with zero modifications is never sent.
		if (attrs == null || attrs.toArray().length == 0) {
			throw new Exception(
					"Update function: the attrs would be modified are null");
		}
		Modification[] mods;
		Attribute[] attArray = attrs.toArray(new Attribute[0]);
		mods = new Modification[attArray.length];

		// 如果包含用户凭证和CA证书，则修改为二进制格式
		for (int i = 0; i < attArray.length; i++) {
			Attribute attr = attArray[i];
			if (attr.getName().equals("userCertificate;binary")
					|| attr.getName().equals("cACertificate;binary")) {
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
	 * 删除指定路径下的节点
	 * 
	 * @param lp LDAP连接
	 * @param dn 要删除节点的路径
	 * @throws Exception 删除失败
	 */
	public void delete(LDAPConnection lp, String dn) throws Exception {
		if (this.isExists(lp, dn)) {
			String[] attrs = null;
			String filter = "objectclass=*";
			// Depth-first: children are removed before their parent, because LDAP refuses to
			// delete an entry that still has children.
			List<SearchResultEntry> childentrys = search(lp, dn, SearchScope.ONE, filter, attrs);
			for (int i = 0; i < childentrys.size(); i++) {
				Entry entry = childentrys.get(i);
				delete(lp, entry.getDN());
			}
			lp.delete(dn);
		}
	}

	/**
	 * 判断指定路径下是否存在节点
	 * 
	 * @param conn LDAP连接
	 * @param dn 路径
	 * @return true代表存在，false代表不存在
	 * @throws Exception 不存在，操作失败
	 */
	public boolean isExists(LDAPConnection conn, String dn) throws Exception {
		String[] attrs = null;
		String filter = "objectclass=*";
		// Base-scope search of dn itself; the result is true when that entry comes back, and false
		// when search gives null for a missing dn (no such object).
		List<SearchResultEntry> results = search(conn, dn, SearchScope.BASE, filter, attrs);
		return results != null && results.size() != 0;
	}

	/**
	 * 搜索指定的节点
	 * 
	 * @param lp LDAP连接
	 * @param dn 路径
	 * @param filter 过滤属性
	 * @param attrs 其他属性
	 * @return 返回包含搜索结果
	 * 
	 * @throws Exception 失败
	 */
	protected static List<SearchResultEntry> search(LDAPConnection lp, String dn, String filter, String... attrs)
			throws Exception {
		return search(lp, dn, SearchScope.SUB, filter, attrs);
	}
	/**
	 * Returns null, not an empty list, when the error message reports no such object, so callers
	 * must check for null. Other failures are rethrown unchanged.
	 */
	protected static List<SearchResultEntry>  search( LDAPConnection lp, String dn,SearchScope scope,String filter,String... attrs) throws Exception{

		  try{
			
		    SearchRequest request = new SearchRequest(dn, scope, filter,attrs);
		SearchResult results=lp.search(request);
		if (results==null) {
			throw new Exception("Searching for the dn "+dn+" that is not exist.");
		}
	    return results.getSearchEntries();
		  }catch(Exception e){
			  if(e instanceof LDAPSearchException){
				  LDAPSearchException ldapEx=(LDAPSearchException)e;
					if(ldapEx.toString().indexOf("no such object")>-1){
						//查询的节点不存在
						return null;
					}
				}
			  throw e;
		  }

		
	}
	/**
	 * 查询具有分页性质（虚拟视图）的LDAP
	 * 
	 * @param lp LDAP连接
	 * @param dn 路径
	 * @param filter 过滤条件
	 * @param attrs 其他属性
	 * @return 包含搜素结果
	 * @throws Exception 
	 */
	
	public static LdapSearchResult search(LDAPConnection lp, String dn,SearchScope scope,String filter,String[] sorts,int pageSize,int page,int vlvContentCount,String vlvContextIDStr, String... attrs) throws Exception{
		// Virtual list view paging with a zero-based page index. The offset is page*pageSize+1,
		// because VLV offsets start at 1; for example, page 2 with pageSize 50 gives offset 101.
		SearchRequest request = new SearchRequest(dn, scope, filter,attrs);
		List<Control> controlList=new ArrayList<Control>();
		if(sorts!=null){
			List<SortKey> sortKey = new ArrayList<SortKey>();
			for (String sort : sorts) {
				if(sort!=null&&sort.trim().length()>0){
					sortKey.add(new SortKey(sort.trim()));
				}
			}
			
			if(sortKey.size()>0){
				ServerSideSortRequestControl serverSortControl=new ServerSideSortRequestControl(sortKey.toArray(new SortKey[0]));
				controlList.add(serverSortControl);
			}
			
		}
		// A pageSize below 1 means 10000 entries.
		if(pageSize<1){
			pageSize=10000;		
		}
		int vlvOffset=page*pageSize+1;
		ASN1OctetString vlvContextID=null;
		if(vlvContextIDStr!=null){
			vlvContextID=new ASN1OctetString(vlvContextIDStr);
		}
		
		if(vlvOffset==0){
			vlvOffset=1;
		}
		// beforeCount 0 and afterCount pageSize-1 return up to pageSize entries starting at the
		// target offset.
		controlList.add(new VirtualListViewRequestControl(vlvOffset,0,pageSize-1,vlvContentCount,vlvContextID));
		request.setControls(controlList.toArray(new Control[0]));
		SearchResult results=lp.search(request);
		if (results==null) {
			throw new Exception("Searching for the dn "+dn+" that is not exist.");
		}
		// Throws when the server did not return the VLV response control.
		LDAPTestUtils.assertHasControl(results,VirtualListViewResponseControl.VIRTUAL_LIST_VIEW_RESPONSE_OID);
		    VirtualListViewResponseControl vlvResponseControl=VirtualListViewResponseControl.get(results);
		    vlvContentCount=vlvResponseControl.getContentCount();
		    vlvContextID=vlvResponseControl.getContextID();
			
			List<SearchResultEntry> entrys=results.getSearchEntries();
		    LdapSearchResult ldapSeaResult=new LdapSearchResult();
		    ldapSeaResult.setEntrys(entrys);
		    ldapSeaResult.setVlvContentCount(vlvContentCount);
		    // The context ID is stored in its raw string form. The simple paged search below
		    // Base64-encodes its cookie, so the two strings are not interchangeable.
		    ldapSeaResult.setVlvContextIDStr(vlvContextID == null ? null : vlvContextID.stringValue());
		    
		    return ldapSeaResult;
	}
	
	/**
	 * 简单分页查询
	 * @param ldapConn LDAP连接
	 * @param dn 查询节点路径
	 * @param scope 范围
	 * @param filter 过滤条件
	 * @param pageSize 查询的页面大小
	 * @param vlvContextIDStr 上一页返回的分页cookie（Base64）
	 * @param attrs 其他属性
	 * @return 包含查询的结果
	 * @throws Exception 
	 */
	public static LdapSearchResult search(LDAPConnection ldapConn,String dn, SearchScope scope, 
			String filter, int pageSize, String vlvContextIDStr,
			String...attrs) throws Exception {
		
		// To fetch the next page, pass the cookie string returned by the previous call. It is the
		// Base64 of the whole encoded octet string, which matches decodeAsOctetString on the way
		// in.
		SearchRequest searchRequest = new SearchRequest(dn, scope, filter, attrs);
		ASN1OctetString resumeCookie = null;
		if(pageSize<1){
			pageSize =10000;
		}
		if(vlvContextIDStr!=null){
			resumeCookie = ASN1OctetString.decodeAsOctetString(Base64.decode(vlvContextIDStr));
		}
		
		searchRequest.setControls(new Control[] { new SimplePagedResultsControl(pageSize, resumeCookie) });
		SearchResult searchResult = ldapConn.search(searchRequest);
		LDAPTestUtils.assertHasControl(searchResult, SimplePagedResultsControl.PAGED_RESULTS_OID);
		/* 分页解析结果 */
		SimplePagedResultsControl responseControl = SimplePagedResultsControl.get(searchResult);
		LdapSearchResult result = new LdapSearchResult();
			
		// A cookie is stored only while more results remain, so no cookie is set on the last page.
		if (responseControl.moreResultsToReturn()) {
			resumeCookie = responseControl.getCookie();
			result.setVlvContextIDStr(new String(Base64.encode(resumeCookie.encode())));
		} 
				
		result.setEntrys(searchResult.getSearchEntries());
		// This holds the number of entries on this page, not the total across all pages.
		result.setVlvContentCount(searchResult.getEntryCount());
		
		return result;
	}

}
