/*
 * Enum with two bare constants and no values attached to them.
 */
package koal.usap.client.constant;

/**
 * 证书持有人类型：警员（1101）、警辅（1102）
 */
public enum PoliceType {
	POLICE, AUXILIARY_POLICE
}
