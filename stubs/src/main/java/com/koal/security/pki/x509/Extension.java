/*
 * Stand-in for the vendor class com.koal.security.pki.x509.Extension, which no registry serves.
 */
package com.koal.security.pki.x509;

import com.koal.security.asn1.AsnObject;
import com.koal.security.asn1.ObjectIdentifier;

public class Extension extends AsnObject {

	private final org.bouncycastle.asn1.x509.Extension ext;

	public Extension(org.bouncycastle.asn1.x509.Extension ext) {
		super(ext, ext.getExtnValue().getOctets(), ext.getExtnId().getId());
		this.ext = ext;
	}

	public ObjectIdentifier getExtnID() {
		return new ObjectIdentifier(ext.getExtnId());
	}

	/** The bytes inside the extnValue octet string. */
	public byte[] getExtnValueValue() {
		return ext.getExtnValue().getOctets();
	}
}
