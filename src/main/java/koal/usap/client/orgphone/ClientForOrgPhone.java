/*
 * Fetches organisation phone-book entries for a given operation date: OPER_DATE, plus NEED_SVS
 * when needSvs is set, is sent as GetOrgPhoneByOperdate, and the orgphones/orgphone records come
 * back as a list.
 */
package koal.usap.client.orgphone;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ReturnDataBean;
import koal.usap.client.ws.base.ClientForData;
import koal.usap.client.ws.util.GetDataHelper;

/**
 * 单位电话簿服务
 *  
 */
public class ClientForOrgPhone extends ClientForData implements IClientForOrgPhone{

	public ReturnDataBean<List<Map<String,Object>>> getOrgPhoneByOperdate(Date operDate) throws Exception{
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("OPER_DATE",operDate);
		if(needSvs)
			map.put("NEED_SVS", "");
		String condXml=this.getReqXml(map, null, "orgphone");
		String dataXml=wsBiz.request("GetOrgPhoneByOperdate", condXml);
		List<Map<String, Object>> dataList=this.getDataList(dataXml, "orgphones", "orgphone");
		return GetDataHelper.getDataToList(dataList);
	}
}
