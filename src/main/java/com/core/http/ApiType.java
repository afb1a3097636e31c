package com.core.http;

/**
 * The enum Api type.
 */
public enum ApiType {
    /**
     * Console api type.
     */
    Console,
    /**
     * Control api type.
     */
    Control,
    /**
     * Hotel api type.
     */
    Hotel
}
