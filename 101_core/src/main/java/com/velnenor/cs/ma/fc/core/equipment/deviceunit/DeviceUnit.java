package com.velnenor.cs.ma.fc.core.equipment.deviceunit;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.fc.core.equipment.Equipment;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;

/**
 * The DeviceUnit represents actual Device Unit on the socket.
 *
 */
public interface DeviceUnit extends Equipment {

  /**
   * @return Returns the descriptor of this device unit that is used currently. The descriptor is changed when this unit
   *         is re-identified.
   */
  DeviceUnitDescriptor getDescriptor();

  /**
   * Raw image bytes of the icon for this device unit.
   */
  byte[] getIconImageData();

  /**
   * @return Returns a serviceable device object, or null if not probed or probing failed.
   */
  USBDevice getServiceableUnit();

  /**
   * Returns the productId of this deviceUnit. The productId is related to the product name.
   *
   * The productId may be null.
   */
  String getProductId();

  /**
   * Sets the productId of this deviceUnit.
   */
  void setProductId(String productId);

}
