/*
 * Generic paging result that carries the rows on this page, the page count, the total row count
 * and a payload of type T. The setters do no checks, so the three counts stay zero until they are
 * set.
 */
package koal.usap.client.bean;

/**
 * <p>
 * Title: 分页查询返回数据
 * </p>
 * <p>
 * Description: 本页条数、总页数、总条数与数据
 * </p>
 */
public class ReturnDataBean<T> {

	// 本页条数
	private int size;

	// 总页数
	private int totlePage;

	// 总条数
	private int totalNum;

	// 数据
	private T data;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getTotlePage() {
		return totlePage;
	}

	public void setTotlePage(int totlePage) {
		this.totlePage = totlePage;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	/**
	 * The payload is returned as stored and is null until set.
	 */
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
