/*
 * Verifies an X.509 certificate against up to two LDAP directories, with optional chain and
 * revocation checks, through a verifier held in a static field. Setters store directory addresses,
 * base DNs and local chain and CRL folders. The first verify call turns these into directory
 * configs and a CertVerifyBean and builds the shared verifier. Later calls reuse that verifier
 * whatever their own settings or flags. When revocation checking is requested, verify also calls
 * scheduledSaveCrl after a successful check.
 */
package com.talvevo.attr;

import com.talvevo.exception.GACertCRLException;
import com.talvevo.exception.GACertSignException;
import com.talvevo.exception.GACertTimeException;

import java.io.File;
import java.security.cert.X509Certificate;

import koal.pki.exception.LDAPException;
import koal.pki.exception.PKILDAPException;
import koal.pki.exception.ParameterException;
import koal.usap.client.author.ClientForAuthor;
import koal.usap.client.pep.bean.CertVerifyBean;
import koal.usap.client.pep.ldap.ClientLdapConfig;
import koal.usap.client.pep.ldap.biz.pki.IPkiLdapForCert;

public class JitCertVerify {
    /**
     * Built once by the first verify call and then used for every certificate in the process.
     */
    public static IPkiLdapForCert pkiFor;
    /**
     * Usually set by JitAcComp before verify runs; created here only if still null.
     */
    public static ClientForAuthor author;
    private String ip;
    private String port;
    private String dn;
    private String jFPKIIp;
    private String jFPKIPort;
    private String dnJF;
    private String certChainPath;
    private String crlPath;

    public void setCertChainPath(String certChainPath) {
        this.certChainPath = certChainPath;
    }

    public String getCertChainPath() {
        if (this.certChainPath == null) {
            this.certChainPath = System.getProperty("java.home") + File.separator + "koalpki" + File.separator + "chain";
        }

        return this.certChainPath;
    }

    public String getCrlPath() {
        if (this.crlPath == null) {
            this.crlPath = System.getProperty("java.home") + File.separator + "koalpki" + File.separator + "crl";
        }

        return this.crlPath;
    }

    public void setCrlPath(String crlPath) {
        this.crlPath = crlPath;
    }

    public void setParameter(String jYPKIIp, String jYPKIPort) throws ParameterException, PKILDAPException {
        this.ip = jYPKIIp;
        this.port = jYPKIPort;
    }

    public void setBaseDN(String jYPKIDn) {
        this.dn = jYPKIDn;
    }

    public void setJFParameter(String jFPKIIp, String jFPKIPort) throws ParameterException, PKILDAPException {
        this.jFPKIIp = jFPKIIp;
        this.jFPKIPort = jFPKIPort;
    }

    public void setJFBaseDN(String dn) {
        this.dnJF = dn;
    }


    public void verify(X509Certificate pkiCert, boolean isCheckCrl, boolean isCheckChain) throws LDAPException, GACertTimeException, GACertSignException, GACertCRLException, Exception {
        if (author == null) {
            author = new ClientForAuthor();
        }

        // The shared verifier is built once, from the first configuration seen
        if (pkiFor == null) {
            ClientLdapConfig jYLdapConf = null;
            // A directory is configured only when its IP is set; otherwise null is passed. The
            // port must be a decimal string such as "389", or Integer.parseInt throws
            // NumberFormatException.
            if (this.ip != null) {
                jYLdapConf = new ClientLdapConfig(this.ip, Integer.parseInt(this.port), this.dn);
            }

            ClientLdapConfig jFLdapConf = null;
            if (this.jFPKIIp != null) {
                jFLdapConf = new ClientLdapConfig(this.jFPKIIp, Integer.parseInt(this.jFPKIPort), this.dnJF);
            }

            // The chain and CRL flags from this first call are fixed into the shared verifier;
            // later calls with other flags still use these.
            CertVerifyBean cvb = new CertVerifyBean(isCheckChain, isCheckCrl, this.getCertChainPath(), this.getCrlPath());
            // Prints a label and each folder; the getters have already filled in defaults, so no
            // null path is printed.
            System.out.println("\u8bc1\u4e66\u94fe\u5b58\u653e\u76ee\u5f55\uff1a" + this.getCertChainPath());
            System.out.println("\u9ed1\u540d\u5355\u5b58\u653e\u76ee\u5f55\uff1a" + this.getCrlPath());
            pkiFor = ClientForAuthor.createPkiLadpForCert(jYLdapConf, jFLdapConf, cvb);
        }

        // Any failed check surfaces as an exception from here, so scheduledSaveCrl runs only after
        // a pass.
        pkiFor.verifyCert(pkiCert);
        if (isCheckCrl) {
            // Called on every passing verify with isCheckCrl true, not just the first; the
            // argument 2 is passed as it stands.
            ClientForAuthor.scheduledSaveCrl(2);
        }

    }
}
