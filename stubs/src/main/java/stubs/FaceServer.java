/*
 * Stand-in for the authorisation web service: the IFace service (faceImpl, port FaceImplPort)
 * published with jaxws-rt at /ws/face on 127.0.0.1, over HTTP or over HTTPS with client
 * certificates. It holds its records in memory, one table for each kind, seeded from
 * stubs/face-data.xml: reads answer the matching rows a page at a time, writes store or merge the
 * request's records by their code, and with NEED_SVS the reply is a Base64 PKCS#7 SignedData of
 * the reply XML in GB2312.
 */
package stubs;

import com.koal.security.pki.x509.Certificate;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.jws.WebService;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.ws.Endpoint;

import koal.usap.client.ws.IFace;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@WebService(endpointInterface = "koal.usap.client.ws.IFace", serviceName = "faceImpl", portName = "FaceImplPort",
		targetNamespace = "http://server.webservice.usap.koal/")
public class FaceServer implements IFace {

	private static final String DATE_FORMAT = "yyyyMMddHHmmssSSSZ";

	/** opName: table, list tag, node tag, key of a write ("" for a read), whether rows are the caller app's. */
	private static final Map<String, String[]> OPS = new HashMap<String, String[]>();

	static {
		String[][] ops = { { "GetAllUser", "users" }, { "GetUserByCode", "users" }, { "GetUserByIndate", "users" },
				{ "GetUserByOrgCode", "users" }, { "GetUserHisByCode", "userHis", "users", "user" },
				{ "GetAllMonitorUser", "monitorUsers", "monitorUsers", "monitorUser" },
				{ "GetFjAdminByUpdate", "fjAdmins", "fjAdmins", "fjAdmin" },
				{ "GetPersonnelTag", "usertags", "usertags", "usertag" }, { "GetAllOrg", "orgs" },
				{ "GetOrgByCode", "orgs" }, { "GetOrgByIndate", "orgs" }, { "GetOrgsByParentCode", "orgs" },
				{ "GetRootOrg", "orgs" }, { "GetOrgHisByCode", "orgHis", "orgs", "org" },
				{ "GetAppInfoByIndate", "apps" }, { "GetAppInfoByAppCode", "apps" }, { "GetAllAppInfo", "apps" },
				{ "GetOrgPhoneByOperdate", "orgphones", "orgphones", "orgphone" },
				{ "JunyuFrService", "junyus", "junyus", "junyu" },
				{ "GetGroup", "groups", "authors", "author", "", "app" },
				{ "GetAuthorByUser", "authors", "authors", "author", "", "app" },
				{ "GetUserByApp", "authors", "authors", "author", "", "app" },
				{ "GetAuthorByOrg", "authors", "authors", "author", "", "app" },
				{ "GetAuthorsByIndate", "authors", "authors", "author", "", "app" },
				{ "GetRoleByApp", "roles", "authors", "author", "", "app" },
				{ "GetResourceByApp", "resources", "authors", "author", "", "app" },
				{ "UpdateUser", "users", "", "", "USER_CODE" }, { "UpdateBaseInfoToUser", "users", "", "", "USER_CODE" },
				{ "ValidateUserInfo", "users", "", "", "USER_CODE" }, { "UpdateOrg", "orgs", "", "", "ORG_CODE" },
				{ "AddOrUpdateAppInfo", "apps", "", "", "APP_CODE" },
				{ "AddOrUpdateAppInterfaceLog", "appLogs", "", "", "APP_CODE" },
				{ "AppResourceMgr", "resources", "", "", "RESOURCE_CODE", "app" },
				{ "AppRoleMgr", "roles", "", "", "ROLE_CODE", "app" },
				{ "UpdateUserAuthor", "authors", "", "", "USER_CODE", "app" } };
		for (String[] op : ops) {
			String table = op[1];
			String node = table.substring(0, table.length() - 1);
			OPS.put(op[0], new String[] { table, op.length > 2 ? op[2] : table, op.length > 2 ? op[3] : node,
					op.length > 4 ? op[4] : "", op.length > 5 ? op[5] : "" });
		}
	}

	private final Map<String, List<Map<String, String>>> tables;
	private final PkiMaterial pki;
	private final boolean https;
	private HttpServer server;

	/** One set of tables may serve an HTTP and an HTTPS FaceServer alike; requests take turns on it. */
	public FaceServer(Map<String, List<Map<String, String>>> tables, PkiMaterial pki, boolean https) {
		this.tables = tables;
		this.pki = pki;
		this.https = https;
	}

