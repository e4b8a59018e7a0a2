package com.velnenor.cs.ess.shared.updateplatform.softwaredef;

import java.util.List;

/**
 * Describes the files and software components a Software package is made of.
 */
public interface SoftwarePackageDefinition
{
  /**
   * @return the files part of this Software Package Definition.
   */
  List<FileItem> getFiles();

  /**
   * @return <code>true</code> if this Software Package Definition includes MSCDF related files,
   *         <code>false</code> if not.
   */
  boolean includeMSCDF();

  /**
   * @return The {@link SoftwareComponentItem}s of this Software Package Definition.
   */
  List<SoftwareComponentItem> getSoftwareComponents();
}
