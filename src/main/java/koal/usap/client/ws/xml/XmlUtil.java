/*
 * Builds the request XML sent by the web-service client and checks its XML replies, using dom4j.
 * Map entries become child elements named by the key with the value as text, dates get a formatted
 * text plus a format attribute, and query conditions become elements carrying an operator
 * attribute. Replies are parsed with external entities and external DTD loading switched off, and
 * a false isSuccess flag is turned into an exception built from the error element's attributes.
 */
package koal.usap.client.ws.xml;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ConditionBean;
import koal.usap.client.ws.util.GetDataHelper;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultElement;

public class XmlUtil {

	/**
	 * Millisecond precision plus a numeric zone offset; the pattern is also written into each date
	 * element's format attribute so the receiver knows how to parse the text.
	 */
	public static final String TIME_FORMAT = "yyyyMMddHHmmssSSSZ";
	public static final String FORMAT_ATTR = "format";
	public static final String TAG_REQ = "req";
	public static final String TAG_APP = "app";
	public static final String TAG_ISSUCCESS = "isSuccess";
	public static final String TAG_ERROR = "error";
	public static final String TAG_ERROR_CODE = "errorCode";
	public static final String TAG_ERROR_MSG = "errorMsg";

	/**
	 * 请求授权相关参数的xml
	 * 
	 * @param dataMap
	 * @return
	 */
	public static String getReqAuthorXml(Map<String, Object> dataMap) {
		DefaultElement req = new DefaultElement(TAG_REQ);
		Element appElement = new DefaultElement(TAG_APP);
		// Entries are added under app before app joins req, giving a document shaped as req
		// containing app containing one element per entry.
		getXML(dataMap, appElement);
		req.add(appElement);
		return req.asXML();
	}

	/**
	 * 解析xml到Map<String,Object>
	 * 
	 * @param e
	 * @return
	 */
	public static Map<String, Object> getMap(Element e) {
		// Only direct children are read, and every value is stored as a String; a repeated tag
		// name keeps the text of the last occurrence.
		Iterator<Element> iterator = e.elementIterator();
		Map<String, Object> map = new HashMap<String, Object>();
		while (iterator.hasNext()) {
			Element element = iterator.next();
			String name = element.getName();
			String val = element.getText();
			map.put(name, val);
		}
		return map;
	}

	/**
	 * 封装Map<String,Object>到xml
	 * 
	 * @param map
	 * @param e
	 */
	public static void getXML(Map<String, Object> map, Element e) {
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();
			Object val = map.get(name);
			// The key becomes the tag name, so it must be a legal XML name, and child order
			// follows the map's own key order.
			DefaultElement element = new DefaultElement(name);
			// A null value and an empty string both produce an empty element, so a reader cannot
			// tell them apart.
			if (val == null) {
				element.setText("");
			} else {
				if (val instanceof Date) {
					Date date = (Date) val;
					String sdate;
					try {
						sdate = (new SimpleDateFormat(TIME_FORMAT)).format(date);
					} catch (Exception e1) {
						sdate = "";
					}
					element.addAttribute(FORMAT_ATTR, TIME_FORMAT);
					element.setText(sdate);
				} else {
					// Other values use their string form, e.g. Integer 5 becomes "5".
					element.setText("" + val);
				}
			}
			e.add(element);
		}
	}

	/**
	 * 封装List<ConditionBean>到xml
	 * 
	 * @param condList
	 * @param e
	 */
	public static void getCondXML(List<ConditionBean> condList, Element e) throws Exception {
		Iterator<ConditionBean> iterator = condList.iterator();
		while (iterator.hasNext()) {
			ConditionBean condBean = iterator.next();
			String column = condBean.getColumn();
			// Throwing here leaves any earlier conditions already added to e.
			if (column == null || column.equals("")) {
				throw new Exception("查询条件异常：名称column不能为空！");
			}
			String op = condBean.getOp();
			if (op == null || op.equals("")) {
				throw new Exception("查询条件异常：操作符op不能为空！");
			}
			Object value = condBean.getValue();
			DefaultElement element = new DefaultElement(column);
			// A null value produces an empty element without the operator attribute.
			if (value == null) {
				element.setText("");
			} else {
				element.addAttribute(GetDataHelper.SOAP_COND_OP, op);
				element.setText("" + value);
			}
			e.add(element);
		}

	}

	/**
	 * 查看获取数据是否成功 1.如果成功，则返回true 2.如果失败，则抛出错误信息异常
	 * 
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	public static boolean reqIsSuccess(String xmlStr) throws Exception {
		// 禁止解析外部实体和外部DTD
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = reader.read(new StringReader(xmlStr));
		Element rootElt = doc.getRootElement(); // 获取根节点
		// A missing flag gives null, which parseBoolean treats as false, so only "true" in any
		// letter case counts as success.
		String isSuccess = rootElt.elementTextTrim(TAG_ISSUCCESS);
		if (!Boolean.parseBoolean(isSuccess)) {
			Element e = rootElt.element(TAG_ERROR);// 获取根节点下的子节点
			String errorCode = e.attributeValue(TAG_ERROR_CODE); // 获取子节点中的属性取值
			String errorMsg = e.attributeValue(TAG_ERROR_MSG);
			throw new Exception("错误代码：" + errorCode + ";错误描述：" + errorMsg);
		}
		// The method never returns false; failure is always reported by the exception.
		return true;
	}

}
