/*
 * Client-side user queries and updates against a remote data service. Each method fills a
 * parameter map, adds PageSize when the inherited pageSize is positive and an empty NEED_SVS entry
 * when the inherited needSvs flag is set, passes map and optional conditions to the inherited
 * getReqXml, and sends the result through wsBiz.request under a fixed operation name. Query
 * replies are split into record maps by getDataList using a container and item element name, then
 * wrapped by GetDataHelper. Write operations instead return XmlUtil.reqIsSuccess on the reply.
 * Paging and the NEED_SVS flag come from state set on the instance before the call.
 */
package koal.usap.client.user;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ConditionBean;
import koal.usap.client.bean.ReturnDataBean;
import koal.usap.client.bean.TbUsapUserBean;
import koal.usap.client.ws.base.ClientForData;
import koal.usap.client.ws.util.GetDataHelper;
import koal.usap.client.ws.xml.XmlUtil;

public class ClientForUser extends ClientForData implements IClientForUser{

	@Override
	public ReturnDataBean<List<Map<String, Object>>> getAllUserByPage(
			int pageNum, List<ConditionBean> condList) throws Exception {
		// Page numbers are sent as strings. With pageSize 20 and pageNum 3 the map holds PageSize
		// "20" and Page "3".
		Map<String, Object> map = new HashMap<String, Object>();
		if(pageSize != null && pageSize > 0){
			map.put("PageSize", String.valueOf(pageSize));
		}
		map.put("Page", String.valueOf(pageNum));
		if(needSvs){
			map.put("NEED_SVS", "");
		}
		String condXml = null;
		// A null or empty condition list is passed to getReqXml as null, so both cases build the
		// same request.
		if(condList == null||condList.size() == 0){
			condXml = getReqXml(map, null, "user");
		}else{
			condXml = getReqXml(map, condList, "user");
		}
		String dataXml = wsBiz.request("GetAllUser", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "users", "user");
		return GetDataHelper.getDataToList(dataList);
	}

