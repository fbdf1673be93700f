package koal.usap.client.orgphone;

import java.util.Date;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ReturnDataBean;

/**
 * 单位电话簿服务
 *  
 */
public interface IClientForOrgPhone {

	/**
	 * 根据维护操作时间获取单位电话簿
	 * @param operDate 维护操作时间
	 * @return
	 */
	public ReturnDataBean<List<Map<String,Object>>> getOrgPhoneByOperdate(Date operDate)throws Exception;
}