	/** The tables of stubs/face-data.xml. */
	public static Map<String, List<Map<String, String>>> seed() throws Exception {
		Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
		Document doc = new SAXReader().read(FaceServer.class.getResourceAsStream("/stubs/face-data.xml"));
		for (Element table : doc.getRootElement().elements()) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Element row : table.elements()) {
				rows.add(fields(row));
			}
			tables.put(table.getName(), rows);
		}
		return tables;
	}

	/** Publishes the service at http(s)://127.0.0.1:port/ws/face; port 0 takes a free one. */
	public FaceServer start(int port) throws Exception {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		if (https) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(null, null);
			keys.setKeyEntry("server", pki.key("server"), PkiMaterial.PASSWORD.toCharArray(),
					new X509Certificate[] { pki.cert("server"), pki.cert("service-ca") });
			keys.setCertificateEntry("service-ca", pki.cert("service-ca"));
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PkiMaterial.PASSWORD.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			final SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			HttpsServer httpsServer = HttpsServer.create(address, 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl) {
				@Override
				public void configure(HttpsParameters params) {
					SSLParameters parameters = ssl.getDefaultSSLParameters();
					parameters.setNeedClientAuth(true);
					params.setSSLParameters(parameters);
				}
			});
			server = httpsServer;
		} else {
			server = HttpServer.create(address, 0);
		}
		server.setExecutor(Executors.newCachedThreadPool());
		Endpoint.create(this).publish(server.createContext("/ws/face"));
		server.start();
		return this;
	}

	/** The base URL that ClientForData.initHttp / initHttps take, ending in '/'. */
	public String getUrl() {
		return (https ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public String test(String arg0) {
		return arg0;
	}

	@Override
	public String request(int version, String author, String opName, String condXml) {
		synchronized (tables) {
			return answer(author, opName, condXml);
		}
	}

	private String answer(String author, String opName, String condXml) {
		Element resp = DocumentHelper.createElement("resp");
		boolean needSvs = false;
		try {
			String app = caller(author);
			String[] op = OPS.get(opName);
			if (op == null) {
				throw new IllegalStateException("1002:不支持的操作" + opName);
			}
			Element req = condXml == null || condXml.trim().isEmpty() ? DocumentHelper.createElement("req")
					: DocumentHelper.parseText(condXml).getRootElement();
			List<Map<String, String>> records = new ArrayList<Map<String, String>>();
			for (Element child : req.elements()) {
				boolean list = !child.elements().isEmpty() && !child.elements().get(0).elements().isEmpty();
				for (Element record : list ? child.elements() : Collections.singletonList(child)) {
					records.add(fields(record));
				}
			}
			Map<String, String> cond = records.isEmpty() ? new HashMap<String, String>() : records.get(0);
			needSvs = cond.containsKey("NEED_SVS");
			if (!op[4].isEmpty()) {
				cond.put("APP_CODE", app);
			}
			Element data = DocumentHelper.createElement("data");
			if ("UpdateUserAuthor".equals(opName)) {
				data.add(updateUserAuthor(req.element("author"), app));
			} else if (!op[3].isEmpty()) {
				write(op, records, app);
			} else {
				data.add(read(op, opName, cond, req.element("SoapCondition")));
			}
			resp.addElement("isSuccess").setText("true");
			resp.add(data);
		} catch (Exception e) {
			String message = e.getMessage() == null ? e.toString() : e.getMessage();
			String[] error = message.matches("\\d+:.*") ? message.split(":", 2) : new String[] { "1003", message };
			resp.addElement("isSuccess").setText("false");
			resp.addElement("error").addAttribute("errorCode", error[0]).addAttribute("errorMsg", error[1]);
		}
		if (!needSvs) {
			return resp.asXML();
		}
		try {
			return Base64.getEncoder().encodeToString(
					SvsServer.signedData(pki.key("signer"), pki.cert("signer"), resp.asXML().getBytes("GB2312")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app code of an account among the app records: the author XML over HTTP, the app code itself over HTTPS. */
	private String caller(String author) throws Exception {
		Map<String, String> account = new HashMap<String, String>();
		if (https) {
			account.put("APP_CODE", author);
		} else {
			account = fields(DocumentHelper.parseText(author).getRootElement().element("app"));
		}
		for (Map<String, String> app : tables.get("apps")) {
			if (app.entrySet().containsAll(account.entrySet()) && account.containsKey("APP_CODE")) {
				return app.get("APP_CODE");
			}
		}
		throw new IllegalStateException("1001:应用认证失败");
	}

	private Element read(String[] op, String opName, Map<String, String> cond, Element soapCondition) throws Exception {
		if (cond.containsKey("CERTIFICATE")) {
			String base64 = cond.remove("CERTIFICATE").replaceAll("-----[^-]+-----", "");
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", Certificate.PROVIDER)
					.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
			String cn = cert.getSubjectX500Principal().getName().replaceAll(".*CN=([^,]*).*", "$1");
			cond.put("USER_CODE", cn.substring(cn.lastIndexOf(' ') + 1));
		}
		List<Map<String, String>> matches = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(op[0])) {
			boolean match = "GetRootOrg".equals(opName) ? row.getOrDefault("PARENT_CODE", "").isEmpty() : true;
			for (Map.Entry<String, String> field : cond.entrySet()) {
				if (row.containsKey(field.getKey())) {
					String value = row.get(field.getKey());
					match &= value.matches("\\d{17}[+-]\\d{4}")
							? !new SimpleDateFormat(DATE_FORMAT).parse(value).before(new SimpleDateFormat(DATE_FORMAT).parse(field.getValue()))
							: value.equals(field.getValue());
				}
			}
			for (Element c : soapCondition == null ? new ArrayList<Element>() : soapCondition.elements()) {
				match &= compare(row.get(c.getName()), c.attributeValue("op"), c.getText());
			}
			if (match) {
				matches.add(row);
			}
		}
		int pageSize = cond.containsKey("PageSize") ? Integer.parseInt(cond.get("PageSize")) : Math.max(1, matches.size());
		int page = cond.containsKey("Page") ? Integer.parseInt(cond.get("Page")) : 1;
		Element list = DocumentHelper.createElement(op[1]);
		List<Map<String, String>> rows = matches.subList(Math.min(matches.size(), (page - 1) * pageSize),
				Math.min(matches.size(), page * pageSize));
		list.addElement("size").setText(String.valueOf(rows.size()));
		list.addElement("TotalPage").setText(String.valueOf((matches.size() + pageSize - 1) / pageSize));
		list.addElement("TotalNum").setText(String.valueOf(matches.size()));
		for (Map<String, String> row : rows) {
			Element node = list.addElement(op[2]);
			for (Map.Entry<String, String> field : row.entrySet()) {
				node.addElement(field.getKey()).setText(field.getValue());
			}
		}
		return list;
	}

	/** A SoapCondition: =, !=, &gt;, &gt;=, &lt;, &lt;= (text order) or like (contains). */
	private static boolean compare(String value, String op, String expected) {
		if (value == null) {
			return false;
		}
		int order = value.compareTo(expected);
		switch (op.trim().toLowerCase()) {
		case "like":
			return value.contains(expected.replace("%", ""));
		case "!=":
		case "<>":
			return order != 0;
		case ">":
			return order > 0;
		case ">=":
			return order >= 0;
		case "<":
			return order < 0;
		case "<=":
			return order <= 0;
		default:
			return order == 0;
		}
	}

	/** Stores each record, or merges it into the row with the same code; a record without the code belongs to the first. */
	private void write(String[] op, List<Map<String, String>> records, String app) {
		String key = op[3];
		if (records.isEmpty() || !records.get(0).containsKey(key)) {
			throw new IllegalStateException("1004:缺少" + key);
		}
		List<Map<String, String>> own = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : records) {
			if (record.containsKey(key)) {
				own.add(record);
			} else {
				own.get(0).putAll(record);
			}
		}
		for (Map<String, String> record : own) {
			if (!op[4].isEmpty()) {
				record.put("APP_CODE", app);
			}
			merge(op[0], record, key, op[4].isEmpty() ? null : "APP_CODE");
		}
	}

	private void merge(String table, Map<String, String> record, String key, String key2) {
		for (Map<String, String> row : table(table)) {
			if (row.get(key) != null && row.get(key).equals(record.get(key))
					&& (key2 == null || record.get(key2).equals(row.get(key2)))) {
				row.putAll(record);
				return;
			}
		}
		table(table).add(new LinkedHashMap<String, String>(record));
	}

	/** Gives the user the roles (ROLE_CODE elements of roles) in the caller app; a user or role it doesn't know is an error element. */
	private Element updateUserAuthor(Element author, String app) {
		String userCode = author.elementText("USER_CODE");
		List<String> roles = new ArrayList<String>();
		Element result = DocumentHelper.createElement("author");
		result.addElement("USER_CODE").setText(userCode);
		String error = find("users", "USER_CODE", userCode, null) ? null : "用户不存在：" + userCode;
		for (Element role : author.element("roles").elements("ROLE_CODE")) {
			roles.add(role.getText());
			if (error == null && !find("roles", "ROLE_CODE", role.getText(), app)) {
				error = "角色不存在：" + role.getText();
			}
		}
		result.addElement("ROLES").setText(String.join("|", roles));
		if (error != null) {
			result.addElement("error").setText(error);
		} else {
			Map<String, String> record = new LinkedHashMap<String, String>();
			record.put("USER_CODE", userCode);
			record.put("APP_CODE", app);
			record.put("ROLES", String.join("|", roles));
			merge("authors", record, "USER_CODE", "APP_CODE");
		}
		return result;
	}

	private boolean find(String table, String key, String value, String app) {
		for (Map<String, String> row : table(table)) {
			if (value.equals(row.get(key)) && (app == null || app.equals(row.get("APP_CODE")))) {
				return true;
			}
		}
		return false;
	}

	private List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, n -> new ArrayList<Map<String, String>>());
	}

	private static Map<String, String> fields(Element record) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (Element field : record.elements()) {
			fields.put(field.getName(), field.getText());
		}
		return fields;
	}
}
