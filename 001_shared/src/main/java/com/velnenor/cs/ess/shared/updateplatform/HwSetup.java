/*
 * Names a hardware setup and matches device identifiers against several alternative identifier
 * sets; key and name can be changed after construction.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;

import java.util.Collection;
import java.util.Set;

public class HwSetup
{
  private KeyString aKey;
  private String aName;

  private final Set<Set<KeyValuePair>> aIdentifiers;

  public HwSetup(KeyString pKey, String pName, Set<Set<KeyValuePair>> pIdentifiers)
  {
    super();
    aKey = pKey;
    aName = pName;
    aIdentifiers = pIdentifiers;
  }

  public KeyString getKey()
  {
    return aKey;
  }

  public Set<Set<KeyValuePair>> getIdentifers()
  {
    return aIdentifiers;
  }

  public void setKey(KeyString pKey)
  {
    aKey = pKey;
  }

  public String getName()
  {
    return aName;
  }

  public void setName(String pName)
  {
    aName = pName;
  }

  /**
   * True as soon as one alternative set is wholly contained in pIdentifiers; an empty outer set
   * never matches, and an empty inner set always does.
   */
  public boolean matches(Collection<KeyValuePair> pIdentifiers)
  {
    for (final Set<KeyValuePair> set : aIdentifiers)
    {
      if (pIdentifiers.containsAll(set))
      {
        return true;
      }
    }
    return false;
  }

  // The identifiers are left out of the hash code
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 0;
    // Starting from 0, both fields null give 0; because key and name are mutable, changing them
    // after insertion into a hash-based collection changes the hash.
    result = prime * result + ((aKey == null) ? 0 : aKey.getValue().hashCode());
    result = prime * result + ((aName == null) ? 0 : aName.hashCode());
    return result;
  }

}
