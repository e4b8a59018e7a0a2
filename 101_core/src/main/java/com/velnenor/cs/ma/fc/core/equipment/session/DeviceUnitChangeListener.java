/*
 * Callback receiving a DeviceUnitChangeEvent when a device unit is added or removed.
 */
package com.velnenor.cs.ma.fc.core.equipment.session;

public interface DeviceUnitChangeListener {

  void deviceUnitChanged(DeviceUnitChangeEvent pDUCE);

}
