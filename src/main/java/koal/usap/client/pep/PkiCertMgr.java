/*
 * Prepares up to two PKI LDAP pools, a primary one and a JF one, then builds a JitPkiLdapForCert
 * client from both configs and the verification settings. Construction runs init; a missing config
 * or a pool failure is only logged at debug level, so the client is created in every case,
 * possibly with a null config. reinit works on the primary config only.
 */
package koal.usap.client.pep;

import koal.usap.client.pep.bean.CertVerifyBean;
import koal.usap.client.pep.ldap.ClientLdapConfig;
import koal.usap.client.pep.ldap.LdapPool;
import koal.usap.client.pep.ldap.biz.pki.IPkiLdapForCert;
import koal.usap.client.pep.ldap.biz.pki.JitPkiLdapForCert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PkiCertMgr
{
    private final static Logger logger = LoggerFactory.getLogger(PkiCertMgr.class);

    private IPkiLdapForCert pkiLdapCert;

    private ClientLdapConfig ldapConfig;
    
    private ClientLdapConfig jFLdapConfig;

    private CertVerifyBean certVerifyBean;
    
    public PkiCertMgr(ClientLdapConfig ldapConfig, ClientLdapConfig jfLdapConfig, CertVerifyBean certVerifyBean)
    {
        this.ldapConfig = ldapConfig;
        this.jFLdapConfig = jfLdapConfig;
        this.certVerifyBean = certVerifyBean;
        this.init();
    }

    protected void init()
    {
        if (this.ldapConfig == null)
        {
            logger.debug("JY_PKI目录服务未配置");
        }
        try
        {
            // initLdap runs only while the config has no pool name; the default name is stored in
            // the config first, and a config that already names a pool is handed to
            // JitPkiLdapForCert without initLdap being called here.
            if (this.ldapConfig != null && this.ldapConfig.getPoolName() == null)
            {
                this.ldapConfig.setPoolName("pki_ldap_pool_name");
                LdapPool.getInstance().initLdap(this.ldapConfig);
            }
        }
        catch (Exception e)
        {
            logger.debug("PKI目录服务初始化出错", e);
        }
        
        if (this.jFLdapConfig == null)
        {
            logger.debug("JF_PKI目录服务未配置");
        }
        try
        {
            if (this.jFLdapConfig != null && this.jFLdapConfig.getPoolName() == null)
            {
                // The JF pool gets its own default name, keeping it apart from the primary pool.
                this.jFLdapConfig.setPoolName("pki_jf_ldap_pool_name");
                LdapPool.getInstance().initLdap(this.jFLdapConfig);
            }
        }
        catch (Exception e)
        {
            logger.debug("JFPKI目录服务初始化出错", e);
        }
        this.pkiLdapCert = new JitPkiLdapForCert(this.ldapConfig, this.jFLdapConfig, this.certVerifyBean);
    }

    public void reinit()
    {
        try
        {
            LdapPool.getInstance().reInitLdap(this.ldapConfig);
        }
        catch (Exception e)
        {
            throw new RuntimeException("LDAP初始化失败：", e);
        }
    }

    public IPkiLdapForCert getJitPkiLdapCert()
    {
        return pkiLdapCert;
    }

    public ClientLdapConfig getLdapConfig()
    {
        return ldapConfig;
    }

}
