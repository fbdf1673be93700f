/*
 * Loads the client settings from a classpath resource into a fresh Properties object on each call,
 * so edits to the file show on the next read.
 */
package koal.usap.client.pep.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取客户端配置文件 usap-client.properties（类路径下）
 */
public class FileUtil {

	/**
	 * The leading slash makes the lookup start at the classpath root rather than at this class's
	 * package.
	 */
	public static final String CONFIG_FILE = "/usap-client.properties";

	public static Properties readFile() throws Exception {
		Properties properties = new Properties();
		InputStream in = FileUtil.class.getResourceAsStream(CONFIG_FILE);
		// A missing resource gives null here, which is turned into an exception that names the
		// file.
		if (in == null) {
			throw new Exception("配置文件" + CONFIG_FILE + "不存在");
		}
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties;
	}
}
