/*
 * Describes a hardware customization by key, name and a set of identifier pairs, and tells whether
 * a device's identifiers contain all of those pairs; equality and hashing use the key alone.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;

import java.util.Collection;
import java.util.Set;

public class HWCustomization
{
  private final String aName;
  private final KeyString aKey;
  private final Set<KeyValuePair> aIdentifers;

  public HWCustomization(KeyString pKey, String pName, Set<KeyValuePair> pIdentifers)
  {
    super();
    aName = pName;
    aKey = pKey;
    aIdentifers = pIdentifers;
  }

  /**
   * True when every stored pair is in pIdentifiers; an empty stored set matches any collection,
   * even an empty one.
   */
  public boolean matches(Collection<KeyValuePair> pIdentifiers)
  {
    return pIdentifiers.containsAll(aIdentifers);
  }

  public String getName()
  {
    return aName;
  }

  public KeyString getKey()
  {
    return aKey;
  }

  public Set<KeyValuePair> getIdentifers()
  {
    return aIdentifers;
  }

  // Only the key should be used for hash code and equals
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // A null key hashes as 0, giving 31; two customizations with equal keys but different
    // identifiers are equal, so a set keeps only one of them.
    result = prime * result + ((aKey == null) ? 0 : aKey.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object pObj)
  {
      if (this == pObj)
          return true;
      if (pObj == null)
          return false;
      if (getClass() != pObj.getClass())
          return false;
      HWCustomization vOther = (HWCustomization)pObj;
      if (aKey == null)
      {
          if (vOther.aKey != null)
              return false;
      }
      else
          if (!aKey.equals(vOther.aKey))
              return false;
      return true;
  }
}
