/*
 * Fetches authorisation data from a remote web service and an LDAP directory, checks user
 * certificates, and sends lookup results over UDP as audit or log lines. Most query methods fill a
 * request map and pass it to getReqData, which sends it through the inherited wsBiz under an
 * operation name and parses the reply rows. The certificate paths rely on the static
 * pkiLdapForCert and pkiCertMgr, which a createPkiLadpForCert overload sets once and all instances
 * share; verifyCert, getAuthorFromLdapByCode and scheduledSaveCrl depend on that call having run
 * first. getAuthorByCert picks the source of authorisation from authorWay and then may send a log
 * line to an audit server.
 */
package koal.usap.client.author;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koal.security.asn1.AsnObject;
import com.koal.security.pki.x509.Certificate;
import com.koal.security.pki.x509.Name;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import koal.pki.attr.KlAcComp;
import koal.usap.client.bean.AuthorBean;
import koal.usap.client.bean.ReturnDataBean;
import koal.usap.client.constant.PoliceType;
import koal.usap.client.exception.CertExceptionType;
import koal.usap.client.exception.VerifyFalseException;
import koal.usap.client.pep.PkiCertMgr;
import koal.usap.client.pep.bean.AuditBean;
import koal.usap.client.pep.bean.CertVerifyBean;
import koal.usap.client.pep.ldap.ClientLdapConfig;
import koal.usap.client.pep.ldap.biz.author.LdapForAuthorImpl;
import koal.usap.client.pep.ldap.biz.pki.IPkiLdapForCert;
import koal.usap.client.pep.util.FileUtil;
import koal.usap.client.ws.base.ClientForData;
import koal.usap.client.ws.util.CertUtil;
import koal.usap.client.ws.util.GetDataHelper;
import koal.usap.client.ws.util.XmlHelper;
import koal.usap.client.ws.xml.XmlUtil;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * web请求统一处理Java版
 * 
 */
public class ClientForAuthor extends ClientForData implements IClientForAuthor {

	private final static Logger logger = LoggerFactory
			.getLogger(ClientForAuthor.class);

	/**
	 * Key under which each returned row holds the author as JSON text; getUsapAutherByCert parses
	 * the value stored under it.
	 */
	public final static String BEAN_KEY = "AUTHOR";
	
	/**
	 * Shared certificate checker, null until a createPkiLadpForCert overload sets it; verifyCert
	 * and scheduledSaveCrl throw VerifyFalseException while it is null.
	 */
	public static IPkiLdapForCert pkiLdapForCert = null;
	 
	/**
	 * Built together with pkiLdapForCert; getAuthorFromLdapByCode takes its LDAP pool name from
	 * here, so it must be set before that call.
	 */
	public static PkiCertMgr pkiCertMgr = null;	
	
	/**
	 * Common last step of every query: it adds an empty NEED_SVS entry when needSvs is set, turns
	 * the map into condition XML under "author", sends it as operation opName, then reads each
	 * "author" element under "authors" into a row map. It changes the caller's map.
	 */
	private ReturnDataBean<List<Map<String, Object>>> getReqData(
			Map<String, Object> reqMap, String opName) throws Exception {
		if (needSvs) {
			reqMap.put("NEED_SVS", "");
		}
		String condXml = XmlHelper.getConditionXml(reqMap, "author");
		String dataXml = wsBiz.request(opName, condXml);
		List<Map<String, Object>> dataList = getDataList(dataXml, "authors",
				"author");		
		return GetDataHelper.getDataToList(dataList);
	}

	@Override
	public ReturnDataBean<List<Map<String, Object>>> getGroupByAppCode(int pageNum)
			throws Exception {		
		Map<String, Object> reqMap = new HashMap<String, Object>();		
		// PageSize is sent only when pageSize is set and positive, so a null or zero value leaves
		// the page size to the service; Page is always sent.
		if (null != pageSize && pageSize > 0) {		
			reqMap.put("PageSize", String.valueOf(pageSize));
		}
		reqMap.put("Page", pageNum);
		return getReqData(reqMap, "GetGroup");
	}

	@Override
	public ReturnDataBean<List<Map<String, Object>>> getAuthorByUserCode(
			String userCode) throws Exception {
		// The user code is upper-cased before sending, so "ab12" and "AB12" produce the same
		// request.
		userCode = userCode.toUpperCase();
		Map<String, Object> reqMap = new HashMap<String, Object>();

		reqMap.put("USER_CODE", userCode);		
		return getReqData(reqMap, "GetAuthorByUser");
	}

