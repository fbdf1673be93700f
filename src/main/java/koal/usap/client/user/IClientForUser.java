/*
 * Contract for the user client: paged and filtered user queries that return ReturnDataBean
 * results, and user updates that report success as a boolean.
 */
package koal.usap.client.user;

import java.util.Date;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ConditionBean;
import koal.usap.client.bean.ReturnDataBean;

public interface IClientForUser {

	/**
	 * The implementation sends this as PageSize only when it is non-null and greater than zero.
	 * Otherwise no PageSize entry is sent.
	 */
	public void setPageSize(Integer pageSize);
	
	/**
	 * 分页获取所有用户信息
	 */
	public ReturnDataBean<List<Map<String, Object>>> getAllUserByPage( int pageNum , List<ConditionBean> condList) throws Exception;
	
	/**
	 * 根据用户编码获取用户信息
	 */
	public ReturnDataBean<Map<String, Object>> getUserByCode(String userCode) throws Exception;
	
	/* 
	 * 根据用户时间获取用户信息
	 */
	public ReturnDataBean<List<Map<String, Object>>> getUserByIndate(Date userIndate, List<ConditionBean> condList) throws Exception;

	public ReturnDataBean<List<Map<String, Object>>> getUserHisByCode(String userCode) throws Exception;
	
	/* 
	 * 根据机构code获取机构下的用户
	 */
	public ReturnDataBean<List<Map<String, Object>>> getUserByOrgCode(
			String orgCode, boolean isRecursion, int pageNum) throws Exception;
	
	/*
	 * 更新用户基础信息
	 */
	public boolean updateUserInfoByCode(Map<String, Object> updateMap) throws Exception;
	
	/*
	 * 校正用户
	 */
	public boolean validateUserInfo(String userCode, int status) throws Exception;
	
	/**
	 * Takes several user records at once and reports success of the whole batch as one boolean.
	 */
	public boolean addOrupdateUser(List<Map<String, Object>> mapList) throws Exception;
}
