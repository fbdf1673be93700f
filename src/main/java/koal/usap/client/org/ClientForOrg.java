/*
 * Client for organisation data held by the remote service. Most calls build a parameter map, turn
 * it into request XML with getReqXml under the org element, send it through wsBiz.request under an
 * operation name, and read the reply's orgs/org records with getDataList before GetDataHelper
 * wraps them as one map or a list. The needSvs and pageSize settings inherited from ClientForData
 * are read on every call, so they must be set before querying. wsBiz must be ready first, which
 * main does by calling initHttp and then initSvs.
 */
package koal.usap.client.org;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ConditionBean;
import koal.usap.client.bean.ReturnDataBean;
import koal.usap.client.ws.base.ClientForData;
import koal.usap.client.ws.util.GetDataHelper;
import koal.usap.client.ws.util.XmlHelper;
import koal.usap.client.ws.xml.XmlUtil;

/**
 * 单位服务
 */
public class ClientForOrg extends ClientForData implements IClientForOrg{

	public ReturnDataBean<List<Map<String, Object>>> getAllOrgByPage(int pageNum,Integer orgType,List<ConditionBean> condList) throws Exception{
		Map<String,Object> map=new HashMap<String, Object>();
		// PageSize is sent only for a configured positive size; a null or zero size leaves the
		// parameter out.
		if(null!=pageSize && pageSize>0)
			map.put("PageSize",String.valueOf(pageSize));
		if(this.needSvs)
			map.put("NEED_SVS", "");
		// Page goes out as text, so pageNum 3 becomes "3".
		map.put("Page",String.valueOf(pageNum));
		if(null!=orgType)
			map.put("ORG_TYPE",String.valueOf(orgType));
		String condXml=null;
		// A null or empty condition list reaches getReqXml as null rather than as an empty list.
		if(condList!=null && condList.size()!=0)
			condXml=this.getReqXml(map, condList, "org");
		else
			condXml=this.getReqXml(map, null, "org");
		String dataXml=wsBiz.request("GetAllOrg", condXml);
		List<Map<String, Object>> dataList=this.getDataList(dataXml, "orgs", "org");
		return GetDataHelper.getDataToList(dataList);
	}
	
	/**
	 * Returns one record as a map, read from the same orgs/org reply shape as the list queries.
	 */
	public ReturnDataBean<Map<String,Object>> getOrgByCode(String orgCode) throws Exception{
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("ORG_CODE",orgCode);
		if(this.needSvs)
			map.put("NEED_SVS", "");
		String condXml=this.getReqXml(map, null, "org");
		String dataXml=wsBiz.request("GetOrgByCode", condXml);
		List<Map<String, Object>> dataList=this.getDataList(dataXml, "orgs", "org");
		return GetDataHelper.getDataToMap(dataList);
	}
	public ReturnDataBean<List<Map<String,Object>>> getOrgByIndate(int pageNum,Date orgIndate,List<ConditionBean> condList) throws Exception{
		return this.getOrgByIndate(orgIndate, condList);
	}
	public ReturnDataBean<List<Map<String,Object>>> getOrgByIndate(Date orgIndate,List<ConditionBean> condList) throws Exception{
		Map<String,Object> map=new HashMap<String, Object>();
		if(null!=pageSize && pageSize>0)
			map.put("PageSize",String.valueOf(pageSize));
		map.put("Page",1);
		// The Date is put in as an object, unlike the string-valued parameters of getAllOrgByPage.
		map.put("ORG_INDATE",orgIndate);
		if(this.needSvs)
			map.put("NEED_SVS", "");
		String condXml=null;
		if(condList!=null && condList.size()!=0)
			condXml=this.getReqXml(map, condList, "org");
		else
			condXml=this.getReqXml(map, null, "org");
		String dataXml=wsBiz.request("GetOrgByIndate", condXml);
		List<Map<String, Object>> dataList=this.getDataList(dataXml, "orgs", "org");
		return GetDataHelper.getDataToList(dataList);
	}
	
	/**
	 * Same request as getOrgByCode but sent as GetOrgHisByCode, with every returned record kept in
	 * a list.
	 */
	public ReturnDataBean<List<Map<String,Object>>> getOrgHisByCode(String orgCode) throws Exception{
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("ORG_CODE",orgCode);
		if(this.needSvs)
			map.put("NEED_SVS", "");
		String condXml=this.getReqXml(map, null, "org");
		String dataXml=wsBiz.request("GetOrgHisByCode", condXml);
		List<Map<String, Object>> dataList=this.getDataList(dataXml, "orgs", "org");
		return GetDataHelper.getDataToList(dataList);
	}
	
	/**
	 * The given code goes out under PARENT_CODE rather than ORG_CODE.
	 */
	public ReturnDataBean<List<Map<String,Object>>> getOrgsByParentCode(String orgCode) throws Exception{
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("PARENT_CODE",orgCode);
		if(this.needSvs)
			map.put("NEED_SVS", "");
		String condXml=this.getReqXml(map, null, "org");
		String dataXml=wsBiz.request("GetOrgsByParentCode", condXml);
		List<Map<String, Object>> dataList=this.getDataList(dataXml, "orgs", "org");
		return GetDataHelper.getDataToList(dataList);
	}
	
	/**
	 * Sends an empty request body, adds no NEED_SVS flag, and parses the reply with XmlHelper
	 * directly instead of getDataList.
	 */
	public ReturnDataBean<Map<String,Object>> getRootOrg() throws Exception{
		String dataXml=wsBiz.request("GetRootOrg", "");
		List<Map<String, Object>> dataList=XmlHelper.readXmlToDataList(dataXml, "orgs", "org");
		return GetDataHelper.getDataToMap(dataList);
	}
	
	/**
	 * Hands all records to getListReqXml with orgs and org as element names, sends the result as
	 * UpdateOrg, and returns only whether XmlUtil.reqIsSuccess accepts the reply.
	 */
	public boolean addOrupdateOrg(List<Map<String,Object>> mapList) throws Exception{
		String condXml=this.getListReqXml(mapList, null, "orgs", "org");
		String dataXml=wsBiz.request("UpdateOrg", condXml);
		return XmlUtil.reqIsSuccess(dataXml);
	}
	
	/**
	 * Manual run: needSvs is set before initHttp and initSvs, and both run before the first
	 * request.
	 */
	public static void main(String[] args) throws Exception {
		int version=1;
		String appCode="320100000001";
		String name="admin";
		String passWord="admin";
		String url="http://127.0.0.1:9000/";
		ClientForOrg test =new ClientForOrg();
		test.setNeedSvs(true);
	    test.initHttp(version, appCode, name, passWord, url);
	    test.initSvs();
	    ReturnDataBean<Map<String, Object>> data=test.getOrgByCode("320000000000");
	    System.out.println(data.getData());
	}
}
