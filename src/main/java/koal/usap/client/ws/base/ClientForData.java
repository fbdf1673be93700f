package koal.usap.client.ws.base;

import java.util.List;
import java.util.Map;

import koal.usap.client.bean.ConditionBean;
import koal.usap.client.exception.VerifyFalseException;
import koal.usap.client.svs.SvsClient;
import koal.usap.client.ws.util.GetDataHelper;
import koal.usap.client.ws.util.XmlHelper;
import koal.usap.client.ws.xml.XmlUtil;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Base client for data queries. initHttp or initHttps must be called first, because wsBiz stays
 * null until one of them runs.
 */
public class ClientForData {
	protected IWsRequest wsBiz = null;
	/**
	 * Default batch size of 500 rows per page. Nothing in this class reads it.
	 */
	protected Integer pageSize = 500;// 分批查询每页条数
	protected String appCode = null;
	protected boolean needSvs = false;
	protected SvsClient svsClient = new SvsClient();

	/**
	 * 初始化HTTP方式连接
	 * 
	 * @param version
	 * @param appCode
	 * @param userName
	 * @param pwd
	 * @param webIp
	 */
	public void initHttp(int version, String appCode, String userName,
			String pwd, String webIp) {
		// The login credentials are fixed into wsBiz here. A later setAppCode changes only the
		// local field, not what is sent.
		wsBiz = new UsapWsBiz(version, appCode, userName, pwd, webIp);
		this.appCode = appCode;
	}

	/**
	 * 初始化HTTPS方式连接
	 * 
	 * @param version
	 * @param appCode
	 * @param jksUrl
	 * @param jksPwd
	 * @param webIp
	 */
	public void initHttps(int version, String appCode, String jksUrl,
			String jksPwd, String webIp) {
		wsBiz = new UsapSslWsBiz(version, appCode, jksUrl, jksPwd, webIp);
		this.appCode = appCode;
	}

	/**
	 * 设置是否验签
	 * 
	 * @param needSvs
	 */
	public void setNeedSvs(boolean needSvs) {
		this.needSvs = needSvs;
	}

	/**
	 * 设置每页查询条数
	 * 
	 * @param pageSize
	 */
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 获取appCode
	 * 
	 * @return
	 */
	public String getAppCode() {
		return appCode;
	}
	
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	/**
	 * 获取每页条数
	 * 
	 * @return
	 */
	public Integer getPageSize() {

		return pageSize;
	}

	/**
	 * 是否验签
	 * 
	 * @return
	 */
	public boolean isNeedSvs() {
		return needSvs;
	}

	/**
	 * 初始化验签服务器
	 */
	public void initSvs() {
		// Uses a built-in default verification server and port; the system property usap.svs.ip
		// points it elsewhere.
		initSvs(System.getProperty("usap.svs.ip", "192.168.190.7"), 5000);
	}

	/**
	 * 初始化验签服务器
	 * 
	 * @param svrIP
	 * @param nPort
	 */
	public void initSvs(String svrIP, int nPort) {
		svsClient.init(svrIP, nPort);
	}

	/**
	 * 获取返回对象
	 * 
	 * @param dataXml
	 * @param listTag
	 * @param nodeTag
	 * @return
	 * @throws Exception
	 */
	protected List<Map<String, Object>> getDataList(String dataXml,
			String listTag, String nodeTag) throws Exception {
		List<Map<String, Object>> dataList = null;
		if (needSvs) {
			String origin = svsClient.PKCS7DataVerify(dataXml);
			if (null == origin) {
				throw new VerifyFalseException(
						"签名验证失败");
			}
			dataList = XmlHelper.readXmlToDataList(origin, listTag, nodeTag);
		} else {
			dataList = XmlHelper.readXmlToDataList(dataXml, listTag, nodeTag);
		}
		return dataList;
	}

	/**
	 * 组装请求Xml
	 * 
	 * @param conMap
	 * @param condList
	 * @param eltName
	 * @return
	 * @throws Exception
	 */
	protected String getReqXml(Map<String, Object> conMap,
			List<ConditionBean> condList, String eltName) throws Exception {
		Element req = new DefaultElement("req");
		Element nodeElement = new DefaultElement(eltName);
		XmlUtil.getXML(conMap, nodeElement);
		req.add(nodeElement);
		if (condList != null) {
			if (!condList.isEmpty()) {
				Element condElement = new DefaultElement(
						GetDataHelper.SOAP_CONDITION);
				XmlUtil.getCondXML(condList, condElement);
				req.add(condElement);
			}
		}
		return req.asXML();
	}

	/**
	 * 组装请求Xml
	 * 
	 * @param conMap
	 * @param condList
	 * @param eltNames
	 * @param eltName
	 * @return
	 * @throws Exception
	 */
	protected String getListReqXml(List<Map<String, Object>> conMap,
			List<ConditionBean> condList, String eltNames, String eltName)
			throws Exception {
		Element req = new DefaultElement("req");
		Element listElement = new DefaultElement(eltNames);
		Element nodeElement = null;
		for (int i = 0; i < conMap.size(); i++) {
			nodeElement = new DefaultElement(eltName);
			XmlUtil.getXML(conMap.get(i), nodeElement);
			listElement.add(nodeElement);
		}
		req.add(listElement);
		if (condList != null && condList.size() != 0) {
			Element condElement = new DefaultElement(
					GetDataHelper.SOAP_CONDITION);
			XmlUtil.getCondXML(condList, condElement);
			req.add(condElement);
		}

		return req.asXML();
	}
}
