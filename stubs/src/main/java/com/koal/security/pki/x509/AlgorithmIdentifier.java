/*
 * Stand-in for the vendor class com.koal.security.pki.x509.AlgorithmIdentifier, which no registry
 * serves: a signature algorithm and its OID.
 */
package com.koal.security.pki.x509;

import com.koal.security.asn1.AsnObject;
import com.koal.security.asn1.ObjectIdentifier;

public class AlgorithmIdentifier extends AsnObject {

	private final ObjectIdentifier algorithm;

	public AlgorithmIdentifier(org.bouncycastle.asn1.x509.AlgorithmIdentifier algId) {
		super(algId, null, algId.getAlgorithm().getId());
		algorithm = new ObjectIdentifier(algId.getAlgorithm());
	}

	public ObjectIdentifier getAlgorithm() {
		return algorithm;
	}
}
