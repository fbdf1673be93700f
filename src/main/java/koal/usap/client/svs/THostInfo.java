package koal.usap.client.svs;

/**
 * 
 * 文件名：THostInfo.java
 * 描述：主机信息
 */
public class THostInfo {
	// 服务地址
	private String svrIP = null;

	// 端口信息
	private int port = 0;

	
	/**
	 * 获取端口信息
	 * @return 端口信息
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 获取服务地址
	 * @return 服务地址
	 */
	public String getSvrIP() {
		return svrIP;
	}

	/**
	 * 设置端口信息
	 * @param port 端口信息
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 设置服务地址
	 * @param svrIP 服务地址
	 */
	public void setSvrIP(String svrIP) {
		this.svrIP = svrIP;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof THostInfo)) {
			return false;
		}
		
		THostInfo info = (THostInfo)obj;
		
		return (svrIP.equalsIgnoreCase(info.getSvrIP()) && (this.port == info.getPort()));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Lower-cased, as equals ignores the case of the address.
		return this.svrIP.toLowerCase().hashCode() * this.port;
	}	
}
