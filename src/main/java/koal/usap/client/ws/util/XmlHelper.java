/*
 * Builds request XML from a map and parses response XML into a flat list of maps.
 * readXmlToDataList first passes the text to XmlUtil.reqIsSuccess and then walks root, data,
 * listTag and nodeTag elements. For each list element it adds that element's map, followed by the
 * maps of its items, which is the order GetDataHelper relies on when it treats the first entry as
 * paging metadata.
 */
package koal.usap.client.ws.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import koal.usap.client.ws.xml.XmlUtil;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultElement;

public class XmlHelper {
	/**
	 * 根据条件对象获取Xml条件
	 * 
	 * @param conMap
	 * @param nodeTag
	 * @return
	 */
	public static String getConditionXml(Map<String, Object> conMap,
			String nodeTag) {
		// The result is <req><nodeTag>...</nodeTag></req> with no condition element, unlike
		// ClientForData.getReqXml.
		Element req = new DefaultElement("req");
		Element nodeElement = new DefaultElement(nodeTag);
		XmlUtil.getXML(conMap, nodeElement);
		req.add(nodeElement);	
		return req.asXML();
	}

	/**
	 * 将Xml转换为Map对象
	 * 
	 * @param xmlStr
	 * @param listTag
	 * @param nodeTag
	 * @return
	 * @throws Exception
	 */
	public static List<Map<String, Object>> readXmlToDataList(String xmlStr,
			String listTag, String nodeTag) throws Exception {
		XmlUtil.reqIsSuccess(xmlStr);
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		// 禁止解析外部实体
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = reader.read(new StringReader(xmlStr));
		Element rootElt = doc.getRootElement();
		// Only "data" children of the root are read and other elements are ignored. When the tags
		// are missing the list comes back empty.
		Iterator<Element> iter = rootElt.elementIterator("data");
		while (iter.hasNext()) {
			Element dataEle = iter.next();
			Iterator<Element> listIter = dataEle.elementIterator(listTag);
			while (listIter.hasNext()) {
				Element listEle = listIter.next();
				// The list element's own map goes in before its items, so one list element gives
				// [header, item1, item2, ...], and several data or list elements interleave
				// headers with items.
				dataList.add(XmlUtil.getMap(listEle));
				Iterator<Element> itemIter = listEle.elementIterator(nodeTag);
				while (itemIter.hasNext()) {
					Element itemEle = itemIter.next();
					dataList.add(XmlUtil.getMap(itemEle));
				}
			}
		}
		return dataList;
	}
}
