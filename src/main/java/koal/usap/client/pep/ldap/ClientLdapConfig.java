package koal.usap.client.pep.ldap;

import java.io.Serializable;

/**
 * Settings for one named LDAP connection pool, passed to LdapPool.initLdap.
 */
public class ClientLdapConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 连接池名称 */
	private String poolName;

	/** ldap连接池最小数量 */
	private int minSize;

	/** ldap连接池最大数量 */
	private int maxSize;

	/** ldap服务器主机IP地址 */
	private String host;

	/** ldap服务器端口号 */
	private int port;

	/** ldap服务器根路径 */
	private String baseDN;

	/** 安全验证DN。例如：uid=admin,ou=system */
	private String userDN;

	/** 安全验证密码(credentials)。例如：secret */
	private String pwd;

	/** ldap链接超时时间（ms） */
	private int timeOut;
	
	/**
	 * Not set by either constructor and not included in toString.
	 */
	private String sts;

	/**
	 * 无参构造函数
	 */
	public ClientLdapConfig() {

	}

	/**
	 * @param host
	 * @param port
	 * @param baseDN
	 */
	public ClientLdapConfig(String host, int port, String baseDN) {
		// Defaults are a pool of 1 to 10 connections, no bind DN or password, and a 5000 ms
		// timeout.
		this(1, 10, host, port, baseDN, null, null, 5000);
	}

	/**
	 * @param minSize
	 * @param maxSize
	 * @param host
	 * @param port
	 * @param baseDN
	 * @param userDN
	 * @param pwd
	 * @param timeOut
	 */
	public ClientLdapConfig(int minSize, int maxSize, String host, int port,
			String baseDN, String userDN, String pwd, int timeOut) {
		// poolName is not set here. LdapPool keys its pools by poolName, so a config with no name
		// is stored under the null key.
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.host = host;
		this.port = port;
		this.baseDN = baseDN;
		this.userDN = userDN;
		this.pwd = pwd;
		this.timeOut = timeOut;
	}

	/**
	 * @return the poolName
	 */
	public String getPoolName() {
		return poolName;
	}

	/**
	 * @param poolName
	 *            the poolName to set
	 */
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	/**
	 * @return the minSize
	 */
	public int getMinSize() {
		return minSize;
	}

	/**
	 * @param minSize
	 *            the minSize to set
	 */
	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	/**
	 * @return the maxSize
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * @param maxSize
	 *            the maxSize to set
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host
	 *            the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the userDN
	 */
	public String getUserDN() {
		return userDN;
	}

	/**
	 * @param userDN
	 *            the userDN to set
	 */
	public void setUserDN(String userDN) {
		this.userDN = userDN;
	}

	/**
	 * @return the pwd
	 */
	public String getPwd() {
		return pwd;
	}

	/**
	 * @param pwd
	 *            the pwd to set
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * @return the timeOut
	 */
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * @param timeOut
	 *            the timeOut to set
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * @return the baseDN
	 */
	public String getBaseDN() {
		return baseDN;
	}

	/**
	 * @param baseDN
	 *            the baseDN to set
	 */
	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	@Override
	public String toString() {
		// The label reads LdapConfig, not the class name, sts is left out and pwd is masked.
		return "LdapConfig [poolName=" + poolName + ", minSize=" + minSize
				+ ", maxSize=" + maxSize + ", host=" + host + ", port=" + port
				+ ", baseDN=" + baseDN + ", userDN=" + userDN + ", pwd=" + (pwd == null ? null : "******")
				+ ", timeOut=" + timeOut + "]";
	}

	
	public String getSts() {
		return sts;
	}

	
	public void setSts(String sts) {
		this.sts = sts;
	}
	
}
