/*
 * Checked exception that adds nothing beyond its serialization version.
 */
package com.talvevo.exception;

/**
 * 证书不在有效期内
 */
public class GACertTimeException extends Exception {

	private static final long serialVersionUID = 1L;
}
