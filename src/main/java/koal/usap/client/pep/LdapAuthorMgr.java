/*
 * Sets up an LDAP connection pool from a ClientLdapConfig and exposes an authorization client
 * bound to that pool by name. The two-argument constructor runs init at once, so a null config or
 * a pool failure surfaces as a RuntimeException during construction. The no-argument constructor
 * skips init, leaving getClientAuthor returning null. reinit rebuilds the pool from the same
 * config object.
 */
package koal.usap.client.pep;

import koal.usap.client.pep.bean.AuditBean;
import koal.usap.client.pep.ldap.ClientLdapConfig;
import koal.usap.client.pep.ldap.LdapPool;
import koal.usap.client.pep.ldap.biz.author.ILdapForAuthor;
import koal.usap.client.pep.ldap.biz.author.LdapForAuthorImpl;

public class LdapAuthorMgr {
    private ILdapForAuthor clientAuthor;

    private ClientLdapConfig ldapConfig;

    private AuditBean auditBean;

    public LdapAuthorMgr() {}
    
    public LdapAuthorMgr(ClientLdapConfig ldapConfig, AuditBean auditBean) {
        this.ldapConfig = ldapConfig;
        this.setAuditBean(auditBean);
        init();
    }

    protected void init() {
        try {
            if(ldapConfig==null){
                throw new RuntimeException("LdapConfig不能为空！");
            }
            // A missing pool name gets a default that is written back into the caller's config, so
            // initLdap and LdapForAuthorImpl use the same key.
            if(ldapConfig.getPoolName()==null){
                ldapConfig.setPoolName("usap_ldap_pool_name");
            }
            LdapPool.getInstance().initLdap(ldapConfig);
            clientAuthor = new LdapForAuthorImpl(ldapConfig.getPoolName());
        } catch (Exception e) {
            throw new RuntimeException("LDAP初始化失败：", e);
        }
    }
    
    public void reinit(){
        try {
            LdapPool.getInstance().reInitLdap(ldapConfig);
        } catch (Exception e) {
            throw new RuntimeException("LDAP初始化失败：", e);
        }
    }

    public ILdapForAuthor getClientAuthor() {
        return clientAuthor;
    }

    public ClientLdapConfig getLdapConfig() {
        return ldapConfig;
    }

    public AuditBean getAuditBean() {
        return auditBean;
    }

    public void setAuditBean(AuditBean auditBean) {
        this.auditBean = auditBean;
    }

}
