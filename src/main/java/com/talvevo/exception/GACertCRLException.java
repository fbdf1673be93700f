/*
 * Checked exception that carries no state beyond its serialization version.
 */
package com.talvevo.exception;

/**
 * 证书已吊销
 */
public class GACertCRLException extends Exception {

	private static final long serialVersionUID = 1L;
}
