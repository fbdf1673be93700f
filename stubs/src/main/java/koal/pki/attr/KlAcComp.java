/*
 * Stand-in for the vendor PMI client koal.pki.attr.KlAcComp, which no registry serves. It asks the
 * PMI directory (LDAP, UnboundID SDK) for the privileges of the certificate's holder: entries below
 * the base DN with cn = the holder's id number (the second word of the subject CN), appCode and
 * localCode, each carrying privilege values.
 */
package koal.pki.attr;

import com.koal.security.pki.x509.Certificate;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import koal.pki.exception.LDAPException;

public class KlAcComp {

	private String baseDN;
	private String auditMethod;
	private String auditIP;
	private String auditPort;
	private String clientIP;
	private long defualtTime;
	private long downLoadInterval;
	private String ip;
	private String port;
	private X509Certificate pkiCertificate;

	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	public void setAuditMethod(String auditMethod) {
		this.auditMethod = auditMethod;
	}

	public void setAuditParameter(String auditIP, String auditPort) {
		this.auditIP = auditIP;
		this.auditPort = auditPort;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public void setdefualtTime(long defualtTime) {
		this.defualtTime = defualtTime;
	}

	public void setDownLoadInterval(long downLoadInterval) {
		this.downLoadInterval = downLoadInterval;
	}

	public void setParameter(String ip, String port) {
		this.ip = ip;
		this.port = port;
	}

	public void setPKICertificate(X509Certificate pkiCertificate) {
		this.pkiCertificate = pkiCertificate;
	}

	/** The holder's privileges in appCode and localCode, joined with '|'. */
	public String getPrivilegeList(String ip, String port, String appCode, String localCode) throws Exception {
		Certificate cert = new Certificate();
		cert.decode(pkiCertificate.getEncoded());
		String[] cn = cert.getSubjectCommonName().split(" ");
		String holder = cn[cn.length - 1];
		Filter filter = Filter.createANDFilter(Filter.createEqualityFilter("cn", holder),
				Filter.createEqualityFilter("appCode", appCode), Filter.createEqualityFilter("localCode", localCode));
		List<String> privileges = new ArrayList<String>();
		LDAPConnection conn = new LDAPConnection(ip, Integer.parseInt(port));
		try {
			for (SearchResultEntry entry : conn.search(baseDN, SearchScope.SUB, filter, "privilege").getSearchEntries()) {
				String[] values = entry.getAttributeValues("privilege");
				if (values != null) {
					privileges.addAll(Arrays.asList(values));
				}
			}
		} finally {
			conn.close();
		}
		if (privileges.isEmpty()) {
			throw new LDAPException("证书持有人" + holder + "在应用" + appCode + "中没有权限");
		}
		return String.join("|", privileges);
	}
}
