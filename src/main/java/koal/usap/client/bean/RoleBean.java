/*
 * Serializable role with a fixed code, an optional name and a list of resource ids.
 */
package koal.usap.client.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * Title: 用户角色
 * </p>
 * <p>
 * Description: 角色编码、角色名称与角色可操作的资源ID列表
 * </p>
 */
public class RoleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 角色编码
	private String roleCode;

	// 角色名称
	private String roleName;

	// 资源ID列表
	private List<String> resourceList;

	/**
	 * The code is set only here and has no setter, so it cannot change once the bean is built. The
	 * name and the resource list start null.
	 */
	public RoleBean(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * Returns the list object that was stored, or null if none was set, so callers share it with
	 * the bean.
	 */
	public List<String> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<String> resourceList) {
		this.resourceList = resourceList;
	}
}
