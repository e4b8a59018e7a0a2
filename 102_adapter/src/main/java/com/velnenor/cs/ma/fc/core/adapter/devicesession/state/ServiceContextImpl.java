/*
 * Holds per-session data for one USB device: identifiers keyed by name, the tracking collector
 * given at construction, and the product, model and hardware variant from a device match. Because
 * identifiers are stored in a map, a later identifier with the same name replaces the earlier one.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.client.api.device.DeviceMatchResult;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

class ServiceContextImpl implements ServiceContext
{

  /**
   * HashMap keyed by identifier name, so the iteration order of getAllIdentifiers is not defined.
   */
  private final Map<String, Identifier> aAllIdentifierMap;
  private final DeviceUnitSessionTracking aStatsCollector;
  private final USBDevice aServiceableUnit;
  private Optional<Product> aProduct = Optional.empty();
  private Optional<Model> aModel = Optional.empty();
  private Optional<HardwareVariant> aHardwareVariant = Optional.empty();


  ServiceContextImpl(USBDevice pServiceableUnit, DeviceUnitSessionTracking pStatisticsCollector)
  {
    aServiceableUnit = pServiceableUnit;
    aStatsCollector = pStatisticsCollector;
    aAllIdentifierMap = new HashMap<>();
  }


  @Override
  public Collection<Identifier> getAllIdentifiers()
  {
    // Returns a read-only live view of the map values, so identifiers set later also appear in it.
    return Collections.unmodifiableCollection(aAllIdentifierMap.values());
  }


  public void setIdentifier(Identifier pIdentifier)
  {
    aAllIdentifierMap.put(pIdentifier.getName(), pIdentifier);
  }


  /**
   * Returns null both when no identifier has this name and when the stored identifier's value is
   * null.
   */
  public String getIdentiferValue(String pIdentiferName)
  {
    Identifier vIdentifier = aAllIdentifierMap.get(pIdentiferName);
    if( vIdentifier != null ) {
      return vIdentifier.getValue();
    }
    return null;
  }


  @Override
  public void setIdentifiers(Collection<Identifier> pIdentifiers)
  {
    // Identifiers are applied in collection order, so for duplicate names the last one in
    // pIdentifiers wins.
    for( Identifier vIdentifier : pIdentifiers ) {
      setIdentifier(vIdentifier);
    }
  }


  @Override
  public DeviceUnitSessionTracking getTrackingCollector()
  {
    return aStatsCollector;
  }


  /**
   * @return the device.
   */
  public USBDevice getDevice()
  {
    return aServiceableUnit;
  }


  @Override
  public void setMatchingDeviceInformation(DeviceMatchResult pDeviceMatchResult)
  {
    // These stay empty until this method is called, so the getters return an empty Optional
    // rather than null.
    this.aModel = pDeviceMatchResult.getModel();
    this.aHardwareVariant = pDeviceMatchResult.getHardwareVariant();
    this.aProduct = pDeviceMatchResult.getProduct();
  }


  @Override
  public Optional<Product> getMatchingProduct()
  {
    return aProduct;
  }


  public Optional<Model> getMatchingModel()
  {
    return aModel;
  }


  public Optional<HardwareVariant> getMatchingHardwareVariant()
  {
    return aHardwareVariant;
  }
}
