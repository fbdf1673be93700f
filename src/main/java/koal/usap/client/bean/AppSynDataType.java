/*
 * Enum of two sync message kinds, each text equal to its constant name.
 */
package koal.usap.client.bean;

/**
 * 数据同步消息类型：UDP消息内容为类型文本
 */
public enum AppSynDataType {
	ORG("ORG"), USER("USER");

	private String type;

	AppSynDataType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
