package koal.usap.client.app;

import java.util.Date;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ConditionBean;
import koal.usap.client.bean.ReturnDataBean;

/**
 * <p>
 * Title: 访问系统的外部应用的客户端
 * </p>
 * <p>
 * Description: 此类是访问系统外部应用的客户端Java实现, 都是一些与应用相关的接口集合
 * </p>
 */
public interface IClientForApp {

	/**
	 * 按应用接入时间查询应用
	 * 
	 * @param appInDate
	 * @param condList
	 * @return
	 * @throws Exception
	 */
	ReturnDataBean<List<Map<String, Object>>> getAppInforByIndate(Date appInDate, List<ConditionBean> condList) throws Exception;
	
	/**
	 * 按应用编码查询应用信息
	 * 
	 * @param appCode 应用编码
	 * @return
	 * @throws Exception
	 */
	ReturnDataBean<List<Map<String, Object>>> GetAppInfoByAppCode(String appCode) throws Exception;
	
	/**
	 * Sends all maps in one request and returns whether the response reports success.
	 */
	boolean addOrupdateApp(List<Map<String, Object>> mapList) throws Exception;
	
	/**
	 * A null or empty condList sends no condition list.
	 */
	ReturnDataBean<List<Map<String, Object>>> getAllAppInfor(List<ConditionBean> condList) throws Exception;
	
	/**
	 * Returns whether the response reports success.
	 */
	boolean AddOrUpdateAppInterfaceLog(List<Map<String, Object>> mapList) throws Exception;
}
