/*
 * Stand-in LDAP directories (UnboundID InMemoryDirectoryServer, schema check off), loaded with the
 * PkiMaterial:
 * - local: the local PKI directory below st=32,c=cn (CA entries: pkiCA, cn, caCertificate;binary,
 *   jituserstatus 5, below ou=ca; CRL entries: cRLDistributionPoint, cn of the CA,
 *   certificateRevocationList;binary, below ou=crl) and the dc=usap tree of organisations
 *   (innerOrganization), people (innerPerson) and authorisations (innerPower);
 * - jf: the supervising directory, c=cn, whose referrals st=32 and st=33 lead to the local and the
 *   other province's directory, and whose ou=sts lists the provinces (locality, st);
 * - province: the other province's directory below st=33,c=cn, with more CRL entries than its size
 *   limit, at distinct modify times;
 * - pmi: the privileges (cn = holder's id number, appCode, localCode, privilege) below c=cn, read by
 *   the KlAcComp replacement.
 */
package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;

import java.net.InetAddress;
import java.security.cert.X509Certificate;

public class Directories {

	public static final String PKI_BASE = "st=32,c=cn";
	public static final String APP_CODE = "usap";
	public static final String LOCAL_CODE = "320000";
	public static final int PROVINCE_SIZE_LIMIT = 2;
	public static final String ROLES = "R01=管理员|R02=查询员";
	public static final String ROLE_RESOURCES = "R01->101,102|R02->-1";

	public final InMemoryDirectoryServer local;
	public final InMemoryDirectoryServer jf;
	public final InMemoryDirectoryServer province;
	public final InMemoryDirectoryServer pmi;

	/** Starts the four directories on 127.0.0.1; a port of 0 takes a free one. */
	public Directories(PkiMaterial pki, int localPort, int jfPort, int provincePort, int pmiPort) throws Exception {
		local = server(localPort, 0, true, "c=cn", "dc=usap");
		province = server(provincePort, PROVINCE_SIZE_LIMIT, false, "c=cn");
		jf = server(jfPort, 0, true, "c=cn");
		pmi = server(pmiPort, 0, true, "c=cn");

		pkiTree(local, "32", pki, 0, PkiMaterial.LOCAL_CA, PkiMaterial.SM2_CA);
		pkiTree(province, "33", pki, 1, PkiMaterial.PROVINCE_CA, PkiMaterial.PROVINCE_EXTRA_CRLS[0],
				PkiMaterial.PROVINCE_EXTRA_CRLS[1]);

		add(jf, "c=cn", "objectClass: country", "c: cn");
		add(jf, "ou=sts,c=cn", "objectClass: organizationalUnit", "ou: sts");
		int[] ports = { local.getListenPort(), province.getListenPort() };
		String[] sts = { "32", "33" };
		for (int i = 0; i < sts.length; i++) {
			add(jf, "st=" + sts[i] + ",ou=sts,c=cn", "objectClass: locality", "st: " + sts[i]);
			add(jf, "st=" + sts[i] + ",c=cn", "objectClass: referral", "objectClass: extensibleObject", "st: " + sts[i],
					"ref: ldap://127.0.0.1:" + ports[i] + "/st=" + sts[i] + ",c=cn");
		}

		add(local, "dc=usap", "objectClass: domain", "dc: usap");
		add(local, "ou=320000000000,dc=usap", "objectClass: innerOrganization", "ou: 320000000000", "style: 1");
		add(local, "ou=320000000099,dc=usap", "objectClass: innerOrganization", "ou: 320000000099", "style: -1");
		add(local, "ou=320000000098,dc=usap", "objectClass: innerOrganization", "ou: 320000000098", "nodeStatus: 1");
		for (String user : new String[] { "000000000000000000", "320100198001010011", "320100198001010022",
				"320100198001010033", "320100198001010100" }) {
			String dn = "cn=" + user + ",ou=320000000000,dc=usap";
			add(local, dn, "objectClass: innerPerson", "cn: " + user,
					"nodeStatus: " + (user.endsWith("100") ? "1" : "0"));
			add(local, "appPower=" + APP_CODE + "," + dn, "objectClass: innerPower", "appPower: " + APP_CODE,
					"roleList: " + ROLES, "roleResourceList: " + ROLE_RESOURCES, "nodeStatus: 0");
			add(local, "appPower=old," + dn, "objectClass: innerPower", "appPower: old", "roleList: R09=旧角色",
					"roleResourceList: R09->-1", "nodeStatus: 1");
		}

		add(pmi, "c=cn", "objectClass: country", "c: cn");
		add(pmi, "ou=" + APP_CODE + ",c=cn", "objectClass: organizationalUnit", "ou: " + APP_CODE);
		for (String user : new String[] { "320100198001010011", "320100198001010033", "330100198001010044" }) {
			add(pmi, "cn=" + user + ",ou=" + APP_CODE + ",c=cn", "objectClass: extensibleObject", "cn: " + user,
					"appCode: " + APP_CODE, "localCode: " + LOCAL_CODE, "privilege: P01", "privilege: P02");
		}
	}

