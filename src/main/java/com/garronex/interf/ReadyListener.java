/*
 * One-method callback taking and returning nothing, usable as a lambda.
 */
package com.garronex.interf;

public interface ReadyListener {
    void ready();
}
