/**
 * Default XML namespace applied to JAXB-bound elements declared in this package.
 */
@XmlSchema(namespace = "http://server.webservice.ums.koal/")
package koal.usap.client.ws;

import javax.xml.bind.annotation.XmlSchema;
