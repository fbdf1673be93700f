/*
 * Stand-in for the vendor class koal.security.gb.SM2Engine, which no registry serves: SM2
 * signatures (SM3 digest, default user ID) checked with BouncyCastle.
 */
package koal.security.gb;

import com.koal.security.pki.x509.Certificate;

import java.security.PublicKey;
import java.security.Signature;

public class SM2Engine {

	public boolean verify(PublicKey publicKey, byte[] data, byte[] signature) throws Exception {
		Signature verifier = Signature.getInstance("SM3withSM2", Certificate.PROVIDER);
		verifier.initVerify(publicKey);
		verifier.update(data);
		return verifier.verify(signature);
	}
}
