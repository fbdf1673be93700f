package koal.usap.client.org;

import java.util.Date;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ConditionBean;
import koal.usap.client.bean.ReturnDataBean;

/**
 * 单位服务
 */
public interface IClientForOrg 
{

	/**
	 * Used by getAllOrgByPage and getOrgByIndate. A null or non-positive size sends no PageSize
	 * element.
	 */
	public void setPageSize(Integer pageSize);

	/**
	 * 获取所有单位
	 * @param pageNum 当前页(全量同步使用跳页)
	 * @param orgType 单位类型
	 * @return
	 */
	public ReturnDataBean<List<Map<String,Object>>> getAllOrgByPage(int pageNum,Integer orgType,List<ConditionBean> condList) throws Exception;
	
	/**
	 * 根据代码获取单位信息
	 * @param orgCode 单位代码
	 * @return
	 */
	public ReturnDataBean<Map<String,Object>> getOrgByCode(String orgCode) throws Exception;
	
	/**
	 * 根据更新时间获取单位信息
	 * @param orgIndate 更新时间
	 * @return
	 */
	public ReturnDataBean<List<Map<String,Object>>> getOrgByIndate(Date orgIndate,List<ConditionBean> condList) throws Exception;
	
	/**
	 * 根据单位代码获取单位历史信息
	 * @param orgCode 单位编码
	 * @return
	 */
	public ReturnDataBean<List<Map<String,Object>>> getOrgHisByCode(String orgCode) throws Exception;
	
	/**
	 * 根据上级单位代码获取下级单位
	 * @return
	 */
	public ReturnDataBean<List<Map<String,Object>>> getOrgsByParentCode(String orgCode)throws Exception;
	
	/**
	 * 获取根组织
	 * @return
	 */
	public ReturnDataBean<Map<String,Object>> getRootOrg() throws Exception;
	
	/**
	 * 添加/更新单位信息
	 * @param mapList
	 * @return
	 */
	public boolean addOrupdateOrg(List<Map<String,Object>> mapList)throws Exception;
}
