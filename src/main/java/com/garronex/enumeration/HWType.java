/*
 * Four plain constants with no fields; ordinal() follows declaration order.
 */
package com.garronex.enumeration;

public enum HWType {
    Ac,
    Box,
    Projector,
    Tv
}
