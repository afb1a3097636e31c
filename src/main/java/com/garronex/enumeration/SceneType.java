/*
 * Declares no constants, so values() returns an empty array.
 */
package com.garronex.enumeration;

public enum SceneType {
    ;
}
