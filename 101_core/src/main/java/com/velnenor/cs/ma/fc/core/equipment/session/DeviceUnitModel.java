package com.velnenor.cs.ma.fc.core.equipment.session;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;

import java.util.List;

/**
 * The Application Model.
 *
 */
public interface DeviceUnitModel {

  void addDeviceUnitChangeListener(DeviceUnitChangeListener pListener);

  void removeDeviceUnitChangeListener(DeviceUnitChangeListener pListener);

  /**
   * Returns every device unit the model currently knows.
   */
  List<DeviceUnit> getAllDeviceUnits();

  /**
   * Returns the device unit session of a phone or accessory, or null if there is none.
   */
  DeviceUnitSession getDeviceUnitSession(USBDevice pCorePhoneOrAccessory);

}