	/**
	 * Both verifyCert overloads hand the work to the shared checker, which reports a failed check
	 * by throwing; nothing is returned.
	 */
	private void verifyCert(byte[] certBytes) throws Exception {
		if(null == pkiLdapForCert){
			throw new VerifyFalseException("证书身份校验实体类未创建，请先调用createPkiLadpForCert方法创建");
		}
		pkiLdapForCert.verifyCert(certBytes);
	}

	public void verifyCert(X509Certificate gaX509Cert) throws Exception {
		if (null == pkiLdapForCert) {
			throw new VerifyFalseException("证书身份校验实体类未创建，请先调用createPkiLadpForCert方法创建");
		}
		pkiLdapForCert.verifyCert(gaX509Cert);
	}

	@Override
	public AuthorBean getAuthorFromLdapByCert(String certStr, AuditBean auditBean) throws Exception {
		// Null, empty or all-blank text is rejected before any decoding happens.
		if(null == certStr||certStr.trim().length()==0){
			throw new VerifyFalseException(CertExceptionType.CERT_ISNULL_ERROR);
		}
		//--证书校验		
		byte[] certBytes = CertUtil.getCertBytes(certStr);
		// Verification runs first, so an invalid certificate throws before its user code is read.
		verifyCert(certBytes);
		//--获取工号
		Certificate cert = CertUtil.getCert(certBytes);		
		// The second element of getGACN's result is used as the user code; getAuthorByCert reads
		// the same element.
		String userCode = CertUtil.getGACN(cert)[1];
		//--用工号到ldap获取author
		return getAuthorFromLdapByCode(userCode, auditBean);
	}

	@Override
	public AuthorBean getAuthorFromLdapByCode(String userCode, AuditBean auditBean) throws Exception{		
		// A new LdapForAuthorImpl is created on each call, bound to the pool named in pkiCertMgr's
		// LDAP config.
		LdapForAuthorImpl ldapForAuthor = new LdapForAuthorImpl(pkiCertMgr.getLdapConfig().getPoolName());
		AuthorBean bean = ldapForAuthor.getAuthor(userCode, this.appCode,null);
		// Audit is sent only when an audit bean is given and asks for it; the bean is returned in
		// both cases.
		if (null != auditBean && auditBean.isSendAudit()) {
			sendAuthorAudit(bean, auditBean);
		}
		return bean;
	}

	/**
	 * Sends the author as a single JSON datagram, encoded with the platform default charset. Any
	 * failure, including an unknown host, is logged and swallowed so the lookup still returns, and
	 * the socket is closed in finally.
	 */
	private void sendAuthorAudit(AuthorBean authorBean, AuditBean auditBean){
		Gson gson = new GsonBuilder().create();
		byte[] authorBytes = gson.toJson(authorBean).getBytes();
		DatagramSocket ds = null;
		try {
			logger.debug("日志内容："+new String(authorBytes));
			logger.debug("日志发送地址："+auditBean.getSendAuditIp());
			logger.debug("日志发送端口："+auditBean.getSendAuditPort());
			DatagramPacket packet = new DatagramPacket(authorBytes, authorBytes.length, 
					InetAddress.getByName(auditBean.getSendAuditIp()), auditBean.getSendAuditPort());
			ds = new DatagramSocket();
			ds.send(packet);
			logger.debug("日志发送结束");
		} catch (Exception e) {
			logger.error("发送日志失败：", e);
		}finally{
			if(null != ds){
				ds.close();
			}
		}
	}
	
	/**
	 * Same as the two-argument form with an empty client IP.
	 */
	public void sendLogToSA(String certStr) throws Exception {			
		sendLogToSA(certStr, "");
	}
	
