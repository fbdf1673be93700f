/*
 * Stand-in for the vendor class com.koal.security.asn1.AsnObject, which no registry serves: a
 * decoded ASN.1 value (its DER encoding, its value, and its text) over BouncyCastle.
 */
package com.koal.security.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;

public class AsnObject {

	private final ASN1Encodable asn1;

	private final Object value;

	private final String text;

	private final List<AsnObject> components = new ArrayList<AsnObject>();

	public AsnObject(ASN1Encodable asn1, Object value, String text) {
		this.asn1 = asn1;
		this.value = value;
		this.text = text;
	}

	/** DER encoding. */
	public byte[] getEncoded() throws Exception {
		return asn1.toASN1Primitive().getEncoded("DER");
	}

	public Object getValue() {
		return value;
	}

	public int getComponentCount() {
		return components.size();
	}

	public AsnObject getComponent(int index) {
		return components.get(index);
	}

	public void addComponent(AsnObject component) {
		components.add(component);
	}

	@Override
	public String toString() {
		return text;
	}
}
