/*
 * Builds package definitions for Pnx4910 file keys as a map from package style to customization
 * type to definition. COMMERCIAL software packages need the app software and CDF components, plus
 * app software, CDF, language and simlock files. PRERELEASE software packages need the same except
 * the simlock file, and PRERELEASE MS_CDF packages need just the MS_CDF component and file. Every
 * file is mandatory, fixed and identified by version, and no definition includes the Mscdf.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.FileItem;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.FileMetaData;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.Fixedness;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.Requiredness;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwareComponentItem;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PnxSoftwarePackageDefinitionBuilder
{
  /**
   * Each call builds new maps and definitions, so separate callers never share results. Any pair
   * not filled in here, such as COMMERCIAL with MS_CDF, is absent, and a HashMap get returns null
   * for it.
   */
  public Map<SwPkgStyle, Map<CustomizationType, SoftwarePackageDefinition>> build()
  {
    Map<SwPkgStyle, Map<CustomizationType, SoftwarePackageDefinition>> vSoftwarePackageDefinitionMap = new HashMap<SwPkgStyle, Map<CustomizationType, SoftwarePackageDefinition>>();
    // Both inner maps must be in place before the get(...).put calls below, which would otherwise
    // throw NullPointerException.
    vSoftwarePackageDefinitionMap.put(SwPkgStyle.COMMERCIAL,
                                      new HashMap<CustomizationType, SoftwarePackageDefinition>());
    vSoftwarePackageDefinitionMap.put(SwPkgStyle.PRERELEASE,
                                      new HashMap<CustomizationType, SoftwarePackageDefinition>());
    vSoftwarePackageDefinitionMap.get(SwPkgStyle.COMMERCIAL).put(CustomizationType.SOFTWARE, buildCSDefinitionMap());
    vSoftwarePackageDefinitionMap.get(SwPkgStyle.PRERELEASE).put(CustomizationType.SOFTWARE, buildCADefinitionMap());
    vSoftwarePackageDefinitionMap.get(SwPkgStyle.PRERELEASE).put(CustomizationType.MS_CDF, buildMscdfSoftwareDefinition());
    return vSoftwarePackageDefinitionMap;
  }

  private SoftwarePackageDefinition buildCSDefinitionMap()
  {
    // Final locals so the anonymous definition can capture them; its getters hand out these same
    // mutable lists, so a change made by one caller is seen by every later caller of this
    // definition.
    final List<SoftwareComponentItem> vSwComponentItems = new ArrayList<SoftwareComponentItem>();
    final List<FileItem> vFileItems = new ArrayList<FileItem>();

    vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.APP_SW));
    vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.CDF));

    // Each file item pairs a file key with MANDATORY, FIXED and ID_VERSION; the insertion order
    // here is the order getFiles returns.
    vFileItems.add(new FileItem(Pnx4910.PnxFileKey.APP_SW, Requiredness.MANDATORY, Fixedness.FIXED,
                                FileMetaData.ID_VERSION));
    vFileItems.add(new FileItem(Pnx4910.PnxFileKey.CDF, Requiredness.MANDATORY, Fixedness.FIXED,
                                FileMetaData.ID_VERSION));
    vFileItems.add(new FileItem(Pnx4910.PnxFileKey.LANG, Requiredness.MANDATORY, Fixedness.FIXED,
                                FileMetaData.ID_VERSION));
    vFileItems.add(new FileItem(Pnx4910.PnxFileKey.SIMLOCK, Requiredness.MANDATORY, Fixedness.FIXED,
                                FileMetaData.ID_VERSION));

    return new SoftwarePackageDefinition()
    {
      @Override
      public List<SoftwareComponentItem> getSoftwareComponents()
      {
        return vSwComponentItems;
      }

      @Override
      public List<FileItem> getFiles()
      {
        return vFileItems;
      }

      @Override
      public boolean includeMSCDF()
      {
        return false;
      }
    };
  }

  /**
   * Same components and files as the commercial software definition, except that no simlock file
   * is listed; used for PRERELEASE.
   */
  private SoftwarePackageDefinition buildCADefinitionMap()
  {
    final List<SoftwareComponentItem> vSwComponentItems = new ArrayList<SoftwareComponentItem>();
    final List<FileItem> vFileItems = new ArrayList<FileItem>();

    vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.APP_SW));
    vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.CDF));

    vFileItems.add(new FileItem(Pnx4910.PnxFileKey.APP_SW, Requiredness.MANDATORY, Fixedness.FIXED,
                                FileMetaData.ID_VERSION));
    vFileItems.add(new FileItem(Pnx4910.PnxFileKey.CDF, Requiredness.MANDATORY, Fixedness.FIXED,
                                FileMetaData.ID_VERSION));
    vFileItems.add(new FileItem(Pnx4910.PnxFileKey.LANG, Requiredness.MANDATORY, Fixedness.FIXED,
                                FileMetaData.ID_VERSION));

    return new SoftwarePackageDefinition()
    {
      @Override
      public List<SoftwareComponentItem> getSoftwareComponents()
      {
        return vSwComponentItems;
      }

      @Override
      public List<FileItem> getFiles()
      {
        return vFileItems;
      }

      @Override
      public boolean includeMSCDF()
      {
        return false;
      }
    };
  }

  /**
   * Single-component definition for PRERELEASE MS_CDF packages; its includeMSCDF still returns
   * false, like the other two.
   */
  private SoftwarePackageDefinition buildMscdfSoftwareDefinition()
  {
    final List<SoftwareComponentItem> vSwComponents = new ArrayList<SoftwareComponentItem>();
    final List<FileItem> vFiles = new ArrayList<FileItem>();

    // The component list and the file list each hold exactly one entry.
    vSwComponents.add(new SoftwareComponentItem(SoftwareComponentType.MS_CDF));
    vFiles.add(new FileItem(Pnx4910.PnxFileKey.MS_CDF, Requiredness.MANDATORY, Fixedness.FIXED,
                            FileMetaData.ID_VERSION));

    return new SoftwarePackageDefinition()
    {

      @Override
      public List<SoftwareComponentItem> getSoftwareComponents()
      {
        return vSwComponents;
      }

      @Override
      public List<FileItem> getFiles()
      {
        return vFiles;
      }

      @Override
      public boolean includeMSCDF()
      {
        return false;
      }
    };
  }
}
