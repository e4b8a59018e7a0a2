package com.velnenor.cs.ess.shared.updateplatform.softwaredef;

/**
 * Defines which metadata a file must be uploaded with.
 */
public enum FileMetaData
{
  /**
   * Indicates that when a file with this type is uploaded,
   * both the name and the resource version
   * must be part of the upload as metadata.
   */
  ID_VERSION,
  /**
   * No meta data is needed for a file with this type.
   */
  NONE;
}
