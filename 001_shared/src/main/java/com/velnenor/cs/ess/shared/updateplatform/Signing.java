/*
 * Lists the two signing kinds with display labels.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import java.util.ArrayList;
import java.util.List;

public enum Signing
{
  PROTOTYPE("Prototypes"),
  COMMERCIAL("Commercial units");

  private final String aDisplayName;

  private Signing(final String pDisplayName)
  {
    aDisplayName = pDisplayName;
  }

  public String getDisplayName()
  {
    return aDisplayName;
  }

  /**
   * Builds a new list on each call, in declaration order.
   */
  public static List<Signing> getSignings()
  {
    List<Signing> vSignings = new ArrayList<Signing>();

    for (Signing vCurrentSigning : Signing.values())
    {
      vSignings.add(vCurrentSigning);
    }
    return vSignings;
  }
}
