/*
 * Finds a person's application authorisation entry under dc=usap by chaining subtree searches. It
 * first looks up an organisation by ou code, then people by cn under that organisation, then
 * innerPower entries by appPower under each person. Every filter leaves out nodes whose nodeStatus
 * equals the delete status, and filter values are escaped with Filter.encodeValue. Empty searches
 * come back as null rather than empty lists.
 */
package koal.usap.client.pep.ldap;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.List;

import koal.usap.client.exception.VerifyFalseException;
import koal.usap.client.pep.ldap.impl.USAPLdapOper;

public class LdapOperHelper extends USAPLdapOper {
	/** 节点状态*/
	public static final String nodeStatus = "nodeStatus";
	
	/**
	 * 根据应用注册码、人员编号、单位编号 查出人员的应用授权信息
	 * @param ldapConn
	 * @param appCode 
	 * @param userCode
	 * @param orgCode
	 * @return
	 * @throws Exception
	 */
	public static SearchResultEntry getAuthorEntryByCode(LDAPConnection ldapConn, Object appCode, Object userCode, Object orgCode) throws Exception{
		// Application and user codes must be non-blank; the organisation code may be blank, which
		// widens the person search to the whole tree.
		if(null == appCode || appCode.toString().trim().length() == 0)
			throw new VerifyFalseException("应用唯一性标识不能为空！");
		if(null == userCode || userCode.toString().trim().length() == 0)
			throw new VerifyFalseException("人员身份证号不能为空！");
		
		List<SearchResultEntry> userEntrys = getUserEntryByCode(ldapConn, userCode, orgCode);
		
		String baseDn = "dc=usap";
		String filter = "(&(objectclass=innerPower)"
						+ "(appPower=" + Filter.encodeValue(appCode.toString()) + ")"
						+ "(!(nodeStatus=" + NodeStatus.DELETE.getStatus() + ")))";	
		List<SearchResultEntry> authorEntrys;
		List<SearchResultEntry> authorEntrysList = new ArrayList<SearchResultEntry>();
		// A person can sit under several organisation nodes, so matches are collected from each of
		// them and the first one is returned; null when there is none.
		if(null != userEntrys && userEntrys.size() > 0) {
			//多维树结构，一个人在不同组织节点下
			for(SearchResultEntry userEntry : userEntrys) {
				// Each person's own DN is the search base, so only authorisation entries below
				// that person match.
				baseDn = userEntry.getDN();
				authorEntrys = getEntrys(ldapConn, baseDn, filter, appCode.toString());
				if(null != authorEntrys && authorEntrys.size() > 0) {
					authorEntrysList.addAll(authorEntrys);
				}
			}
		}
		
		// With matches under several people only the first one found is returned; null when there
		// are no users or no matches.
		return authorEntrysList.isEmpty() ? null : authorEntrysList.get(0);
	}
	
	/**
	 * 根据人员身份证号码、单位编号 查出人员信息
	 * @param ldapConn
	 * @param userCode
	 * @param orgCode
	 * @return
	 * @throws Exception
	 */
	public static List<SearchResultEntry> getUserEntryByCode(LDAPConnection ldapConn, Object userCode, Object orgCode) throws Exception{
		String baseDn = "dc=usap";
		SearchResultEntry orgEntry = getOrgEntryByCode(ldapConn, orgCode);
		// If the organisation code is blank or matches nothing, the search starts at dc=usap
		// instead.
		if (null != orgEntry)
			baseDn = orgEntry.getDN();//从单位节点以下开始查找
		String filter = "(&(objectclass=innerPerson)"
						+ "(cn=" + Filter.encodeValue(String.valueOf(userCode)) + ")"
						+ "(!(nodeStatus=" + NodeStatus.DELETE.getStatus() + ")))";	

		return getEntrys(ldapConn, baseDn, filter, userCode.toString());
	}
	
	
	/**
	 * 根据单位编号 查出组织机构信息
	 * @param ldapConn
	 * @param orgCode 单位编号，为空时返回null
	 * @return
	 * @throws Exception
	 */
	public static SearchResultEntry getOrgEntryByCode(LDAPConnection ldapConn, Object orgCode) throws Exception{
		if(null == orgCode || orgCode.toString().trim().length() == 0)
			return null;
		
		String baseDn = "dc=usap";
		String filter = "(&(objectclass=innerOrganization)"
						+ "(ou=" + Filter.encodeValue(orgCode.toString()) + ")"
						+ "(!(" + nodeStatus + "=" + NodeStatus.DELETE.getStatus() + "))"
						+ "(!(style=-1)))";//过滤掉系统级别的管理员组织节点
		List<SearchResultEntry> orgEntrys = getEntrys(ldapConn, baseDn, filter, orgCode);
		if (null == orgEntrys)
			return null;
		// Only the first matching organisation is used when several share the same ou.
		return orgEntrys.get(0);
	}
	
	/**
	 * Subtree search that returns null for no results or a missing base, and wraps any search
	 * error in an Exception that names code.
	 */
	public static List<SearchResultEntry> getEntrys(LDAPConnection ldapConn, String baseDn, String filter, Object code) throws Exception{
		List<SearchResultEntry> entryList = null;
		try {
			entryList = search(ldapConn, baseDn, SearchScope.SUB, filter);
			if (null == entryList || entryList.size() == 0)
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("获取" + code + "节点dn失败", e);
		}
		return entryList;
	}
}