	@Override
	public ReturnDataBean<Map<String, Object>> getUserByCode(String userCode)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only the code and optionally NEED_SVS are sent, with no paging entries. The reply is
		// reduced by getDataToMap to a single-record result.
		map.put("USER_CODE", userCode);
		if(needSvs){
			map.put("NEED_SVS", "");
		}
		String condXml = getReqXml(map, null, "user");
		String dataXml = wsBiz.request("GetUserByCode", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "users", "user");
		return GetDataHelper.getDataToMap(dataList);
	}
	
	/* 
	 * 根据用户时间获取用户信息，页码参数不使用
	 */
	public ReturnDataBean<List<Map<String, Object>>> getUserByIndate(int pageNum, Date userIndate, List<ConditionBean> condList)throws Exception{
		return getUserByIndate(userIndate, condList);
	}

	/* 
	 * 根据用户时间获取用户信息
	 */
	@Override
	public ReturnDataBean<List<Map<String, Object>>> getUserByIndate(
			Date userIndate, List<ConditionBean> condList) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		if(pageSize != null && pageSize > 0){
			map.put("PageSize", String.valueOf(pageSize));
		}
		// Page is fixed at 1 and stored as an Integer, and the Date goes into the map as a Date
		// object. Turning both into text is left to getReqXml.
		map.put("Page", 1);
		map.put("USER_INDATE", userIndate);
		if(needSvs){
			map.put("NEED_SVS", "");
		}
		String condXml = null;
		if(condList == null||condList.isEmpty()){
			condXml = getReqXml(map, null, "user");
		}else{
			condXml = getReqXml(map, condList, "user");
		}
		String dataXml = wsBiz.request("GetUserByIndate", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "users", "user");
		return GetDataHelper.getDataToList(dataList);
	}

	
	/**
	 * Unlike the other queries, this returns the raw record list read from
	 * monitorUsers/monitorUser with no ReturnDataBean wrapper, and it always asks for page 1.
	 */
	public List<Map<String, Object>> getAllMonitorUser( List<ConditionBean> condList) throws Exception{
		String condXml = null;
		Map<String, Object> map = new HashMap<String, Object>();
		if (pageSize != null && pageSize > 0) {
			map.put("PageSize", String.valueOf(pageSize));
		}
		map.put("Page", 1);
		if (needSvs) {
			map.put("NEED_SVS", "");
		}
		if (condList == null || condList.size() == 0) {
			condXml = getReqXml(map, null, "monitorUser");
		} else {
			condXml = getReqXml(map, condList, "monitorUser");
		}
		String dataXml = wsBiz.request("GetAllMonitorUser", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml,
				"monitorUsers", "monitorUser");
		return dataList;
	}
	
	/*
	 * 根据用户编码获取用户历史信息
	 */
	@Override
	public ReturnDataBean<List<Map<String, Object>>> getUserHisByCode(String userCode) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// Same request shape as getUserByCode but a different operation, and the reply is kept as
		// a list, so several history records can come back.
		map.put("USER_CODE", userCode);
		if(needSvs){
			map.put("NEED_SVS", "");
		}
		String condXml = getReqXml(map, null, "user");
		String dataXml = wsBiz.request("GetUserHisByCode", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "users", "user");
		return GetDataHelper.getDataToList(dataList);
	}
	
	/* 
	 * 根据机构code获取机构下的用户
	 */
	@Override
	public ReturnDataBean<List<Map<String, Object>>> getUserByOrgCode(
			String orgCode, boolean isRecursion, int pageNum) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ORG_CODE", orgCode);
		// The recursion flag is sent as the text "true" or "false".
		map.put("isRecursion", String.valueOf(isRecursion));
		map.put("Page", String.valueOf(pageNum));
		if(needSvs){
			map.put("NEED_SVS", "");
		}
		if(pageSize != null && pageSize > 0){
			map.put("PageSize", String.valueOf(pageSize));
		}
		String condXml = getReqXml(map, null, "user");
		String dataXml = wsBiz.request("GetUserByOrgCode", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "users", "user");
		return GetDataHelper.getDataToList(dataList);
	}
	
	/*
	 * 更新用户基础信息
	 */
	@Override
	public boolean updateUserInfoByCode(Map<String, Object> updateMap)throws Exception{
		// The caller's map is sent unchanged as the user element, so its keys must already be the
		// field names the service expects.
		String dataXml = getReqXml(updateMap, null, "user");
		String responseXml = wsBiz.request("UpdateBaseInfoToUser", dataXml);
		return XmlUtil.reqIsSuccess(responseXml);
	}
	
	/*
	 * 校正用户
	 */
	@Override
	public boolean validateUserInfo(String userCode, int status) throws Exception {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Keys come from the name fields of TbUsapUserBean constants, and status goes in as an
		// Integer.
		dataMap.put(TbUsapUserBean.CODE.name, userCode);
		dataMap.put(TbUsapUserBean.ERROR_ITERM.name, status);
		String dataXml = getReqXml(dataMap, null, "user");
		String responseXml = wsBiz.request("ValidateUserInfo", dataXml);
		return XmlUtil.reqIsSuccess(responseXml);
	}
	
	
	/*
	 * 根据更新时间获取fjAdmin信息
	 */
	public ReturnDataBean<List<Map<String, Object>>> getFjAdminByUpdated( Date update , List<ConditionBean> condList )throws Exception{
		Map<String, Object> map = new HashMap<String, Object>();
		// This query sends no Page entry. It sends only PageSize when set, plus the update Date
		// under ADMIN_UPDATE.
		if(pageSize != null && pageSize > 0){
			map.put("PageSize", String.valueOf(pageSize));
		}
		map.put("ADMIN_UPDATE", update);
		if(needSvs){
			map.put("NEED_SVS", "");
		}
		String condXml = null;
		if(condList == null||condList.size() == 0){
			condXml = getReqXml(map, null, "fjAdmin");
		}else{
			condXml = getReqXml(map, condList, "fjAdmin");
		}
		String dataXml = wsBiz.request("GetFjAdminByUpdate", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "fjAdmins", "fjAdmin");
		return GetDataHelper.getDataToList(dataList);
	}

	@Override
	public boolean addOrupdateUser(List<Map<String, Object>> mapList)throws Exception {
		// Each map in the list becomes one user element inside a users container, and all of them
		// go out in a single UpdateUser request. The result is true only if reqIsSuccess accepts
		// the reply.
		String condXml = getListReqXml(mapList, null, "users", "user");
		String dataXml = wsBiz.request("UpdateUser", condXml);
		return XmlUtil.reqIsSuccess(dataXml);
	}

	
	/*
	 * 同步人员标签
	 */
	public ReturnDataBean<List<Map<String, Object>>> getPersonnelTag() throws Exception{
		// Sends no filter at all, only NEED_SVS when set, and reads usertags/usertag records.
		Map<String, Object> map = new HashMap<String, Object>();
		if(needSvs){
			map.put("NEED_SVS", "");
		}
		String condXml = getReqXml(map, null, "usertag");
		String dataXml = wsBiz.request("GetPersonnelTag", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "usertags", "usertag");
		return GetDataHelper.getDataToList(dataList);
	}
	
}
