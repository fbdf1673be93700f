/*
 * Runs one certificate through JitAcComp from a main method. It configures both directories, the
 * permission query mode, audit forwarding and the HTTPS authorization client, then loads a
 * certificate file, prints its type, and prints either the returned permission code or the error
 * message.
 */
package com.talvevo.attr.middletest;

import com.talvevo.attr.JitAcComp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import koal.usap.client.ws.util.CertUtil;

public class CopyOfTestKoalCrlCheck {
	/**
	 * Filled by verify from the certificate file; it stays null until then.
	 */
	X509Certificate cert = null;

	public void verify() throws Exception{
		JitAcComp middle = new JitAcComp();
		
		boolean isCheckCRL =true;
		boolean isCheckChain=true;
		middle.isCheckCRL(isCheckCRL);
		middle.isCheckCertPath(isCheckChain);
		String jYPKIIp = "10.32.201.99";
		String jYPKIPort = "389";
		String jYPKIBaseDn = "st=32,c=cn";
		String jFPKIIp = "10.32.1.39";
		String jFPKIPort = "389";
		String jFPKIBaseDn = "st=32,c=cn";
		int authorWay = 3;
		String pmiIp = "10.32.201.101";
		String pmiPort = "390";
		String appCode = "23103";
		String localCode = "320000";
		
		String pmiBaseDN = "c=cn";
		String clientIp = "127.0.0.1";
		int version = 1;
		String jksPath ="D:\\workspace\\Test\\test\\client.jks";
		String jksPwd ="<JKS_PASSWORD>";
		String webUrl = "https://auth.example:9445/";
		String appFullCode = "usap";
		String appUserName = "admin";
		String appPassword = "<APP_PASSWORD>";
		String auditIP = "10.32.1.39";
		String auditPort="8000";
		String methodName = "udp";
		middle.setParameter(jYPKIIp, jYPKIPort);
		middle.setPkiDn(jYPKIBaseDn);
		middle.isCheckCertPath(isCheckChain);
		middle.isCheckCRL(isCheckCRL);
		middle.setJFParameter(jFPKIIp,jFPKIPort);
		middle.setJFPKIBaseDN(jFPKIBaseDn);
		middle.setAuthorWay(authorWay);
		middle.setAuditParameter(auditIP, auditPort);
		middle.setAuditMethod(methodName);
		
		middle.setClientIP(clientIp);
		middle.setBaseDN(pmiBaseDN);
		// The https URL makes getPrivilegeList set up the client with the keystore path and
		// password rather than the user name and password.
		middle.initAuthors(version,webUrl,appFullCode,jksPath,jksPwd,appUserName,appPassword);

		
		String certPath="C:\\cer\\x509\\test.cer";
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// Try-with-resources closes the file stream even if parsing fails; a missing file or bad
		// certificate escapes verify, since only the call below is inside the catch.
		try (InputStream is = new FileInputStream(certPath)) {
			cert = (X509Certificate) cf.generateCertificate(is);
		}
		// The type string is matched by substring, so a value containing 1102 is reported before
		// 1101 is tested; null or neither prints nothing.
		String extValue=CertUtil.getCertType(cert);
		
		if(extValue!=null&&extValue.contains("1102")){
			System.out.println("是警辅证书");
		}else if(extValue!=null&&extValue.contains("1101")){
			System.out.println("是警员证书");
		}
		// Any failure in verification or the permission query is caught and printed, so main
		// finishes normally in that case.
		try{
			middle.setPKICertificate(cert);
			 String code=middle.getPrivilegeList(pmiIp, pmiPort, appCode, localCode);
			 System.out.println("返回权限标识："+code);
			 System.out.println("证书校验通过");
		}catch(Exception ex){
			System.out.println("证书校验失败："+ex.getMessage());
		}
	}
	
	
	public static void main(String[] args)throws Exception {
		
		CopyOfTestKoalCrlCheck test=new CopyOfTestKoalCrlCheck();
		test.verify();
		
	}
}
