/*
 * Stand-in for the vendor class com.koal.security.asn1.ObjectIdentifier, which no registry serves:
 * an OID whose text is its dotted form.
 */
package com.koal.security.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ObjectIdentifier extends AsnObject {

	public ObjectIdentifier(ASN1ObjectIdentifier oid) {
		super(oid, oid.getId(), oid.getId());
	}
}
