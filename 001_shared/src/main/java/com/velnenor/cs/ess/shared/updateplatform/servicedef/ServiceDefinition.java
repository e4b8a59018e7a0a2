package com.velnenor.cs.ess.shared.updateplatform.servicedef;

import com.velnenor.cs.ess.shared.service.LogicType;

import java.util.List;

/**
 * Describes what a Software package must look like to be accepted: its logic type, its allowed
 * file keys and which of those are required, plus the platform configuration file keys.
 */
public class ServiceDefinition
{
  private final LogicType aLogicType;
  private final List<FileKeyDefinition> aSoftwarePackageFileKeys;
  private final List<FileKey> aPlatformFileKeys;
  private final MsCdfPerSalesItem aMsCdfPerSalesItem;

  /**
   * Creates a new {@link ServiceDefinition} from the specified parameters.
   * @param pLogicType The {@link LogicType} of Software packages accepted under this
   *          Service Definition
   * @param pSoftwareFileKeys A List of {@link FileKeyDefinition}s that defines what
   *          {@link FileKey}s can be present in a Software package under this Service Definition.
   *          The {@link FileKeyDefinition} specifies the {@link FileKey} and if it is Mandatory or
   *          Optional for this Service Definition.
   * @param pPlatformFileKeys A List of {@link FileKey}s indicating which platform configuration
   *          files can reside in a combined platform configuration resource.
   * @param pMsCdfPerSalesItem MsCdfPerSalesItem that indicates if the Service Definition needs
   *          software packages to be checked in against MsCDF
   */
  public ServiceDefinition(final LogicType pLogicType,
                           final List<FileKeyDefinition> pSoftwareFileKeys,
                           final List<FileKey> pPlatformFileKeys,
                           final MsCdfPerSalesItem pMsCdfPerSalesItem)
  {
    aLogicType = pLogicType;
    // The lists are kept by reference, not copied, so later changes the caller makes to them show
    // through the getters.
    aSoftwarePackageFileKeys = pSoftwareFileKeys;
    aPlatformFileKeys = pPlatformFileKeys;
    aMsCdfPerSalesItem = pMsCdfPerSalesItem;
  }

  public LogicType getLogicType()
  {
    return aLogicType;
  }

  public List<FileKeyDefinition> getSoftwarePackageFileKeys()
  {
    return aSoftwarePackageFileKeys;
  }

  /**
   * Returns the list given as pPlatformFileKeys; the getter name differs from the field name.
   */
  public List<FileKey> getPlatformConfigFileKeys()
  {
    return aPlatformFileKeys;
  }

  public MsCdfPerSalesItem getMsCdfPerSalesItem()
  {
    return aMsCdfPerSalesItem;
  }

}