	public void sendLogToSA(String certStr, String clientIP) throws Exception {		
		// The target and app code are read from the properties that FileUtil reads: SAIP, SAPORT
		// and appCodeOrUrl. A missing SAPORT becomes the text "null", and parseInt then throws
		// NumberFormatException.
		Properties readFile = FileUtil.readFile();
		String sendIp = readFile.getProperty("SAIP");		
		int sendPort = Integer.parseInt(readFile.get("SAPORT")+"");
		String appCodeOrUrl = readFile.getProperty("appCodeOrUrl");
		sendLogToSA(certStr,clientIP,sendIp,sendPort,appCodeOrUrl);
	}
	
	
	/**
	 * Builds one text line from the certificate subject and sends it as a UDP datagram. Decoding
	 * errors propagate to the caller, but send errors are only logged.
	 */
	public void sendLogToSA(String certStr, String clientIP,String sendIp,int sendPort,String appCode) throws Exception {
		byte[] certBytes = CertUtil.getCertBytes(certStr);
		Certificate cert = CertUtil.getCert(certBytes);		
		Name subject = cert.getSubject();
		int componentCount = subject.getComponentCount();
		Map<String,String> map = new HashMap<String, String>();
		String orgCode="";
		// Each subject component rendered as "key=value" is split on "=". The key and value go
		// into map, where a later duplicate key replaces an earlier one. Components without "="
		// are skipped. The values of every component except the first and the last are joined into
		// orgCode with no separator, so for components in the order k0=a, k1=b, k2=c, k3=d,
		// orgCode is "bc".
		for (int i = 0; i < componentCount; i++) {
			AsnObject component = subject.getComponent(i);
			String pair = component.toString();
			if (pair != null && pair.contains("=")) {
				String[] split = pair.split("=");
				map.put(split[0], split[1]);
				if (i > 0 && i < componentCount - 1) {
					orgCode += split[1];
				}				
			}
		}
		Date now = new Date();
		// A new formatter is created on each call, so no formatter state is shared between
		// threads; DATE is in local time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowformat = dateFormat.format(now);
		String CN = map.get("CN");		
		// GN is the first element of getGACN's result. CN and O come from the subject map, and
		// StringBuffer writes "null" when either is absent.
		String GN = CertUtil.getGACN(cert)[0];
		String O = map.get("O");
		String result = "成功";
		StringBuffer logMesSb = new StringBuffer();
		// The url field is a fixed prefix followed by the appCode argument, and result is always
		// the fixed success text.
		String url = "https://audit.example/"+appCode;		
		logMesSb.append("<14>Sep 28 15:47:18 KSSL-MAIN SSL-HRP[0001]: ")
		.append("DATE=\"").append(nowformat)
		.append("\" CN=\"").append(CN)
		.append("\" GN=\"").append(GN)
		.append("\" O=\"").append(O)
		.append("\" ST=\"").append(orgCode)
		.append("\" ip=\"").append(clientIP)
		.append("\" url=\"").append(url)
		.append("\" result=\"").append(result).append("\"");
	
		String logMes = logMesSb.toString();		
		// getBytes uses the platform default charset, so the bytes of the non-ASCII result text
		// depend on that setting.
		byte[] logBytes = logMes.getBytes();
		logger.debug("发送日志内容:"+logMes);
		logger.debug("日志接口服务IP:"+sendIp);
		logger.debug("日志接口服务端口:"+sendPort);
		DatagramSocket ds = null;
		try {			
			DatagramPacket packet = new DatagramPacket(logBytes, logBytes.length, 
					InetAddress.getByName(sendIp), sendPort);
			ds = new DatagramSocket();
			ds.send(packet);
		} catch (Exception e) {
			logger.error("",e);
		}finally{
			if(null != ds){
				ds.close();
			}
		}			
	}
	
	
	/**
	 * 只设置本级pki目录
	 * 
	 * @throws Exception
	 */
	public static IPkiLdapForCert createPkiLadpForCert(String localIp,
			int localPort, String localDn, String crlPath,
			String certChainPath) throws Exception {
		// Passing a null IP, port 0 and a null DN makes the full overload skip the supervisory
		// directory.
		return createPkiLadpForCert(localIp, localPort, localDn, null, 0, null,
				crlPath, certChainPath);
	}

