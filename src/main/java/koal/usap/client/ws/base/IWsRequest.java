/*
 * Sends one named operation with its condition XML and returns the reply string.
 */
package koal.usap.client.ws.base;

public interface IWsRequest {
	String request(String opName, String condXml) throws Exception;
}
