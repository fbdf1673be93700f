/*
 * Checked exception with no fields or constructors of its own.
 */
package com.talvevo.exception;

/**
 * 证书解析出错
 */
public class GACertParseException extends Exception {

	private static final long serialVersionUID = 1L;
}
