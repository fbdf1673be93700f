/*
 * Sends requests over a connection built from a keystore path and password, passing the app code
 * itself as the authorization string together with the stored version. Each request opens a
 * connection, makes one call and closes it.
 */
package koal.usap.client.ws.base;

import koal.usap.client.ws.IFace;

public class UsapSslWsBiz implements IWsRequest {
	private IWsConnection wsConn = null;
	private int version;
	private String reqAuthorXml;

	public UsapSslWsBiz(int version, String appCode, String jksUrl,
			String jksPwd, String webIp) {
		this.version = version;
		this.reqAuthorXml = appCode;
		if (wsConn == null) {
			wsConn = new UsapWsConn(webIp, jksUrl, jksPwd);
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
