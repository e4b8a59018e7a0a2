package com.velnenor.cs.ess.shared.updateplatform.softwaredef;

import com.velnenor.cs.ess.shared.software.SoftwareComponentType;

/**
 * Names one software component of a Software Package Definition by its type.
 */
public class SoftwareComponentItem
{
  private final SoftwareComponentType aSoftwareComponentType;

  /**
   * Creates a new SoftwareComponentItem from the specified parameters.
   * @param pSoftwareComponentType The {@link SoftwareComponentType} of this component.
   */
  public SoftwareComponentItem(final SoftwareComponentType pSoftwareComponentType)
  {
    aSoftwareComponentType = pSoftwareComponentType;
  }

  /**
   * @return the {@link SoftwareComponentType} of this component.
   */
  public SoftwareComponentType getFileType()
  {
    return aSoftwareComponentType;
  }
}
