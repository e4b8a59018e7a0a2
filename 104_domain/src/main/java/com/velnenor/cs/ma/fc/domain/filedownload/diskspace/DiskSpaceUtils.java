package com.velnenor.cs.ma.fc.domain.filedownload.diskspace;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;

/**
 * This class provides utility methods for evaluating disk space.
 *
 */
public final class DiskSpaceUtils {

  private final static LoggerInterface aLogger = LoggingHandler.createLogger();

  private DiskSpaceUtils() {
    // Do nothing, only static methods.
  }

  /**
   * Returns the drive root for a given path, for a Windows environment
   * it returns i.e. "C:\" and for Linux "/".
   *
   * @param pPath is the Path to be evaluated.
   * @return An Optional containing the Path to root of the drive,
   *         or an empty Optional if not found.
   */
  public static Optional<Path> getDriveRoot(Path pPath) {
    if (pPath == null) {
      return Optional.empty();
    }

    // A relative path has no root, so the Optional is empty for it.
    return Optional.ofNullable(pPath.getRoot());
  }

  /**
   * Returns the parent folder of the OSGi configuration area.
   *
   * @return An Optional containing the path to the configuration area if found,
   *         or an empty Optional otherwise.
   */
  public static Optional<Path> getConfigurationAreaPath() {
    String vConfigurationArea = System.getProperty("osgi.configuration.area");
    if (vConfigurationArea == null) {
      return Optional.empty();
    }

    // Strips the URL scheme so the rest can be used as a file path, e.g.
    // "file:/opt/app/configuration" becomes "/opt/app/configuration".
    vConfigurationArea = vConfigurationArea.replace("file:", "");

    // The ".." is kept literally in the path, not resolved.
    File vDataPath = new File(vConfigurationArea, ".."); //Go to the parent folder

    return Optional.of(vDataPath.toPath());
  }

  /**
   * Checks the usable disk space of the given path.
   *
   * @param pTotalSize is the required size.
   * @param pPathToCheck the path indicating the partition to be checked for the minimum size.
   * @throws DiskSpaceException thrown if the disk space of the path is not sufficient.
   */
  public static void checkDiskSpace(long pTotalSize, Path pPathToCheck) throws DiskSpaceException {
    aLogger.info("Checking disk space on path: " + pPathToCheck);
    // getUsableSpace returns 0 when the path does not exist, so a missing path always fails for
    // any positive size.
    long vUsableDiskSpace = pPathToCheck.toFile().getUsableSpace();
    aLogger.info("Usable disk space: " + vUsableDiskSpace);
    aLogger.info("Space needed: " + pTotalSize);
    // Equal space is enough; only a strict shortfall throws.
    if (vUsableDiskSpace < pTotalSize) {
      // Example: 500 usable and 800 needed gives 300 missing bytes.
      long vMissingDiskSpace = pTotalSize - vUsableDiskSpace;
      // Fails with NullPointerException for a relative path, whose root is null.
      String vDrive = pPathToCheck.getRoot().toString();

      StringBuilder vErrorMsg = new StringBuilder();
      vErrorMsg.append("Insufficient disk space. Another ");
      vErrorMsg.append(vMissingDiskSpace);
      vErrorMsg.append(" bytes of free space on ");
      vErrorMsg.append(vDrive);
      vErrorMsg.append(" required.");

      aLogger.error(vErrorMsg.toString());
      throw new DiskSpaceException(vErrorMsg.toString(), vMissingDiskSpace, vDrive);
    }
  }
}
