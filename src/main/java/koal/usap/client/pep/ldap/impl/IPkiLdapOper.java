/*
 * Declares lookups of root, CA and cross certificates as Base64 strings, of CRLs and cross CRLs
 * keyed by cn, and of st values. Each lookup takes a search base DN and an LDAP filter and may
 * throw on directory failure.
 */
package koal.usap.client.pep.ldap.impl;

import java.util.List;
import java.util.Map;

public interface IPkiLdapOper {

	/**
	 * 查询根证书base64字符串
	 */
	public String searchRootCert(String searchDN, String filter)
			throws Exception ;
	/**
	 * 查询ca证书base64字符串
	 */
	public String searchCaCert(String searchDN, String filter)
			throws Exception ;
	/**
	 * 查询交叉证书base64
	 */
	public String searchCaRefCert(String searchDN, String filter)
			throws Exception ;
	/**
	 * 查询CRL
	 * @return key为cn value为CRL的base64字符串
	 */
	public Map<String, String> searchCrl(String searchDn, String filter)
			throws Exception ;
	/**
	 * 查询交叉crl
	 * @return key为cn value为CRL的base64字符串
	 */
	public Map<String, String> searchRefCrl(String searchDn, String filter)
			throws Exception ;

	public List<String> searchRefSts(String searchDn, String filter) throws Exception ;

}
