/*
 * Callback interface delivering a device number string to its implementer.
 */
package com.core.interf;

public interface DeviceNoInter {
    void got(String deviceno);
}
