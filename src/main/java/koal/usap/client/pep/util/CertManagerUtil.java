/*
 * Decodes a Base64 certificate and can return its subject DN as a string.
 */
package koal.usap.client.pep.util;

import com.koal.security.pki.x509.Certificate;

import koal.security.utils.Base64;

/**
 * 证书解析工具类
 */
public class CertManagerUtil {
    
    /**
     * 解析证书
     * @param base64Cert 证书的base64编码值
     * @return DN
     * @throws Exception
     */
    public static String parseCertToDn(String base64Cert) throws Exception{
        Certificate cert = parseCert(base64Cert);
        return cert.getSubject().toString();
    }
    
    public static Certificate parseCert(String base64Cert) throws Exception{
        try {
            // The null check sits inside the try, so it too comes out as the wrapped "解析证书出错"
            // exception, with this message as the cause.
            if(base64Cert==null){
                throw new Exception("参数不能为空");
            }
            Certificate cert = new Certificate();
            cert.decode(Base64.decode(base64Cert));
            return cert;
        } catch (Exception e) {
            throw new Exception("解析证书出错：",e);
        }
    }
    
}
