/*
 * Mutable holder for one query condition: a column name, an operator string and an untyped value.
 * It can be built empty and filled through setters, or filled at once by the three-argument
 * constructor.
 */
package koal.usap.client.bean;

/**
 * <p>
 * Title: 查询条件
 * </p>
 * <p>
 * Description: 字段名、操作符与值，组成请求中的SoapCondition
 * </p>
 */
public class ConditionBean {

	// 字段名
	private String column;

	// 操作符
	private String op;

	// 值
	private Object value;

	public ConditionBean() {
	}

	/**
	 * Nothing is checked, so any argument may be null and the value may be of any type.
	 */
	public ConditionBean(String column, String op, Object value) {
		this.column = column;
		this.op = op;
		this.value = value;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