	/**
	 * 设置本级pki目录（localIp、localPort、localDn）与监管pki目录（jFPkiIp、jFPkiPort、jFPkiDn）
	 * 
	 * @throws Exception
	 */
	public static IPkiLdapForCert createPkiLadpForCert(String localIp,
			int localPort, String localDn, String jFPkiIp, int jFPkiPort,
			String jFPkiDn, String crlPath, String certChainPath)
			throws Exception {
		// Only a call made while no checker exists builds one; later calls return the existing
		// checker and ignore their arguments.
		if (pkiLdapForCert == null) {
			ClientLdapConfig localClc = null;
			// A failure while building either LDAP config is logged and leaves that config null,
			// so PkiCertMgr is still built from whatever remains.
			try {
				if (null != localIp) {
					localClc = new ClientLdapConfig(localIp, localPort, localDn);
				}
			} catch (Exception e) {
				logger.error("", e);
			}
			ClientLdapConfig jfLdapConfig = null;
			try {
				if (null != jFPkiIp) {					
					jfLdapConfig = new ClientLdapConfig(jFPkiIp,
							jFPkiPort, jFPkiDn);
				}
			} catch (Exception e) {
				logger.error("", e);
			}
			CertVerifyBean cvb = new CertVerifyBean(true, true, certChainPath,
					crlPath);
			logger.debug("证书链存放目录：" + certChainPath);
			logger.debug("黑名单存放目录：" + crlPath);
			pkiCertMgr = new PkiCertMgr(localClc, jfLdapConfig,
					cvb);
			// If building the manager or the checker throws, pkiLdapForCert stays null, so a later
			// call tries again.
			pkiLdapForCert = pkiCertMgr.getJitPkiLdapCert();
		}
		return pkiLdapForCert;
	}

	/**
	 * 不传监管的pki目录：jFLdapConf = null
	 * 
	 * @param jYLdapConf
	 * @param jFLdapConf
	 * @param cvb
	 * @return
	 * @throws Exception
	 */
	public static IPkiLdapForCert createPkiLadpForCert(ClientLdapConfig jYLdapConf,
			ClientLdapConfig jFLdapConf, CertVerifyBean cvb)
			throws Exception {
		// Same build-once rule as the other overloads: once a checker exists, the passed configs
		// are ignored.
		if (pkiLdapForCert == null) {			
			pkiCertMgr = new PkiCertMgr(jYLdapConf, jFLdapConf, cvb);
			pkiLdapForCert = pkiCertMgr.getJitPkiLdapCert();
		}
		return pkiLdapForCert;
	}	
	
	/**
	 * Returns the certificate as a Java X509Certificate only when its issuer common name is in the
	 * configured set, and null otherwise; no signature or revocation check is done here.
	 */
	public X509Certificate policeCert(String certStr) throws Exception{		
		if (null == certStr || certStr.trim().length() == 0) {
			throw new VerifyFalseException(CertExceptionType.CERT_ISNULL_ERROR);
		}		
		Certificate cert = CertUtil.getCertFromBase64(certStr); 
		String issuerCn = cert.getIssuerCommonName();
		Set<String> issuerCnSet = getIsSuerCnSet();
		if(issuerCnSet.contains(issuerCn)){
			return cert.certKoal2Java();
		}
		return null;
	}
	
	public static Set<String> isSuerCnSet = null;
	
	/**
	 * The issuer set is read from the comma list "policeCert" once and then cached. For example,
	 * "A, B,,C" gives {A, B, C}. Later edits to the file are not seen. The lock is the class's, as
	 * the set is shared by all instances.
	 */
	public static synchronized Set<String> getIsSuerCnSet() throws Exception{		
		if(isSuerCnSet == null){
			isSuerCnSet = new HashSet<String>();			
			Properties properties = FileUtil.readFile();
			String cnStrs = (String)properties.get("policeCert");
			if(cnStrs != null){
				String[] issuerCns = cnStrs.split(",");
				for (String cn : issuerCns) {
					if (cn != null && cn.trim().length() > 0) {
						isSuerCnSet.add(cn.trim());
					}
				}
			}
		}		
		return isSuerCnSet;
	}
	
