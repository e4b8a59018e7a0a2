package com.velnenor.cs.ess.shared.updateplatform.softwaredef;

import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;

/**
 * One item of a Software Definition, holding information about a File.
 */
public class FileItem
{

  /**
   * Every field is final and set once in the constructor, so a FileItem cannot change after it is
   * built, though nothing rejects null values.
   */
  private final FileKey aFileKey;
  private final Requiredness aRequiredness;
  /**
   * Fixedness only matters for keys that are part of the platform configuration; for all other
   * keys it is carried along but has no effect.
   */
  private final Fixedness aFixedness;
  /**
   * ID_VERSION requires the file's name and resource version as upload metadata; NONE requires no
   * metadata.
   */
  private final FileMetaData aFileMetaData;

  /**
   * Creates a new FileItem from the specified parameters.
   * @param pFileKey The {@link FileKey} of this file.
   * @param pRequirednessFlag {@link #getRequiredness()}
   * @param pFixednessFlag {@link #getFixedness()}
   * @param pFileMetaDataFlag {@link #getFileMetaData()}
   */
  public FileItem(final FileKey pFileKey,
                  final Requiredness pRequirednessFlag,
                  final Fixedness pFixednessFlag,
                  final FileMetaData pFileMetaDataFlag)
  {
    aFileKey = pFileKey;
    aRequiredness = pRequirednessFlag;
    aFixedness = pFixednessFlag;
    aFileMetaData = pFileMetaDataFlag;
  }

  /**
   * @return the {@link FileKey} of this file.
   */
  public FileKey getFileKey()
  {
    return aFileKey;
  }

  /**
   * @return {@link Requiredness#MANDATORY} if this file is mandatory,
   *         {@link Requiredness#OPTIONAL} if it is optional.
   */
  public Requiredness getRequiredness()
  {
    return aRequiredness;
  }

  /**
   * @return {@link Fixedness#FIXED} if the version of this file is fixed,
   *         {@link Fixedness#MUTABLE} if it is mutable.
   */
  public Fixedness getFixedness()
  {
    return aFixedness;
  }

  /**
   * @return {@link FileMetaData#ID_VERSION} if this file must have it's ID and versions uploaded in
   *         meta data.
   */
  public FileMetaData getFileMetaData()
  {
    return aFileMetaData;
  }
}
