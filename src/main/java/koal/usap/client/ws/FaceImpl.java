/*
 * JAX-WS service class for the faceImpl endpoint. It holds the WSDL address and qualified service
 * name, and hands out IFace proxies bound to the FaceImplPort port. Construct it with an explicit
 * WSDL URL, or use the no-argument constructor for the fixed local address.
 */
package koal.usap.client.ws;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "faceImpl", 
                  targetNamespace = "http://server.webservice.usap.koal/",
                  wsdlLocation = "http://127.0.0.1:9000/ws/face?wsdl") 
public class FaceImpl extends Service {

    private final static URL FACEIMPL_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(FaceImpl.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl = FaceImpl.class.getResource(".");
            // Because the spec is an absolute http URL, the resolved URL is that address whatever
            // baseUrl is.
            url = new URL(baseUrl, "http://127.0.0.1:9000/ws/face?wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'http://127.0.0.1:9000/ws/face?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Stays null if the URL could not be built, and the no-argument constructor then passes a
        // null WSDL location.
        FACEIMPL_WSDL_LOCATION = url;
    }

    public FaceImpl(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public FaceImpl(URL wsdlLocation) {
        super(wsdlLocation, new QName("http://server.webservice.usap.koal/", "faceImpl"));
    }

    public FaceImpl() {
        super(FACEIMPL_WSDL_LOCATION, new QName("http://server.webservice.usap.koal/", "faceImpl"));
    }
    

    /**
     *
     * @return
     *     returns IFace
     */
    @WebEndpoint(name = "FaceImplPort")
    public IFace getFaceImplPort() {
        // Asks the Service for a proxy for the port QName. Its namespace must match the one in the
        // class annotation.
        return super.getPort(new QName("http://server.webservice.usap.koal/", "FaceImplPort"), IFace.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IFace
     */
    @WebEndpoint(name = "FaceImplPort")
    public IFace getFaceImplPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://server.webservice.usap.koal/", "FaceImplPort"), IFace.class, features);
    }

}