	private static InMemoryDirectoryServer server(int port, int sizeLimit, boolean operational, String... baseDns)
			throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDns);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"),
				port, null));
		config.setMaxSizeLimit(sizeLimit);
		config.setGenerateOperationalAttributes(operational);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.startListening();
		return server;
	}

	/** The CA and CRL entries of a province; with timed, each CRL entry has a modify time of its own. */
	private static void pkiTree(InMemoryDirectoryServer server, String st, PkiMaterial pki, int timed, String... cns)
			throws Exception {
		String base = "st=" + st + ",c=cn";
		add(server, "c=cn", "objectClass: country", "c: cn");
		add(server, base, "objectClass: locality", "st: " + st);
		add(server, "ou=ca," + base, "objectClass: organizationalUnit", "ou: ca");
		add(server, "ou=crl," + base, "objectClass: organizationalUnit", "ou: crl");
		for (int i = 0; i < cns.length; i++) {
			if (pki.store.isKeyEntry(alias(cns[i]))) {
				X509Certificate ca = pki.cert(alias(cns[i]));
				Entry entry = new Entry("cn=" + cns[i] + ",ou=ca," + base);
				entry.addAttribute("objectClass", "pkiCA");
				entry.addAttribute("cn", cns[i]);
				entry.addAttribute("jituserstatus", "5");
				entry.addAttribute("caCertificate;binary", ca.getEncoded());
				server.add(entry);
			}
			Entry crl = new Entry("cn=" + cns[i] + ",ou=crl," + base);
			crl.addAttribute("objectClass", "cRLDistributionPoint");
			crl.addAttribute("cn", cns[i]);
			crl.addAttribute("certificateRevocationList;binary", pki.crls.get(cns[i]));
			if (timed > 0) {
				crl.addAttribute("modifyTimestamp", "2020010" + (i + 1) + "000000Z");
			}
			server.add(crl);
		}
	}

	private static String alias(String cn) {
		return PkiMaterial.LOCAL_CA.equals(cn) ? "local-ca"
				: PkiMaterial.PROVINCE_CA.equals(cn) ? "province-ca" : PkiMaterial.SM2_CA.equals(cn) ? "sm2-ca" : cn;
	}

	private static void add(InMemoryDirectoryServer server, String dn, String... attributes) throws Exception {
		String[] ldif = new String[attributes.length + 1];
		ldif[0] = "dn: " + dn;
		System.arraycopy(attributes, 0, ldif, 1, attributes.length);
		server.add(ldif);
	}

	public void stop() {
		for (InMemoryDirectoryServer server : new InMemoryDirectoryServer[] { local, jf, province, pmi }) {
			server.shutDown(true);
		}
	}
}
