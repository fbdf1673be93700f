/*
 * URL-encodes and URL-decodes strings with GBK, and parses a semicolon-separated header value such
 * as "a=1; b=2" into a map. Null input gives null or an empty map instead of an exception.
 */
package koal.usap.client.ws.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http请求头部解析 <br>
 */
public class HttpReqHeadUtil {
	private static final Logger logger = LoggerFactory
			.getLogger(HttpReqHeadUtil.class);

	public static String uRLDecoder(String str)
			throws UnsupportedEncodingException {
		if (str == null) {
			return null;
		}
		// URL-decodes with GBK, the charset urlEncoder encodes with.
		return URLDecoder.decode(str, "GBK");
	}

	public static String urlEncoder(String str)
			throws UnsupportedEncodingException {
		if (str == null) {
			return null;
		}
		return URLEncoder.encode(str, "GBK");
	}

	/**
	 * 解析头部
	 */
	public static Map<String, String> convertStrToMap(String headStr) {
		Map<String, String> retMap = new HashMap<String, String>();
		if (headStr != null) {
			// Parts without "=" are skipped. For " k = v" the key is trimmed and upper-cased to
			// "K", but the value keeps its spacing as " v". Only the first "=" splits, so "a=b=c"
			// gives A -> "b=c", and a repeated key keeps the last value.
			String[] values = headStr.trim().split(";");
			for (String valueStr : values) {
				if (valueStr != null && valueStr.contains("=")) {
					try {
						String key = valueStr.substring(0,
								valueStr.indexOf("="));
						String keyValue = valueStr.substring(valueStr
								.indexOf("=") + 1);
						retMap.put(key.trim().toUpperCase(), keyValue);
					} catch (Exception e) {
						logger.error("解析HTTP头部值出错" + e.getMessage());
					}
				}
			}
		}
		return retMap;
	}
}