	/**
	 * authorWay 1 chooses the source by certificate type, 2 always asks the web service, and 3
	 * always asks KlAcComp. Any other value prints a message and leaves the result null. The
	 * return value is the role or resource text, or null.
	 */
	public String getAuthorByCert(X509Certificate gaX509Cert, String pmiIp,
			String pmiDn, String pmiPort, String appCode,
			String localCode, String methodName, String auditIP,
			String auditPort, String clientIp, long userTime, long crlDownloadInterval, int authorWay)
		throws Exception{
		AuthorBean authorBean = null;
		String authorStr = null;
		switch(authorWay){
			case 1://混合方式：警员走PMI 辅警走usap
				// When the type is neither, nothing is looked up, but the audit line is still sent
				// and null is returned.
				PoliceType policeType = getPoliceTypeByCertStr(gaX509Cert);
				if (policeType == null) {
					System.out.println("既不是警员证书，也不是警辅证书");
					break;
				}
				switch(policeType){
					case POLICE:
						// The KlAcComp privilege text is stored as the app name of a bean built
						// from the certificate's user code and this client's appCode.
						authorStr = getPMIAuthorByCert(gaX509Cert, pmiIp, pmiDn, pmiPort, appCode, localCode, methodName, auditIP, auditPort, clientIp, userTime, crlDownloadInterval);
						Certificate certificate = CertUtil.getCert(gaX509Cert);
						String[] cnStrs = CertUtil.getGACN(certificate);
						authorBean = new AuthorBean(cnStrs[1], this.appCode);
						authorBean.setAppName(authorStr);
						break;
					case AUXILIARY_POLICE:		
						authorBean = getUsapAutherByCert(gaX509Cert);
						authorStr = authorBean == null ? null : authorBean.toRoleOrResoure();
						break;
						default:
							System.out.println("既不是警员证书，也不是警辅证书");
						break;
				}
				break;
			case 2://所有CA用户走USAP
				authorBean = getUsapAutherByCert(gaX509Cert);
				// A holder with no authorisation on the service gives null, as an unknown type does.
				authorStr = authorBean == null ? null : authorBean.toRoleOrResoure();
				break;
			case 3://所有CA用户走PMI
				authorStr = getPMIAuthorByCert(gaX509Cert, pmiIp, pmiDn, pmiPort, appCode, localCode, methodName, auditIP, auditPort, clientIp, userTime, crlDownloadInterval);
				Certificate certificate = CertUtil.getCert(gaX509Cert);
				String[] cnStrs = CertUtil.getGACN(certificate);
				authorBean = new AuthorBean(cnStrs[1], this.appCode);
				authorBean.setAppName(authorStr);
				break;
				default:
					System.out.println("授权来源设置有错");
				break;
		}
		// The certificate is re-encoded as Base64 before the audit check, so an encoding error
		// throws even when no audit is sent.
		String certStr = CertUtil.getCertBase64(gaX509Cert);
		// The audit app code is localCode followed by appCode, e.g. "L1" + "app" gives "L1app". A
		// null or blank auditPort means no audit server, as in getPMIAuthorByCert, and nothing is
		// sent; a non-numeric one throws NumberFormatException.
		if (auditPort != null && auditPort.trim().length() > 0) {
			sendLogToSA(
					certStr,
					clientIp,
					auditIP,
					Integer.valueOf(auditPort),localCode+appCode);
		}
		return authorStr;
	}
	
	/**
	 * Configures a new KlAcComp on each call and returns its privilege list. The audit method is
	 * set only when it is non-null, and the audit server only when both IP and port are non-blank.
	 * The same ip and port go to both setParameter and getPrivilegeList.
	 */
	public String getPMIAuthorByCert(X509Certificate x509Cert, String ip,
			String ldapDn, String port, String appCode, String localCode,
			String methodName, String auditIP, String auditPort, String clientIp, long userTime, long crlDownloadInterval) throws Exception {
		
		KlAcComp acComp = new KlAcComp();

		acComp.setBaseDN(ldapDn);
		
		if(methodName!=null)
		{
		acComp.setAuditMethod(methodName);
		}

		if(auditIP!=null&&auditIP.trim().length()>0
				&&auditPort!=null&&auditPort.trim().length()>0)
		{			
			acComp.setAuditParameter(auditIP, auditPort);
		}

		acComp.setClientIP(clientIp);
		acComp.setdefualtTime(userTime);
		acComp.setDownLoadInterval(crlDownloadInterval);
		acComp.setParameter(ip, port);
		acComp.setPKICertificate(x509Cert);
		return acComp.getPrivilegeList(ip, port, appCode, localCode);
	}
	
	/**
	 * All three overloads convert their input and end in the Certificate form.
	 */
	public PoliceType getPoliceTypeByCertStr(X509Certificate gaX509Cert) throws Exception{
		Certificate cert = CertUtil.getCert(gaX509Cert);
		return getPoliceTypeByCertStr(cert);
	}
	
	public PoliceType getPoliceTypeByCertStr(String certStr) throws Exception{
		Certificate cert = CertUtil.getCertFromBase64(certStr);
		return getPoliceTypeByCertStr(cert);
	}
	
