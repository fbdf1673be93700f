/*
 * Sends application-related requests to the web service through the inherited `wsBiz` and turns
 * the replies into results. Each query method builds a condition map, which carries an empty
 * `NEED_SVS` entry when the inherited `needSvs` flag is set, and turns it into request XML with
 * `getReqXml` under the "app" element. It then calls the named operation, reads the reply's
 * "apps"/"app" elements into a list of maps and wraps that with `GetDataHelper.getDataToList`.
 * Each write method serialises the caller's list of maps with `getListReqXml` and returns whether
 * `XmlUtil.reqIsSuccess` accepts the reply.
 */
package koal.usap.client.app;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ConditionBean;
import koal.usap.client.bean.ReturnDataBean;
import koal.usap.client.ws.base.ClientForData;
import koal.usap.client.ws.util.GetDataHelper;
import koal.usap.client.ws.xml.XmlUtil;

/**
 * <p>
 * Title: 访问系统的外部应用的客户端
 * </p>
 * <p>
 * Description: 此类是访问系统外部应用的客户端Java实现, 都是一些与应用相关的接口集合
 * </p>
 */
public class ClientForApp extends ClientForData implements IClientForApp {

	@Override
	public ReturnDataBean<List<Map<String, Object>>> getAppInforByIndate(Date appInDate, List<ConditionBean> condList) throws Exception {
		// application条件设置
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("APP_INDATE", appInDate);
		// `NEED_SVS` goes in as a key with an empty value, so only its presence in the map carries
		// information.
		if (needSvs) {
			map.put("NEED_SVS", "");
		}
		String condXml = null;
		// A null list and an empty list both pass null conditions to `getReqXml`, so it never
		// receives an empty condition list.
		if (condList == null || condList.size() == 0) {
			condXml = super.getReqXml(map, null, "app");
		} else {
			condXml = super.getReqXml(map, condList, "app");
		}
		String dataXml =  this.wsBiz.request("GetAppInfoByIndate", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "apps", "app");
		return GetDataHelper.getDataToList(dataList);
	}

	@Override
	public boolean addOrupdateApp(List<Map<String, Object>> mapList) throws Exception {
		// application条件设置
		String condXml = super.getListReqXml(mapList, null, "apps", "app");
		String dataXml =  this.wsBiz.request("AddOrUpdateAppInfo", condXml);
		return XmlUtil.reqIsSuccess(dataXml);
	}

	@Override
	public ReturnDataBean<List<Map<String, Object>>> GetAppInfoByAppCode(String appCode) throws Exception {
		// application条件设置
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("APP_CODE", appCode );
		if (needSvs) {
			map.put("NEED_SVS", "");
		}
		// Only the application code is sent here; unlike the other queries, no extra condition
		// list can be added.
		String condXml = super.getReqXml(map, null, "app");
		String dataXml =  this.wsBiz.request("GetAppInfoByAppCode", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "apps", "app");
		return GetDataHelper.getDataToList(dataList);
		
		
	}

	@Override
	public ReturnDataBean<List<Map<String, Object>>> getAllAppInfor(List<ConditionBean> condList) throws Exception {
		// 设置传输条件
		Map<String, Object> map = new HashMap<String, Object>();
		if (needSvs) {
			map.put("NEED_SVS", "");
		}
		String condXml = null;
		// Same null-or-empty handling as the date query, but the map holds no filter key of its
		// own, so only `condList` narrows the result.
		if (condList == null || condList.size() == 0) {
			condXml = super.getReqXml(map, null, "app");
		} else {
			condXml = super.getReqXml(map, condList, "app");
		}
		String dataXml =  this.wsBiz.request("GetAllAppInfo", condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "apps", "app");
		return GetDataHelper.getDataToList(dataList);		
	}

	@Override
	public boolean AddOrUpdateAppInterfaceLog(List<Map<String, Object>> mapList)
			throws Exception {
		// 设置传输条件
		String condXml = super.getListReqXml(mapList, null, "apps", "app");
		String dataXml =  this.wsBiz.request("AddOrUpdateAppInterfaceLog", condXml);
		return XmlUtil.reqIsSuccess(dataXml);
	}
	
	
}
