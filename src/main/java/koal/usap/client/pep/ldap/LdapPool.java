/*
 * Keeps named LDAP connection pools in a static map behind a single instance. initLdap builds one
 * pool per configured name, getConnection and releaseConn borrow and return connections by that
 * name, and destoryPool closes pools and removes them. A pool must be initialised before use,
 * otherwise getConnection throws.
 */
package koal.usap.client.pep.ldap;

import com.unboundid.ldap.sdk.LDAPConnection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LdapPool {

	private static Map<String, LdapPoolBean> poolMaps = new HashMap<String, LdapPoolBean>();

	public static final LdapPool instance = new LdapPool();

	public static LdapPool getInstance() {
		return instance;
	}

	private LdapPool() {
	}

	/**
	 * 初始化连接池(可以两个配置文件共用,连接池名称不同)
	 * 
	 * @param ldapConfig
	 *            连接池配置
	 * @throws Exception
	 */
	public void initLdap(ClientLdapConfig ldapConfig) throws Exception {
		if (ldapConfig == null)
			throw new Exception("初始化参数LdapConfig不能为空！");
		// A name already present is left as it is, even if the configuration differs; reInitLdap
		// is the way to apply new settings.
		if (poolMaps.get(ldapConfig.getPoolName()) != null)
			return;
		try {
			LdapPoolBean ldapPoolBean = new LdapPoolBean();
			ldapPoolBean.init(ldapConfig.getMinSize(), ldapConfig.getMaxSize(),
					ldapConfig.getHost(), ldapConfig.getPort(),
					ldapConfig.getBaseDN(), ldapConfig.getUserDN(),
					ldapConfig.getPwd(), ldapConfig.getTimeOut(),
					ldapConfig.getPoolName());
			poolMaps.put(ldapConfig.getPoolName(), ldapPoolBean);
		} catch (Exception e) {
			throw new Exception("连接LDAP失败：" + e.getMessage(), e);
		}
	}

	/**
	 * 重新初始化连接池
	 * 
	 * @param ldapConfig
	 * @throws Exception
	 */
	public void reInitLdap(ClientLdapConfig ldapConfig) throws Exception {
		if (ldapConfig == null)
			throw new Exception("初始化参数LdapConfig不能为空！");
		// The old pool is closed and removed before a new one is built under the same name.
		destoryPool(ldapConfig.getPoolName());
		this.initLdap(ldapConfig);
	}

	public LDAPConnection getConnection(String poolName) throws Exception {
		LdapPoolBean cph = poolMaps.get(poolName);
		if (cph == null)
			throw new Exception("不存在名字为 " + poolName + " 的连接池");
		if (!cph.isInit())
			throw new Exception("连接池 " + poolName + "尚未初始化");
		return cph.getConnPool().getConnection();
	}

	public void releaseConn(String poolName, LDAPConnection ld) {
		// A blank name is an error here, while an unknown name only closes the connection.
		if (poolName == null || poolName.length() == 0)
			throw new RuntimeException("不存在名字为 " + poolName + " 的连接池");
		LdapPoolBean cph = poolMaps.get(poolName);
		if (cph == null) {
			// The pool was destroyed, so the connection is closed instead of returned.
			ld.close();
			return;
		}
		if (!cph.isInit())
			throw new RuntimeException("连接池 " + poolName + "尚未初始化");
		cph.getConnPool().releaseConnection(ld);
	}

	/** 销毁指定的连接池 */
	public void destoryPool(String poolName) {
		LdapPoolBean poolBean = poolMaps.get(poolName);
		if (poolBean != null) {
			poolBean.getConnPool().close();
			poolMaps.remove(poolName);
		}
	}

	/** 销毁所有的连接池 */
	public void destoryPool() {
		// Removing through the iterator lets entries go while the key set is being walked, without
		// a ConcurrentModificationException.
		Iterator<String> keyIterator = poolMaps.keySet().iterator();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			poolMaps.get(key).getConnPool().close();
			keyIterator.remove();
		}
	}
}
