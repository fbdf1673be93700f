/*
 * Sends requests over a plain connection and authenticates with an XML string built from the app
 * code, user name and password. Each request opens a connection, makes one remote call with the
 * stored version and that XML, and then closes the connection.
 */
package koal.usap.client.ws.base;

import java.util.HashMap;
import java.util.Map;

import koal.usap.client.bean.TbUsapAppBean;
import koal.usap.client.ws.IFace;
import koal.usap.client.ws.xml.XmlUtil;

public class UsapWsBiz implements IWsRequest {
	private IWsConnection wsConn = null;
	private int version;
	private String reqAuthorXml;

	public UsapWsBiz(int version, String appCode, String userName, String pwd,
			String webIp) {
		this.version = version;
		Map<String, Object> reqMap = new HashMap<>();
		reqMap.put(TbUsapAppBean.CODE.name, appCode);
		reqMap.put(TbUsapAppBean.USERNAME.name, userName);
		reqMap.put(TbUsapAppBean.PASSWD.name, pwd);
		// The authorization XML is built once here and reused for every request, and no setter
		// changes it, so new credentials need a new instance.
		reqAuthorXml = XmlUtil.getReqAuthorXml(reqMap);
		if (wsConn == null) {
			wsConn = new UsapWsConn(webIp);
		}
	}

	@Override
	public String request(String opName, String condXml) throws Exception {
		IFace port = wsConn.connection();
		try {
			return port.request(version, reqAuthorXml, opName, condXml);
		} finally {
			wsConn.closeConn();
		}
	}
}
