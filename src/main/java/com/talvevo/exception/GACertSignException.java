/*
 * Checked exception with no state beyond its serialization version.
 */
package com.talvevo.exception;

/**
 * 证书签名验证未通过
 */
public class GACertSignException extends Exception {

	private static final long serialVersionUID = 1L;
}
