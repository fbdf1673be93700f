package koal.usap.client.author;

import java.util.Date;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.AuthorBean;
import koal.usap.client.bean.ReturnDataBean;
import koal.usap.client.pep.bean.AuditBean;

/**
 * <p>
 * Title: 访问系统的外部应用的客户端
 * </p>
 * <p>
 * Description: 此类是访问系统外部应用的客户端Java实现, 都是一些与权限相关的接口集合
 * </p>
 */
public interface IClientForAuthor {

	/**
	 * 设置用户操作的pagesize
	 * 
	 * @param pageSize
	 */
	void setPageSize(Integer pageSize);

	/**
	 * 按应用查询相应的下级组织
	 * 
	 * @param pageNum
	 * @return
	 * @throws Exception
	 */
	ReturnDataBean<List<Map<String, Object>>> getGroupByAppCode(int pageNum) throws Exception;

	
	/**
	 * 根据用户证书，获取用户权限
	 * 
	 * @param userCert
	 * @param verifyCert
	 * @return
	 * @throws Exception
	 */
	ReturnDataBean<List<Map<String, Object>>> getAuthorByUserCert(String userCert, boolean verifyCert) throws Exception;

	/**
	 * 按用户编码查询当前用户对所有应用的角色权限
	 * 
	 * @param userCode
	 * @return
	 * @throws Exception
	 */
	ReturnDataBean<List<Map<String, Object>>> getAuthorByUserCode(String userCode) throws Exception;
	
	/**
	 * 查询当前user对指定app的角色权限 <br/>
	 * 
	 * 注意： LDAP返回的权限必须用|分割
	 * 
	 * @param userCode
	 * @param audit
	 * @return
	 * @throws Exception
	 */
	AuthorBean getAuthorFromLdapByCode(String userCode, AuditBean audit) throws Exception;
	
	/**
	 * 根据用户证书查询当前user对指定app的角色权限 <br/>
	 * 
	 * 注意： LDAP返回的权限必须用|分割
	 * 
	 * @param userCert
	 * @param audit
	 * @return
	 * @throws Exception
	 */
	AuthorBean getAuthorFromLdapByCert(String userCert, AuditBean audit) throws Exception;
	
	/**
	 * 取从updateTime开始 到 当前时间的 有权限变化的用户最新权限
	 * 
	 * @param updateTime
	 * @return
	 * @throws Exception
	 */
	ReturnDataBean<List<Map<String, Object>>> getAuthorsByUpdateTime(Date updateTime) throws Exception;

	/**
	 * 按应用查询相应的用户
	 * 
	 * @param pageNum
	 * @return
	 * @throws Exception
	 */
	ReturnDataBean<List<Map<String, Object>>> getUserByAppCode(int pageNum) throws Exception;
	/**
	 * 按应用及组织机构查询相应的用户
	 * 
	 * @param orgCode 组织机构编码
	 * @param pageNum
	 * @return
	 * @throws Exception
	 */
	ReturnDataBean<List<Map<String, Object>>> getAuthorByOrgCode(String orgCode,int pageNum) throws Exception;
	
	/**
	 * 按应用同步资源数据
	 * 
	 * @param resourceMap
	 * @return
	 * @throws Exception
	 */
	boolean mgrResourceByAppCode(Map<String, Object> resourceMap) throws Exception;

	/**
	 * 按应用查询资源数据
	 * 
	 * @param pageNum
	 * @return
	 * @throws Exception
	 */
	ReturnDataBean<List<Map<String, Object>>> getResourceByAppCode(int pageNum) throws Exception;

	/**
	 * 按应用同步数据
	 * 
	 * @param roleMap
	 * @return
	 * @throws Exception
	 */
	boolean mgrRoleByAppCode(Map<String, Object> roleMap) throws Exception;

	
	/**
	 * 按应用查询数据
	 * 
	 * @param pageNum
	 * @return
	 * @throws Exception
	 */
	ReturnDataBean<List<Map<String, Object>>> getRoleByAppCode(int pageNum) throws Exception;
	
	/**
	 * 按用户编码、证件ＩＤ号更新用户权限
	 * 
	 * @param userCode 用户编码
	 * @param roles 角色编码，用|分割
	 * @return
	 * @throws Exception
	 */
	Map<String, Object> updateUserAuthorByCode(String userCode,String roles) throws Exception;
	
}
