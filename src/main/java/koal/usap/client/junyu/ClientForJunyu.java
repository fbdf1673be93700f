/*
 * Sends a face-recognition request to the remote service: the three arguments are packed into
 * request XML under the junyu element, posted as JunyuFrService, and the returned junyus/junyu
 * records are wrapped as a single map.
 */
package koal.usap.client.junyu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ReturnDataBean;
import koal.usap.client.ws.base.ClientForData;
import koal.usap.client.ws.util.GetDataHelper;

/**
 * 人脸识别服务
 *  
 */
public class ClientForJunyu extends ClientForData implements IClientForJunyu{

	public ReturnDataBean<Map<String,Object>> faceRecognize(String strId,String strDataPhoto,String tempAuthCode) throws Exception{
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("strId", strId);
		map.put("strDataPhoto", strDataPhoto);
		map.put("tempAuthCode", tempAuthCode);
		// Only the key's presence matters here; its value is empty.
		if(needSvs)
			map.put("NEED_SVS", "");
		String condXml=this.getReqXml(map, null, "junyu");
		String dataXml=wsBiz.request("JunyuFrService", condXml);
		List<Map<String, Object>> dataList=this.getDataList(dataXml, "junyus", "junyu");
		return GetDataHelper.getDataToMap(dataList);
	}
}
