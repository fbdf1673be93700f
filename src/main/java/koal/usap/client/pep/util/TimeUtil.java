/*
 * Date helpers: a midpoint, a minimum-gap check, a modifyTimestamp range filter string, and a
 * parser with a fallback value.
 */
package koal.usap.client.pep.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtil {

	/**
	 * 最小时间
	 */
	public static final Date MinDate = new Date(0);
	/**
	 * 最大时间
	 */
	public static final Date MaxDate = new Date(2099 - 1900, 11, 31);
	
	
	
	/**
	 * 获取时间中值
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @return 中间时间
	 */
	public static Date getMidData(Date startDate,Date endDate){
		// The midpoint is computed in milliseconds; for example, start 1000 and end 3000 give
		// 2000.
		return new Date((endDate.getTime()+startDate.getTime())/2);
	}
	
	
	/**
	 * 判断时间是否合法：结束时间比开始时间大500毫秒
	 * @param startDate 开始时间
	 * @return 
	 */
	public static boolean checkData(Date startDate,Date endDate){
		long remaining=endDate.getTime()-startDate.getTime();
		// The gap must be strictly more than 500 ms: a 500 ms gap returns false and a 501 ms gap
		// returns true. A reversed range gives a negative gap, so it returns false.
		if (remaining>500){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 以ModifyTime为过滤条件
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static  String createFilterByModifyTime(Date startDate,Date endDate) {
		// Formats in the JVM's default time zone, with a literal Z appended after each timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		StringBuffer filter = new StringBuffer();
		filter.append("(modifyTimestamp>=");
		filter.append(sdf.format(startDate));
		filter.append("Z)");
		filter.append("(modifyTimestamp<=");
		filter.append(sdf.format(endDate));
		filter.append("Z)");	

		return filter.toString();
	}
	
	/**
	 * 判断字符串是否为空，如果为空赋值后转换成时间
	 * @param dateStr 时间字符串
	 * @return 时间
	 */
	public static Date convertDate(String dateStr) throws Exception{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSZ");
		// Null or whitespace-only input is replaced by a fixed value written in the same pattern.
		// Other input that does not match the pattern makes parse throw a ParseException.
		if (null==dateStr || "".equals(dateStr.trim())){
			 dateStr="19700101000000000+0800";
		}
		return dateFormat.parse(dateStr);
	}
}
