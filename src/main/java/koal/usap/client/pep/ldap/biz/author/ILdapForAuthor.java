package koal.usap.client.pep.ldap.biz.author;

import koal.usap.client.bean.AuthorBean;

/**
 * Reads a person's authorisation for an application from the dc=usap tree.
 */
public interface ILdapForAuthor {

	/**
	 * 查询人员对应用的角色与资源，orgCode可为空
	 */
	AuthorBean getAuthor(String userCode, String appCode, String orgCode) throws Exception;
}
