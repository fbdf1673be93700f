/*
 * Contract for the face-recognition call, implemented by ClientForJunyu over the remote service.
 */
package koal.usap.client.junyu;

import java.util.Map;

import koal.usap.client.bean.ReturnDataBean;

/**
 * 人脸识别服务
 *  
 */
public interface IClientForJunyu {

	public ReturnDataBean<Map<String,Object>> faceRecognize(String strId,String strDataPhoto,String tempAuthCode) throws Exception;
}
