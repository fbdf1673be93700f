package koal.usap.client.pep.ldap;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPConnectionPool;

/**
 * One named LDAP connection pool, held by LdapPool under its pool name.
 */
public class LdapPoolBean {

	private LDAPConnectionPool connPool;

	private boolean isInit = false;

	/**
	 * Binds with userDN and pwd when userDN is given, else connects anonymously; timeOut (ms) is
	 * the connect timeout.
	 */
	public void init(int minSize, int maxSize, String host, int port,
			String baseDN, String userDN, String pwd, int timeOut,
			String poolName) throws Exception {
		LDAPConnectionOptions options = new LDAPConnectionOptions();
		options.setConnectTimeoutMillis(timeOut);
		LDAPConnection conn;
		if (userDN != null && userDN.length() > 0) {
			conn = new LDAPConnection(options, host, port, userDN, pwd);
		} else {
			conn = new LDAPConnection(options, host, port);
		}
		connPool = new LDAPConnectionPool(conn, minSize, maxSize);
		connPool.setConnectionPoolName(poolName);
		isInit = true;
	}

	public boolean isInit() {
		return isInit;
	}

	public LDAPConnectionPool getConnPool() {
		return connPool;
	}
}
