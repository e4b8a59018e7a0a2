/*
 * Builds package definitions keyed first by package style and then by customization type from two
 * setup objects given to the constructor. build calls three private builders: one reads the
 * CSSetup for the commercial software package, one reads the CASetup for the prerelease software
 * package, and one returns a fixed MS-CDF package. Each builder fills two lists and returns an
 * anonymous SoftwarePackageDefinition that hands back those same lists. The MS-CDF flags of the
 * first two are instance fields. The builders set them as a side effect, and includeMSCDF reads
 * them when it is called.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.cs.ess.shared.updateplatform.Android.AndroidFileKey;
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

public class SoftwarePackageDefinitionBuilder
{

  /**
   * Assigned only in the constructor and only read by the private builders.
   */
  private CSSetup                                    aCSSetup;
  private CASetup                                    aCASetup;

  /**
   * Start false and are only ever set to true. The anonymous definitions read these fields on each
   * includeMSCDF call rather than a copy, so they return the builder's current value.
   */
  private boolean                                    aCSIncludeMscdf;
  private boolean                                    aCAIncludeMscdf;

  /**
   * Both setups must be non-null before build is called, since the CS and CA builders call getters
   * on them.
   */
  public SoftwarePackageDefinitionBuilder(final CSSetup pCSSetup,
                                          final CASetup pCASetup)
  {
    this.aCASetup = pCASetup;
    this.aCSSetup = pCSSetup;
  }

  /**
   * Each call makes new maps and new definition objects. Only three pairs are filled: COMMERCIAL
   * with SOFTWARE, and PRERELEASE with SOFTWARE and MS_CDF. For example, looking up COMMERCIAL and
   * then MS_CDF gives null from HashMap.get.
   */
  public Map<SwPkgStyle, Map<CustomizationType, SoftwarePackageDefinition>> build()
  {
    Map<SwPkgStyle, Map<CustomizationType, SoftwarePackageDefinition>> aSoftwarePackageDefinitionMap =
      new HashMap<SwPkgStyle, Map<CustomizationType, SoftwarePackageDefinition>>();

    // Both inner maps must exist before the puts below, which fetch them with get.
    aSoftwarePackageDefinitionMap.put(SwPkgStyle.COMMERCIAL, new HashMap<CustomizationType, SoftwarePackageDefinition>());
    aSoftwarePackageDefinitionMap.put(SwPkgStyle.PRERELEASE, new HashMap<CustomizationType, SoftwarePackageDefinition>());

    aSoftwarePackageDefinitionMap.get(SwPkgStyle.COMMERCIAL).put(CustomizationType.SOFTWARE,
                                                                 buildCSSoftwareDefinition());
    aSoftwarePackageDefinitionMap.get(SwPkgStyle.PRERELEASE).put(CustomizationType.SOFTWARE, buildCASoftwareDefinition());
    aSoftwarePackageDefinitionMap.get(SwPkgStyle.PRERELEASE).put(CustomizationType.MS_CDF,
                                                                 buildMscdfSoftwareDefinition());

    return aSoftwarePackageDefinitionMap;
  }

  /**
   * APP_SW and FSP are always mandatory and fixed. E_LABEL and BOOT are added as optional, mutable
   * files with ID and version metadata, and only when the setup asks for them. For example, with
   * ElabelSetup.OPTIONAL, BootCSSetup.NO and PlatformMscdfCSSetup.YES, the file list is APP_SW,
   * FSP and E_LABEL, and includeMSCDF returns true.
   */
  private SoftwarePackageDefinition buildCSSoftwareDefinition()
  {
    final List<SoftwareComponentItem> vSwComponentItems = new ArrayList<SoftwareComponentItem>();
    final List<FileItem> vFileItems = new ArrayList<FileItem>();

    vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.APP_SW));
    vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.CDF));
    vFileItems.add(new FileItem(AndroidFileKey.APP_SW,
                                Requiredness.MANDATORY,
                                Fixedness.FIXED,
                                FileMetaData.NONE));
    vFileItems.add(new FileItem(AndroidFileKey.FSP,
                                Requiredness.MANDATORY,
                                Fixedness.FIXED,
                                FileMetaData.NONE));
    if (aCSSetup.getElabelSetup() == ElabelSetup.OPTIONAL)
    {
      vFileItems.add(new FileItem(AndroidFileKey.E_LABEL,
                                  Requiredness.OPTIONAL,
                                  Fixedness.MUTABLE,
                                  FileMetaData.ID_VERSION));
    }

    if (aCSSetup.getBootSetup() == BootCSSetup.YES)
    {
      vFileItems.add(new FileItem(AndroidFileKey.BOOT,
                                  Requiredness.OPTIONAL,
                                  Fixedness.MUTABLE,
                                  FileMetaData.ID_VERSION));

    }

    // Unlike the CA builder, this one adds no MS_CDF file item; it only sets the flag.
    if (aCSSetup.getMscdfSetup() == PlatformMscdfCSSetup.YES)
    {
      aCSIncludeMscdf = true;
    }

    // Each getter call returns the same list instance, so a caller that changes a list changes
    // this definition.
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
        return aCSIncludeMscdf;
      }
    };
  }

  /**
   * Uses the same base files as the CS builder. The CASetup adds E_LABEL when asked, and when its
   * MS-CDF setup is OPTIONAL it sets the flag and adds an optional MS_CDF file item. This side has
   * no boot item.
   */
  private SoftwarePackageDefinition buildCASoftwareDefinition()
  {
    final List<SoftwareComponentItem> vSwComponentItems = new ArrayList<SoftwareComponentItem>();
    final List<FileItem> vFileItems = new ArrayList<FileItem>();

    vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.APP_SW));
    vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.CDF));

    vFileItems.add(new FileItem(AndroidFileKey.APP_SW,
                                Requiredness.MANDATORY,
                                Fixedness.FIXED,
                                FileMetaData.NONE));
    vFileItems.add(new FileItem(AndroidFileKey.FSP,
                                Requiredness.MANDATORY,
                                Fixedness.FIXED,
                                FileMetaData.NONE));

    if (aCASetup.getELabelSetup() == ElabelSetup.OPTIONAL)
    {
      vFileItems.add(new FileItem(AndroidFileKey.E_LABEL,
                                  Requiredness.OPTIONAL,
                                  Fixedness.MUTABLE,
                                  FileMetaData.ID_VERSION));
    }

    if (aCASetup.getMscdfSetup() == MscdfCASetup.OPTIONAL)
    {
      aCAIncludeMscdf = true;
      vFileItems.add(new FileItem(AndroidFileKey.MS_CDF,
                                  Requiredness.OPTIONAL,
                                  Fixedness.MUTABLE,
                                  FileMetaData.ID_VERSION));

    }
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
        return aCAIncludeMscdf;
      }
    };
  }

  /**
   * Reads no setup: it holds one MS_CDF component and one mandatory, fixed MS_CDF file, and its
   * includeMSCDF always returns false.
   */
  private SoftwarePackageDefinition buildMscdfSoftwareDefinition()
  {
    final List<SoftwareComponentItem> vSwComponents = new ArrayList<SoftwareComponentItem>();
    final List<FileItem> vFiles = new ArrayList<FileItem>();

    vSwComponents.add(new SoftwareComponentItem(SoftwareComponentType.MS_CDF));
    vFiles.add(new FileItem(AndroidFileKey.MS_CDF, Requiredness.MANDATORY, Fixedness.FIXED, FileMetaData.NONE));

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
