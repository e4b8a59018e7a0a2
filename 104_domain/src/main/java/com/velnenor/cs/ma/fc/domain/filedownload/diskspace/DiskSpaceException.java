package com.velnenor.cs.ma.fc.domain.filedownload.diskspace;

/**
 * Exception marking the lack of sufficient disk space.
 *
 */
public class DiskSpaceException extends Exception{
  private static final long serialVersionUID = 1L;
  /**
   * Positive when thrown by DiskSpaceUtils.checkDiskSpace, the gap between required and usable
   * bytes.
   */
  private final long aAdditionalBytesNeeded;
  /**
   * Holds the root path as text, e.g. "/" or "C:\", not a volume label.
   */
  private final String aDriveRoot;

  /**
   * Disk space exception
   * @param pMessage Message of the exception
   * @param pAdditionalBytesNeeded size in bytes needed to complete the operation
   * @param pDriveRoot name of the drive with the issue
   */
  public DiskSpaceException(String pMessage, long pAdditionalBytesNeeded, String pDriveRoot) {
    super(pMessage);
    this.aAdditionalBytesNeeded = pAdditionalBytesNeeded;
    this.aDriveRoot = pDriveRoot;
  }

  /**
   * @return the size in bytes needed to complete the operation
   */
  public long getAdditionalBytesNeeded() {
    return aAdditionalBytesNeeded;
  }

  /**
   * @return name of the drive with the issue
   */
  public String getDriveRoot() {
    return aDriveRoot;
  }

}