	/**
	 * Order matters: type text containing both "1102" and "1101" counts as AUXILIARY_POLICE
	 * because that test runs first. Text with neither value, or no text at all, gives null.
	 */
	public PoliceType getPoliceTypeByCertStr(Certificate cert) throws Exception{
		String extValue = CertUtil.getCertType(cert);
		if(extValue!=null&&extValue.contains("1102")){
			return PoliceType.AUXILIARY_POLICE;
		}
		if(extValue!=null&&extValue.contains("1101")){
			return PoliceType.POLICE;
		}
		return null;
	}
	
	public AuthorBean getUsapAutherByCert(X509Certificate x509Cert) throws Exception{
		String certStr = CertUtil.getCertBase64(x509Cert);
		return getUsapAutherByCert(certStr);
	}
	
	/**
	 * Queries the service without certificate verification and uses only the first returned row,
	 * parsing the toString of its BEAN_KEY value as JSON. When there are no rows, the result is
	 * null.
	 */
	public AuthorBean getUsapAutherByCert(String certStr) throws Exception{
		ReturnDataBean<List<Map<String, Object>>> returnData =
				getAuthorByUserCert(certStr, false);
		List<Map<String, Object>> authorData = returnData.getData();
		if (null != authorData && authorData.size() > 0) {
			Map<String, Object> authorMap = authorData.get(0);
			Gson gson = new GsonBuilder().create();
			String gsonStr = authorMap.get(BEAN_KEY).toString();
			return gson.fromJson(gsonStr, AuthorBean.class);
		} 
		return null;		
	}
	
	@Override
	public ReturnDataBean<List<Map<String, Object>>> getAuthorByUserCert(
			String certStr, boolean verifyCert) throws Exception {		
		Map<String, Object> reqMap = new HashMap<String, Object>();
		// verifyCert is sent as the text "true" or "false".
		reqMap.put("CERTIFICATE", certStr);
		reqMap.put("VERIFY_CERT", String.valueOf(verifyCert));
		if (needSvs) {
			reqMap.put("NEED_SVS", "");
		}
		return getReqData(reqMap, "GetAuthorByUser");
	}	
	
	
	@Override
	public ReturnDataBean<List<Map<String, Object>>> getUserByAppCode(int pageNum)
			throws Exception {
		Map<String, Object> reqMap = new HashMap<String, Object>();		
		if (null != pageSize && pageSize > 0) {		
			reqMap.put("PageSize", String.valueOf(pageSize));
		}
		reqMap.put("Page", pageNum);
		return getReqData(reqMap, "GetUserByApp");
	}
		
	@Override
	public ReturnDataBean<List<Map<String, Object>>> getAuthorByOrgCode(
			String orgCode, int pageNum) throws Exception {
		Map<String, Object> reqMap = new HashMap<String, Object>();		
		if (null != pageSize && pageSize > 0) {		
			reqMap.put("PageSize", String.valueOf(pageSize));
		}
			reqMap.put("ORG_CODE", orgCode);
		reqMap.put("Page", pageNum);		
		return getReqData(reqMap, "GetAuthorByOrg");
	}

	@Override
	public ReturnDataBean<List<Map<String, Object>>> getRoleByAppCode(int pageNum)
			throws Exception {
		Map<String, Object> reqMap = new HashMap<String, Object>();		
		if (null != pageSize && pageSize > 0) {		
			reqMap.put("PageSize", String.valueOf(pageSize));
		}
		reqMap.put("Page", pageNum);
		return getReqData(reqMap, "GetRoleByApp");
	}

	@Override
	public ReturnDataBean<List<Map<String, Object>>> getResourceByAppCode(
			int pageNum) throws Exception {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		if(null!=pageSize && pageSize > 0){
			reqMap.put("PageSize", String.valueOf(pageSize));
		}
		reqMap.put("Page", pageNum);		
		return getReqData(reqMap, "GetResourceByApp");
	}

	/**
	 * dataMap is copied, so the caller's map stays unchanged. The copy is sent as AppResourceMgr
	 * condition XML under "author", and the service's success flag is returned.
	 */
	@Override
	public boolean mgrResourceByAppCode(Map<String, Object> dataMap)
			throws Exception {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.putAll(dataMap);
		String condXml = XmlHelper.getConditionXml(reqMap, "author");
		String dataXml = wsBiz.request("AppResourceMgr", condXml);
		return XmlUtil.reqIsSuccess(dataXml);
	}

