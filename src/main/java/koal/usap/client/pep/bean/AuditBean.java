package koal.usap.client.pep.bean;

import java.io.Serializable;

/**
 * 审计发送信息
 */

public class AuditBean implements Serializable {
	
	/**
	 * Explicit version id, so Java serialization does not check field changes between builds.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 是否发送审计 */
	private boolean isSendAudit;
	
	/** 发向该ip的审计服务器 */
	private String sendAuditIp;
	
	/** 发向该端口的审计服务器 */
	private int sendAuditPort;
	
	/**
	 * 无参构造函数
	 */
	public AuditBean() {
		
	}

	/**
	 * @param isSendAudit
	 * @param sendAuditIp
	 * @param sendAuditPort
	 */
	public AuditBean(boolean isSendAudit, String sendAuditIp, int sendAuditPort) {
		// The flag, IP and port are stored as given; nothing here checks the address or the port
		// range.
		this.isSendAudit = isSendAudit;
		this.sendAuditIp = sendAuditIp;
		this.sendAuditPort = sendAuditPort;
	}

	/**
	 * @return 返回 isSendAudit
	 */
	public boolean isSendAudit() {
		return isSendAudit;
	}

	/**
	 * @param isSendAudit 被设置的 isSendAudit 
	 */
	public void setSendAudit(boolean isSendAudit) {
		this.isSendAudit = isSendAudit;
	}

	/**
	 * @return 返回 sendAuditIp
	 */
	public String getSendAuditIp() {
		return sendAuditIp;
	}

	/**
	 * @param sendAuditIp 被设置的 sendAuditIp 
	 */
	public void setSendAuditIp(String sendAuditIp) {
		this.sendAuditIp = sendAuditIp;
	}

	/**
	 * @return 返回 sendAuditPort
	 */
	public int getSendAuditPort() {
		return sendAuditPort;
	}

	/**
	 * @param sendAuditPort 被设置的 sendAuditPort 
	 */
	public void setSendAuditPort(int sendAuditPort) {
		this.sendAuditPort = sendAuditPort;
	}
}
