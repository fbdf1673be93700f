/*
 * Stand-in for the vendor class com.koal.security.pki.x509.CertificateList, which no registry
 * serves: an X.509 CRL decoded with BouncyCastle.
 */
package com.koal.security.pki.x509;

import com.koal.security.asn1.AsnObject;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.TBSCertList;

public class CertificateList {

	private TbsCertList tbsCertList;

	public void decode(byte[] der) throws Exception {
		tbsCertList = new TbsCertList(org.bouncycastle.asn1.x509.CertificateList.getInstance(der).getTBSCertList());
	}

	public TbsCertList getTbsCertList() {
		return tbsCertList;
	}

	/** The signed part of the CRL; its revoked certificates are RevokedCertificate components. */
	public static class TbsCertList extends AsnObject {

		private final AsnObject revokedCertificates = new AsnObject(new DERSequence(), null, null);

		TbsCertList(TBSCertList tbs) {
			super(tbs, null, null);
			for (TBSCertList.CRLEntry entry : tbs.getRevokedCertificates()) {
				revokedCertificates.addComponent(new RevokedCertificate(entry));
			}
		}

		public AsnObject getRevokedCertificates() {
			return revokedCertificates;
		}
	}
}
