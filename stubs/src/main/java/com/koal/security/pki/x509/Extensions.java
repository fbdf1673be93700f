/*
 * Stand-in for the vendor class com.koal.security.pki.x509.Extensions, which no registry serves:
 * the extensions of a certificate, each an Extension component.
 */
package com.koal.security.pki.x509;

import com.koal.security.asn1.AsnObject;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;

public class Extensions extends AsnObject {

	public Extensions(org.bouncycastle.asn1.x509.Extensions exts) {
		super(exts == null ? new DERSequence() : exts, null, null);
		if (exts != null) {
			for (ASN1ObjectIdentifier oid : exts.getExtensionOIDs()) {
				addComponent(new Extension(exts.getExtension(oid)));
			}
		}
	}
}
