/*
 * Holds a list of hardware customizations and picks the one that matches a device's identifiers,
 * or finds one by key; the list is stored by reference, not copied.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HWCustomizations
{
  private static Logger aLogger = LoggerFactory.getLogger(HWCustomizations.class);

  private final List<HWCustomization> aHWCustomizations;

  public HWCustomizations(List<HWCustomization> pHWCustomizations)
  {
    aHWCustomizations = pHWCustomizations;
  }

  /**
   * Returns the only matching customization; with no match it returns null, and as soon as a
   * second one matches it logs a warning and returns null.
   */
  public HWCustomization match(DeviceIdentifiers pDeviceIdentifiers)
  {
    HWCustomization vMatch = null;

    for (HWCustomization vHWCustomization : aHWCustomizations)
    {
      boolean vMatches = vHWCustomization.matches(pDeviceIdentifiers.all());

      if (vMatches)
      {
        if (vMatch != null)
        {
          aLogger.warn("Multiple hw customizations matched the device identifiers");
          return null;
        }
        vMatch = vHWCustomization;
      }
    }
    return vMatch;
  }

  public HWCustomization findHWCustomizationByKey(KeyString pKey)
  {
    HWCustomization vToReturn = null;
    for (HWCustomization vHWCustomization : aHWCustomizations)
    {
      // Returns the first entry whose key equals pKey, or null if none does.
      if (vHWCustomization.getKey().equals(pKey))
      {
        vToReturn = vHWCustomization;
        break;
      }
    }
    return vToReturn;
  }

  public Collection<HWCustomization> all()
  {
    // Read-only view: callers cannot modify it, but later changes to the backing list still show
    // through.
    return Collections.unmodifiableCollection(aHWCustomizations);
  }
}
