/*
 * Web service endpoint interface with two operations, test and request, that exchange strings
 * under the server namespace. The annotations tie each parameter and result to wrapper classes in
 * this package.
 */
package koal.usap.client.ws;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://server.webservice.usap.koal/", name = "IFace")
@XmlSeeAlso({ObjectFactory.class})
public interface IFace {

    // Parameters and results use an empty namespace, so the arg elements are unqualified inside
    // the namespaced wrapper.
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "test", targetNamespace = "http://server.webservice.usap.koal/", className = "koal.usap.client.ws.Test")
    @WebMethod
    @ResponseWrapper(localName = "testResponse", targetNamespace = "http://server.webservice.usap.koal/", className = "koal.usap.client.ws.TestResponse")
    public String test(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0
    );

    // The int and the three strings travel as arg0 to arg3 in the request wrapper, in that order,
    // and the reply is a single string.
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "request", targetNamespace = "http://server.webservice.usap.koal/", className = "koal.usap.client.ws.Request")
    @WebMethod
    @ResponseWrapper(localName = "requestResponse", targetNamespace = "http://server.webservice.usap.koal/", className = "koal.usap.client.ws.RequestResponse")
    public String request(
        @WebParam(name = "arg0", targetNamespace = "")
        int arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3
    );
}