	@Override
	public boolean mgrRoleByAppCode(Map<String, Object> roleMap)
			throws Exception {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.putAll(roleMap);
		Map<String, Object> resourceMap = new HashMap<String, Object>();
		String condXml = null;
		// With a resource list, "req" holds two siblings: "author" with the other entries and
		// "resource" with the list joined by commas. For example, ["r1","r2","r3"] gives
		// "r1,r2,r3", and an empty list gives "". The value must be a List of strings. Removing it
		// from the copy keeps the caller's map intact.
		if (reqMap.containsKey("RESOURCE_LIST")) {
			@SuppressWarnings("unchecked")
			List<String> resourceList = (List<String>) reqMap
					.remove("RESOURCE_LIST");
			StringBuffer resourceStr = new StringBuffer();
			Object[] resource = resourceList.toArray();

			for (int i = 0; i < resource.length; i++) {
				resourceStr.append(resource[i]);
				if (i != resource.length - 1)
					resourceStr.append(",");
			}
			resourceMap.put("RESOURCE_LIST", resourceStr);
			DefaultElement req = new DefaultElement("req");
			Element nodeElement = new DefaultElement("author");
			XmlUtil.getXML(reqMap, nodeElement);
			req.add(nodeElement);
			Element resourceElement = new DefaultElement("resource");
			XmlUtil.getXML(resourceMap, resourceElement);
			req.add(resourceElement);
			condXml = req.asXML();
		} else {
			// Without RESOURCE_LIST, the same single-element condition XML as the other requests
			// is used.
			condXml = XmlHelper.getConditionXml(reqMap, "author");
		}

		String dataXml = wsBiz.request("AppRoleMgr", condXml);
		return XmlUtil.reqIsSuccess(dataXml);
	}

	@Override
	public ReturnDataBean<List<Map<String, Object>>> getAuthorsByUpdateTime(
			Date updateTime) throws Exception {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		if(null!=pageSize && pageSize > 0){
			reqMap.put("PageSize", String.valueOf(pageSize));
		}		
		// The Date object goes into the map as it is, and its rendering is left to XmlHelper; no
		// Page entry is sent for this query.
		reqMap.put("UPDATE_DATE", updateTime);
		return getReqData(reqMap, "GetAuthorsByIndate");
	}

	/**
	 * Set only after scheduling succeeds, so a call that throws leaves it false and a later call
	 * can try again.
	 */
	private static boolean isStartedUpdateCrl = false;
	
	/**
	 * Scheduling happens at most once per JVM because the flag is static and guarded by the
	 * class's lock. The first CRL reset runs at once, then every hour hours. hour must be positive
	 * or scheduleAtFixedRate throws.
	 */
	public static synchronized void  scheduledSaveCrl(int hour) throws Exception{
		if(!isStartedUpdateCrl){
			if(null == pkiLdapForCert){
				throw new VerifyFalseException("证书身份校验实体类未创建，请先调用createPkiLadpForCert方法创建");
			}			
			ScheduledExecutorService scheduledService = Executors.newSingleThreadScheduledExecutor();		
			scheduledService.scheduleAtFixedRate(new Runnable(){				
				@Override
				public void run() {
					try{												
						// Exceptions are caught on every run, because an exception escaping a
						// scheduleAtFixedRate task stops all later runs.
						pkiLdapForCert.resetCrl();
					}catch(Exception e){
						logger.error("",e);
					}
				}			    	
			    }, 0L, hour, TimeUnit.HOURS);
			isStartedUpdateCrl = true;
		}
	}
	
	
	/**
	 * Manual run against a local service: it sets up HTTP, builds the checker with one local
	 * directory as both local and supervisory directory, and looks up a fixed user code with audit
	 * sent to a local UDP port.
	 */
	public static void main(String[] args) throws Exception{
		int version = 1;
		String appCode = "usap";
		String name = "name";
		String passWord = "pwd";
		String url = "http://127.0.0.1:9000/";
		ClientForAuthor test = new ClientForAuthor();
		test.initHttp(version, appCode, name, passWord, url);
		
		createPkiLadpForCert("127.0.0.1", 389, "dc=usap","127.0.0.1", 389, "dc=usap", null, null);
		AuditBean auditBean = new AuditBean(true, "127.0.0.1", 10000);
		AuthorBean authorBean = test.getAuthorFromLdapByCode("000000000000000000", auditBean);
		System.out.println(authorBean.getUserCode());
	}
	
