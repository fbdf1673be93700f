package koal.usap.client.bean;

/**
 * <p>
 * Title: 字段名与字段描述定义
 * </p>
 */
public class FieldBean {

	/**
	 * public字段名
	 */
	public String name = null;

	/**
	 * public 字段描述
	 */
	public String caption = null;

	/**
	 * Takes the caption first and the name second.
	 */
	public FieldBean(String caption, String name) {
		this.name = name;
		this.caption = caption;
	}
}
