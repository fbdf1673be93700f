/*
 * Stand-in for the vendor class com.koal.security.pki.x509.Name, which no registry serves: a
 * distinguished name whose components read "KEY=value" (CN, O, OU, ST, C) and whose text is the
 * whole DN in the same style.
 */
package com.koal.security.pki.x509;

import com.koal.security.asn1.AsnObject;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class Name extends AsnObject {

	public Name(X500Name name) {
		super(name, name, X500Name.getInstance(BCStyle.INSTANCE, name).toString());
		for (RDN rdn : name.getRDNs()) {
			for (AttributeTypeAndValue atv : rdn.getTypesAndValues()) {
				String key = BCStyle.INSTANCE.oidToDisplayName(atv.getType());
				String value = ((ASN1String) atv.getValue()).getString();
				addComponent(new AsnObject(atv, value, (key == null ? atv.getType().getId() : key) + "=" + value));
			}
		}
	}

	/** The value of the first component with this key, or null. */
	String getValue(String key) {
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i).toString().startsWith(key + "=")) {
				return (String) getComponent(i).getValue();
			}
		}
		return null;
	}
}
