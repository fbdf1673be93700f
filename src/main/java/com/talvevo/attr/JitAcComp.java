/*
 * Collects settings for two LDAP certificate directories, a permission server, audit forwarding
 * and an authorization web client through setters. getPrivilegeList then verifies a user
 * certificate and returns its permission code. That method copies the directory settings into a
 * new JitCertVerify. It builds the process-wide ClientForAuthor once and hands it to JitCertVerify
 * through its static field. It runs verification and asks the client for the code only if
 * verification throws nothing. Callers must call initAuthors and setPKICertificate before
 * getPrivilegeList.
 */
package com.talvevo.attr;

import com.talvevo.exception.GACertCRLException;
import com.talvevo.exception.GACertParseException;
import com.talvevo.exception.GACertSignException;
import com.talvevo.exception.GACertTimeException;

import java.io.File;
import java.security.cert.X509Certificate;

import koal.pki.exception.LDAPException;
import koal.pki.exception.PKILDAPException;
import koal.pki.exception.ParameterException;
import koal.usap.client.author.ClientForAuthor;
import koal.usap.client.pep.ldap.biz.pki.IPkiLdapForCert;

public class JitAcComp {

	public static IPkiLdapForCert pkiFor;
	
	/**
	 * Shared by every instance and created only by the first getPrivilegeList call, so the
	 * version, URL and credentials given to initAuthors on later instances are not applied to it.
	 */
	public static ClientForAuthor authorClient;
	
	private String jYPKIIp;
	
	private String jYPKIPort;
	
	private String jYPKIBaseDn;
	
	private String jFPKIIp;
	
	private String jFPKIPort;
	
	private String jFPKIBaseDn;
	
	private String pmiIp;
	
	private String pmiPort;
	
	private String pmiDn;
	
	private long userTime;
	
	private long crlDownloadInterval;
	
	/**
	 * Query mode passed to getAuthorByCert; it stays 1 unless setAuthorWay changes it.
	 */
	private int authorWay=1;

	private int version;

	private String jksPath;

	private String jksPwd;

	private String webUrl;

	private String appFullCode;

	private String appUserName;

	private String appPassword;

	/**
	 * Certificate that getPrivilegeList both verifies and looks up, so setPKICertificate must be
	 * called first.
	 */
	private X509Certificate gaX509Cert;
	
	private boolean isCheckCRL;
	
	private boolean isCheckCertPath;
	
	private String clientIp;
	
	private String auditIP;
	
	private String auditPort;
	
	private String methodName;
	
	private String certChainPath;
	
	private String crlPath;
	
	/**
	 * 设置用户证书.
	 * 
	 * @param gaX509Cert
	 *            用户证书对象
	 */
	public void setPKICertificate(X509Certificate gaX509Cert) {
		this.gaX509Cert = gaX509Cert;
	}

	/**
	 * 综合应用PKI的IP地址和端口号.
	 * 
	 * @param ip
	 * @param port
	 * @throws ParameterException
	 * @throws PKILDAPException
	 */
	public void setParameter(String ip, String port)
			throws ParameterException, PKILDAPException {
		this.jYPKIIp = ip;
		this.jYPKIPort = port;
	}

	/**
	 * 设置综合应用CA的DN.
	 * 
	 * @param pkiDn
	 */
	public void setPkiDn(String pkiDn) {
		this.jYPKIBaseDn = pkiDn;
	}

	/**
	 * 用于设置甲方CA的IP地址和端口号.
	 * 
	 * @param ip
	 * @param port
	 * @throws ParameterException
	 * @throws PKILDAPException
	 */
	public void setJFParameter(String ip, String port)
			throws ParameterException, PKILDAPException {
		this.jFPKIIp = ip;
		this.jFPKIPort = port;
	}

	/**
	 * 设置甲方CA的DN.
	 * 
	 * @param dn
	 */
	public void setJFPKIBaseDN(String dn) {
		jFPKIBaseDn = dn;
	}

	/**
	 * 是否启用CRL校验.
	 * 
	 * @param isCheckCRL
	 */
	public void isCheckCRL(boolean isCheckCRL) {
		this.isCheckCRL = isCheckCRL;
	}

	/**
	 * 是否启用证书信任链信息.
	 * 
	 * @param isCheckCertPath
	 */
	public void isCheckCertPath(boolean isCheckCertPath) {
		this.isCheckCertPath = isCheckCertPath;
	}

	/**
	 * 设置审计IP和审计端口.
	 * 
	 * @param auditIP
	 *            审计服务器IP
	 * @param auditPort
	 *            审计服务器端口
	 */
	public void setAuditParameter(String auditIP, String auditPort) {
		this.auditIP = auditIP;
		this.auditPort = auditPort;
	}

	/**
	 * Writes the same pmiDn field as setPKIBaseDN; whichever is called last supplies the DN sent
	 * to getAuthorByCert.
	 */
	public void setBaseDN(String baseDN) {
		this.pmiDn = baseDN;
	}

	public void setCertChainPath(String certChainPath){
		this.certChainPath= certChainPath;
	}
	
