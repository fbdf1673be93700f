package koal.usap.client.pep.ldap;

/**
 * Values of the nodeStatus attribute; DELETE marks a deleted node.
 */
public enum NodeStatus {
	DELETE("1");

	private String status;

	NodeStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
