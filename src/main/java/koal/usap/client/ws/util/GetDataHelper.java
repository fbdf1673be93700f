/*
 * Splits a parsed response list into paging metadata and payload. The first map holds the size,
 * total page and total number fields, and the remaining maps are data rows. A missing counter is
 * reported as -1. Both methods remove the first element from the list passed in, so the caller's
 * list is changed.
 */
package koal.usap.client.ws.util;

import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ReturnDataBean;

public class GetDataHelper {
	public static String SOAP_CONDITION = "SoapCondition";
	public static String SOAP_COND_OP = "op";

	public static final String TAG_PAGE_SIZE = "PageSize";
	private static final String TAG_SIZE = "size";
	private static final String TAG_TOTAL_PAGE = "TotalPage";
	private static final String TAG_TOTAL_NUM = "TotalNum";

	/**
	 * Dao取值（集合）
	 * 
	 * @param dataList
	 * @return
	 */
	public static ReturnDataBean<List<Map<String, Object>>> getDataToList(
			List<Map<String, Object>> dataList) {
		ReturnDataBean<List<Map<String, Object>>> returnData = new ReturnDataBean<List<Map<String, Object>>>();
		// An empty list throws IndexOutOfBoundsException. The list must start with the header map,
		// which is what readXmlToDataList puts first.
		Map<String, Object> dataMap = dataList.get(0);

		Object size = dataMap.get(TAG_SIZE);
		if (size != null) {
			// The value is cast to String and parsed without trimming, so blank or non-numeric
			// text throws NumberFormatException. The two counters below are trimmed and tolerate
			// blanks.
			returnData.setSize(Integer.parseInt((String) size));
		} else {
			returnData.setSize(-1);
		}

		Object totalPage = dataMap.get(TAG_TOTAL_PAGE);
		if (totalPage != null && !"".equals(totalPage.toString().trim())) {
			returnData.setTotlePage(Integer.parseInt(totalPage.toString()
					.trim()));
		} else {
			returnData.setTotlePage(-1);
		}

		Object totalNum = dataMap.get(TAG_TOTAL_NUM);
		if (totalNum != null && !"".equals(totalNum.toString().trim())) {
			returnData.setTotalNum(Integer.parseInt(totalNum.toString().trim()));
		} else {
			returnData.setTotalNum(-1);
		}

		// Once the header is removed only data rows remain, and the bean holds this same list
		// object.
		dataList.remove(0);
		returnData.setData(dataList);
		return returnData;
	}

	/**
	 * Dao取值（实体）
	 * 
	 * @param dataList
	 * @return
	 */
	public static ReturnDataBean<Map<String, Object>> getDataToMap(
			List<Map<String, Object>> dataList) {
		ReturnDataBean<Map<String, Object>> returnData = new ReturnDataBean<Map<String, Object>>();
		Map<String, Object> dataMap = dataList.get(0);

		Object size = dataMap.get(TAG_SIZE);
		if (size != null) {
			returnData.setSize(Integer.parseInt((String) size));
		} else {
			returnData.setSize(-1);
		}

		Object totalNum = dataMap.get(TAG_TOTAL_NUM);
		// Unlike getDataToList, these counters are neither trimmed nor checked for blanks, so an
		// empty string throws NumberFormatException.
		if (totalNum != null) {
			returnData.setTotalNum(Integer.parseInt((String) totalNum));
		} else {
			returnData.setTotalNum(-1);
		}

		Object totalPage = dataMap.get(TAG_TOTAL_PAGE);
		if (totalPage != null) {
			returnData.setTotlePage(Integer.parseInt((String) totalPage));
		} else {
			returnData.setTotlePage(-1);
		}

		dataList.remove(0);
		// Only the first data row is kept and any further rows are dropped. With no rows the data
		// is null.
		if (dataList.size() != 0) {
			returnData.setData(dataList.get(0));
		} else {
			returnData.setData(null);
		}

		return returnData;
	}
}