	/**
	 * Fills in a default under the Java home the first time it is read with no path set, and keeps
	 * it; for java.home /opt/jdk on a Unix system the result is /opt/jdk/koalpki/chain.
	 */
	public String getCertChainPath(){
		if(certChainPath==null)certChainPath= System.getProperty("java.home") + File.separator + "koalpki" + File.separator + "chain";
		return certChainPath;
	}
	
	/**
	 * Defaults the same way as getCertChainPath, ending in koalpki/crl instead of chain.
	 */
	public String getCrlPath(){
		if(crlPath==null)crlPath= System.getProperty("java.home") + File.separator + "koalpki" + File.separator + "crl";
		return crlPath;
	}
	
	public void setCrlPath(String crlPath){
		this.crlPath=crlPath;
	}
	
	/**
	 * 
	 * 方法说明：设置PMI的DN号
	 * @param dn
	 */
	public void setPKIBaseDN(String dn) {
		this.pmiDn = dn;
	}

	/**
	 * 设置审计网络传输方式.
	 * 
	 * @param methodName
	 */
	public void setAuditMethod(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * 设置客户端IP.
	 * 
	 * @param clientIp
	 */
	public void setClientIP(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * 设置更新时间.
	 * 
	 * @param interval
	 *            更新时间
	 */
	public void setDownLoadInterval(long interval) {
		// Stores into interval and into the crlDownloadInterval passed to getAuthorByCert.
		setInterval(interval);
		setCrlDownloadInterval(interval);
	}

	public void setdefualtTime(long userTime){
		this.userTime=userTime;
	}

	public void setCrlDownloadInterval(long crlDownloadInterval){
		this.crlDownloadInterval=  crlDownloadInterval;
	}
	/**
	 *  设置查询模式，参数请参考ClientForAuthor的常量.
	 * @param authorWay 查询模式
	 */
	public void setAuthorWay(int authorWay) {
		this.authorWay = authorWay;
	}
	
	/**
	 * 初始化Client端
	 * @param version
	 * @param webUrl
	 * @param appFullCode
	 * @param jksPath
	 * @param jksPwd
	 * @param appUserName
	 * @param appPassword
	 */
	public void initAuthors(int version, String webUrl, String appFullCode,String jksPath,String jksPwd,String appUserName,String appPassword) {
		// Only stores the values; getPrivilegeList builds the client from them, and only if no
		// shared client exists yet.
		this.version = version;
		this.webUrl = webUrl;
		this.appFullCode = appFullCode;
		this.jksPath =jksPath;
		this.jksPwd=jksPwd;
		this.appUserName=appUserName;
		this.appPassword=appPassword;
	}

	/**
	 * 根据证书获取权限码.
	 * 
	 * @param pmiIp
	 * @param pmiPort
	 * @param appCode
	 * @param localCode
	 * @throws Exception
	 */
	public String getPrivilegeList(String pmiIp, String pmiPort,
			String appCode, String localCode) throws LDAPException,
			GACertParseException, GACertCRLException, GACertSignException,
			GACertTimeException,Exception {
		// A fresh verifier per call, but the directory settings it receives matter only until
		// JitCertVerify builds its shared verifier.
		JitCertVerify verify = new JitCertVerify();
		verify.setParameter(jYPKIIp, jYPKIPort);
		verify.setBaseDN(jYPKIBaseDn);
		verify.setJFParameter(jFPKIIp, jFPKIPort);
		verify.setJFBaseDN(jFPKIBaseDn);
		verify.setCertChainPath(getCertChainPath());
		verify.setCrlPath(getCrlPath());
		// If webUrl is null, the client is created but neither initHttp nor initHttps is called.
		// The class's lock makes one client for all instances.
		synchronized (JitAcComp.class) {
			if(authorClient==null){
				authorClient = new ClientForAuthor();
				if(webUrl!=null){
					if(webUrl.toLowerCase().startsWith("https://")){
						authorClient.initHttps(version, appFullCode, jksPath, jksPwd, webUrl);
					}else{
						authorClient.initHttp(version, appFullCode, appUserName, appPassword, webUrl);
					}
				}
			}
		}
		// Handing over the shared client means JitCertVerify.verify finds author already set and
		// does not create its own.
		JitCertVerify.author=authorClient;
		// Throws on a failed check, so the permission query below is reached only for a
		// certificate that passed.
		verify.verify(gaX509Cert, isCheckCRL, isCheckCertPath);

		// The PMI address comes from this call's arguments, not from the pmiIp and pmiPort fields,
		// while the DN comes from pmiDn.
		return authorClient.getAuthorByCert(gaX509Cert, pmiIp, pmiDn, pmiPort, appCode,
				localCode, methodName, auditIP, auditPort, clientIp,userTime,
				crlDownloadInterval, authorWay);
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	private long interval;

	public String getPmiIp() {
		return pmiIp;
	}

	/**
	 * @param pmiIp 权限服务器的IP地址或域名
	 */
	public void setPmiIp(String pmiIp) {
		this.pmiIp = pmiIp;
	}

	public String getPmiPort() {
		return pmiPort;
	}

	/**
	 * @param pmiPort 权限服务器的端口号
	 */
	public void setPmiPort(String pmiPort) {
		this.pmiPort = pmiPort;
	}
}
