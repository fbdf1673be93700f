package koal.usap.client.pep.ldap.biz.author;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import koal.usap.client.bean.AuthorBean;
import koal.usap.client.pep.ldap.LdapOper;
import koal.usap.client.pep.ldap.LdapOperHelper;

/**
 * Reads the person's innerPower entry for the app on a connection of the named pool. The entry
 * carries the role list (roleCode=roleName) and the role-resource list (roleCode->id1,id2, -1 for
 * none), each '|'-separated.
 */
public class LdapForAuthorImpl extends LdapOper implements ILdapForAuthor {

	/** 角色列表属性 */
	public static final String ATTR_ROLE = "roleList";

	/** 角色与资源列表属性 */
	public static final String ATTR_ROLE_RESOURCE = "roleResourceList";

	public LdapForAuthorImpl(String poolName) {
		super(poolName);
	}

	@Override
	public AuthorBean getAuthor(String userCode, String appCode, String orgCode) throws Exception {
		LDAPConnection conn = null;
		try {
			conn = getConnection();
			SearchResultEntry entry = LdapOperHelper.getAuthorEntryByCode(conn, appCode, userCode, orgCode);
			AuthorBean bean = new AuthorBean(userCode, appCode);
			// No entry for the person and app gives a bean with no roles.
			if (null != entry)
				bean.setLDAPRoleResource(split(entry.getAttributeValue(ATTR_ROLE)),
						split(entry.getAttributeValue(ATTR_ROLE_RESOURCE)));
			return bean;
		} finally {
			releaseConn(conn);
		}
	}

	private static List<String> split(String value) {
		if (value == null || value.trim().length() == 0) {
			return new ArrayList<String>();
		}
		return Arrays.asList(value.split("\\|"));
	}
}
