package com.core.http;

/**
 * The enum Http method type.
 */
public enum HTTPMethodType {
    /**
     * Get http method type.
     */
    GET,
    /**
     * Post http method type.
     */
    POST
}
