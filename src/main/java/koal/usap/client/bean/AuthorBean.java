/*
 * Holds one user's roles and group IDs for one application. `setLDAPRoleResource` fills the roles
 * from paired LDAP-style strings, and `toRoleOrResoure` flattens them into a "|"-joined string.
 * The constructor starts with an empty role list and group set, so roles can be appended without a
 * null check.
 */
package koal.usap.client.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Title: 保存用户权限CLASS
 * </p>
 * <p>
 * Description: 此类作为用户权限基础CLASS定义,用于与外围协作时使用...
 * </p>
 */
public class AuthorBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 用户编码
	private String userCode;

	// 应用名称
	private String appName;

	// 应用编码
	private String appCode;

	// 所属角色列表
	private List<RoleBean> roleList;

	// 所属机构编码
	private Set<Object> groupIDs;

	public AuthorBean(String userCode, String appCode) {
		this.userCode = userCode;
		this.appCode = appCode;
		roleList = new ArrayList<RoleBean>();
		groupIDs = new HashSet<Object>();
	}

	/**
	 * 根据ＬＤＡＰ上的角色、角色与资源的ＩＤ列表，设置用户角色中可操作的资源ＩＤ
	 * 
	 * @param roleList
	 *            角色列表，格式：roleCode=roleName
	 * @param resourceList
	 *            角色与资源列表，与角色列表一一对应，格式：roleCode->resId1,resId2，资源为-1时表示无资源
	 * @throws Exception
	 */
	public void setLDAPRoleResource(List<String> roleList, List<String> resourceList) throws Exception {
		// A null or empty `roleList` leaves the bean unchanged. Otherwise `resourceList` is read
		// by the same index i, so it needs at least as many entries as `roleList`.
		if (roleList != null && roleList.size() > 0) {
			// 设置角色名称
			for (int i = 0; i < roleList.size(); i++) {
				String role = roleList.get(i);
				// For example, "r1=Admin" gives code "r1" and name "Admin"; an entry without '='
				// fails with an index exception at `roles[1]`.
				String[] roles = role.split("=");
				String roleCode = roles[0];
				String roleName = roles[1];
				RoleBean roleBean = new RoleBean(roleCode);
				roleBean.setRoleName(roleName);

				// 设置资源
				String resource = resourceList.get(i);
				String resRoleCode = resource.split("->")[0];

				// This is a substring test on the text before "->", not an equality check. A
				// mismatch throws, but roles added for earlier indexes stay in the list.
				if (resRoleCode.contains(roleCode)) {
					// 获取角色和资源信息
					String resources = resource.split("->")[1];
					// 如果资源描述为-1，则此角色不能对资源进行操作
					if (resources.equals("-1")) {
						// A null resource list marks the role as having no resources, and
						// `toRoleOrResoure` skips it when joining resources.
						roleBean.setResourceList(null);
					} else {
						// 否则，设置角色拥有的资源ID列表
						List<String> resourceCodeList = new ArrayList<String>();
						// For example, "5,7" becomes ["5", "7"].
						resourceCodeList.addAll(Arrays.asList(resources.split(",")));
						roleBean.setResourceList(resourceCodeList);
					}
					this.roleList.add(roleBean);
				} else {
					throw new Exception("资源列表和角色列表中的角色编码不匹配，请检查LDAP节点是否正确");
				}

			}
		}
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public List<RoleBean> getRoleList() {
		return roleList;
	}

	public void setRoleList(List<RoleBean> roleList) {
		this.roleList = roleList;
	}

	public Set<Object> getGroupIDs() {
		return groupIDs;
	}

	public void setGroupIDs(Set<Object> groupIDs) {
		this.groupIDs = groupIDs;
	}

    /**
     * 组合用户在应用受理的角色信息
     * 
     * @return 用“|”连接的资源ID，无资源时为用“|”连接的角色编码
     */
    public String toRoleOrResoure() {
        StringBuffer resRoleStr = new StringBuffer();
        StringBuffer resResourceStr = new StringBuffer();
        if (roleList != null) {
            for (int i = 0; i < roleList.size(); i++) {
            	RoleBean roleBean = roleList.get(i);
            	if (i > 0 && resRoleStr.length() > 0) {
                    resRoleStr.append("|");
                }
            	// A separator goes before a role's resources only if earlier resources exist and
            	// this role has some. For example, roles A(1,2), B(-1), C(3) give "1|2|3", while
            	// the role string is "A|B|C".
            	if (i > 0 && resResourceStr.length() > 0 && roleBean.getResourceList() != null
            			&& !roleBean.getResourceList().isEmpty()) {
                    resResourceStr.append("|");
                }
            	// 角色
            	resRoleStr.append(roleBean.getRoleCode());
            	// 角色下的所有资源
            	List<String> resourceList = roleBean.getResourceList();
        		StringBuffer resIdsStr = new StringBuffer();
        		if (resourceList != null) {
        			for ( int j = 0; j < resourceList.size(); j++ ) {
        				// 组合下在此角色的资源ids
        				if (j > 0 && resIdsStr.length() > 0) {
        					resIdsStr.append("|");
                        }
        				resIdsStr.append(resourceList.get(j));
        			}
        		}
        		resResourceStr.append(resIdsStr);
            }
        }
        // Resource IDs are preferred; the role codes are returned only when no role has any
        // resource, and an empty role list gives "".
        if ( resResourceStr.length() > 0 ) {
        	return resResourceStr.toString();
		}
        return resRoleStr.toString();
    }

}
