/*
 * Stand-in for the vendor class koal.common.emengine.util.EngineHelper, which no registry serves:
 * signature algorithm names and RSA verification over the JDK and BouncyCastle.
 */
package koal.common.emengine.util;

import com.koal.security.asn1.ObjectIdentifier;

import java.security.PublicKey;
import java.security.Signature;

import koal.common.emengine.EMException;
import koal.common.emengine.HashAlgo;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class EngineHelper {

	/** The signature algorithm's name for its OID, such as SHA256WITHRSA or SM3WITHSM2. */
	public static String getSigAlgoAliasByOid(ObjectIdentifier oid) {
		ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid.toString());
		return GMObjectIdentifiers.sm2sign_with_sm3.equals(id) ? "SM3WITHSM2"
				: new DefaultAlgorithmNameFinder().getAlgorithmName(id);
	}

	/** The digest of a signature algorithm name: the part before WITH. */
	public static HashAlgo getDigestMethod(String sigAlgName) throws EMException {
		String digest = sigAlgName.toUpperCase().split("WITH")[0].replace("-", "");
		try {
			return HashAlgo.valueOf(digest);
		} catch (IllegalArgumentException e) {
			throw new EMException("不支持的摘要算法：" + sigAlgName);
		}
	}

	public static boolean sha1RSAVerify(PublicKey publicKey, byte[] data, byte[] signature) throws Exception {
		return verify("SHA1withRSA", publicKey, data, signature);
	}

	public static boolean sha256RSAVerify(PublicKey publicKey, byte[] data, byte[] signature) throws Exception {
		return verify("SHA256withRSA", publicKey, data, signature);
	}

	private static boolean verify(String algorithm, PublicKey publicKey, byte[] data, byte[] signature) throws Exception {
		Signature verifier = Signature.getInstance(algorithm);
		verifier.initVerify(publicKey);
		verifier.update(data);
		return verifier.verify(signature);
	}
}