	public BigInteger getBigIntegerCertSN(X509Certificate cert){
		return cert.getSerialNumber();
	}		
	
	public String getCertCN(X509Certificate cert){
		// CN is read from the subject principal's string form using splt.
		String dn = cert.getSubjectX500Principal().toString();
		return splt(dn, "CN");
	}
	
	/**
	 * Splits dn on commas and keeps the last part whose trimmed text starts with type. Parts after
	 * the first lose their first character, which is taken to be the space after a comma. The
	 * method returns the text after type plus one more character, trimmed, or "" when nothing
	 * matches. For example, "O=X, CN=Ann" with "CN" turns " CN=Ann" into "CN=Ann", giving "Ann".
	 */
	public static String splt(String dn, String type){
		String match = null;
		String[] parts = dn.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().substring(0, type.length()).equals(type)) {
				if(i==0){
					match = parts[i];
				}else{
					match = parts[i].substring(1, parts[i].length());
				}
			}
		}
		return match == null ? 
				"" : match.substring(type.length() + 1, match.length()).trim();
	}
	
	public static String trimNotNull(String str) {
		// Null becomes "", so callers can concatenate the result or call methods on it without a
		// null check.
		if (str == null) {
			return "";
		}
		return str.trim();
	}

	@Override
	public Map<String, Object> updateUserAuthorByCode(String userCode,
			String roles) throws Exception {

		final String userCodeNodeTag = "USER_CODE";
		final String authorsNodeTag = "roles";

		// As in getAuthorByUserCode, the code is upper-cased before sending.
		userCode = userCode.toUpperCase();

		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put(userCodeNodeTag, userCode);

		// The pipe is escaped because split takes a regex. "R1|R2" gives two roles, a trailing
		// "R1|" gives just ["R1"], and "" gives one empty role.
		String[] roleArray = roles.split("\\|");

		String condXml = getConditionXml(reqMap, roleArray, userCodeNodeTag,
				authorsNodeTag);
		String dataXml = wsBiz.request("UpdateUserAuthor", condXml);
		List<Map<String, Object>> result = XmlHelper.readXmlToDataList(dataXml,
				"author", "");

		Map<String, Object> resultMap = new HashMap<String, Object>();
		final String RESULT = "result";
		final String MSG = "msg";

		// The result defaults to 1 with an empty msg. Any returned row that has an "error" key
		// sets result to 0 and msg to that value, and a later error row replaces an earlier
		// message.
		resultMap.put(RESULT, 1);
		resultMap.put(MSG, "");
		if (result != null && result.size() > 0) {
			Map<String, Object> map;
			for (int i = 0; i < result.size(); i++) {
				map = result.get(i);
				if (map != null) {
					Iterator<String> iterator = map.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						if (key.equals("error")) {
							resultMap.put(MSG, map.get(key));
							resultMap.put(RESULT, 0);
							break;
						}
					}
				}
			}
		}

		return resultMap;

	}

	/**
	 * Builds req/author containing the user code element, then one roles element that holds a
	 * ROLE_CODE for each entry. The user code value must be a String. An empty array leaves the
	 * roles element empty.
	 */
	public static String getConditionXml(Map<String, Object> conMap,
			String[] roleArray, String userCodeNodeTag, String authorsNodeTag) {
		DefaultElement req = new DefaultElement("req");
		Element rootNode = new DefaultElement("author");
		Element userCodeNode = new DefaultElement(userCodeNodeTag);
		userCodeNode.setText((String) conMap.get(userCodeNodeTag));
		rootNode.add(userCodeNode);

		Element authorNode = new DefaultElement(authorsNodeTag);

		if (roleArray != null && roleArray.length > 0) {
			for (int i = 0; i < roleArray.length; i++) {
				DefaultElement element = new DefaultElement("ROLE_CODE");
				element.setText(roleArray[i]);
				authorNode.add(element);
			}

		}

		// conMap is cleared after its user code is read, so the caller's map is empty when this
		// method returns.
		conMap.clear();
		rootNode.add(authorNode);
		req.add(rootNode);
		return req.asXML();
	}
}
