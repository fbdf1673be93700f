package koal.usap.client.ws.base;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.ws.BindingProvider;

import koal.usap.client.ws.FaceImpl;
import koal.usap.client.ws.IFace;

/**
 * Gives FaceImpl's port for the WSDL at webIp + "ws/face?wsdl". With a JKS, the store is the key
 * store and the trust store of the TLS connection, for the WSDL and for the calls.
 */
public class UsapWsConn implements IWsConnection {
	private static final String SSL_SOCKET_FACTORY = "com.sun.xml.ws.transport.https.client.SSLSocketFactory";

	private String webIp;
	private String jksUrl;
	private String jksPwd;
	private SSLSocketFactory sslFactory = null;
	private FaceImpl service = null;
	private IFace port = null;

	public UsapWsConn(String webIp) {
		this(webIp, null, null);
	}

	public UsapWsConn(String webIp, String jksUrl, String jksPwd) {
		this.webIp = webIp;
		this.jksUrl = jksUrl;
		this.jksPwd = jksPwd;
	}

	@Override
	public synchronized IFace connection() throws Exception {
		if (jksUrl != null && sslFactory == null) {
			sslFactory = createSslFactory();
			// The WSDL is read through HttpsURLConnection before the port exists.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);
		}
		if (service == null) {
			service = new FaceImpl(new URL(webIp + "ws/face?wsdl"));
		}
		port = service.getFaceImplPort();
		if (sslFactory != null) {
			((BindingProvider) port).getRequestContext().put(SSL_SOCKET_FACTORY, sslFactory);
		}
		return port;
	}

	private SSLSocketFactory createSslFactory() throws Exception {
		char[] pwd = jksPwd == null ? null : jksPwd.toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(jksUrl);
		try {
			ks.load(in, pwd);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pwd);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return ctx.getSocketFactory();
	}

	@Override
	public synchronized void closeConn() {
		if (port instanceof Closeable) {
			try {
				((Closeable) port).close();
			} catch (Exception e) {
				// the port is dropped either way
			}
		}
		port = null;
	}
}
