/*
 * Stand-in for the vendor class com.koal.security.pki.x509.RevokedCertificate, which no registry
 * serves: one entry of a CRL.
 */
package com.koal.security.pki.x509;

import com.koal.security.asn1.AsnObject;

import java.math.BigInteger;

import org.bouncycastle.asn1.x509.TBSCertList;

public class RevokedCertificate extends AsnObject {

	private final BigInteger userCertificate;

	public RevokedCertificate(TBSCertList.CRLEntry entry) {
		super(entry, null, entry.getUserCertificate().getValue().toString());
		userCertificate = entry.getUserCertificate().getValue();
	}

	/** The serial number of the revoked certificate, as Certificate.getSerialNumber gives it. */
	public BigInteger getUserCertificate() {
		return userCertificate;
	}
}
