package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Set;

/**
 * Downloads are checked against the manifest's size and SHA-256 value, and paths outside the base
 * folder are refused unless listed as extra accepted paths.
 */
public interface ManifestService {

  /**
   * Downloads a file and checks signature and size specified in manifest.
   * @param pFileDownloaderFactory The downloader factory to use.
   * @param pManifestFileName File name of file in manifest.
   * @param pSourceUrl Url where to find the file.
   * @param pSourceSize Size in bytes of the file.
   * @param pTargetFile Where to save the file in local file system, this path must be inside the next parameter.
   * @param pTargetBaseFolderPath Where to buffer the files, if something goes wrong then everything inside will be deleted.
   * @param pSha256Signature Signature according to SHA256 that manifest says this file has.
   * @param pExtraAcceptedPaths If a path has absolute path outside the scope of pTargetBaseFolderPath, it must be mentioned here to avoid security exception.
   * @param pProgressMonitor To update progress bars and check if user hits cancel.
   * @throws IOException
   */
  void downloadFile(FileDownloaderFactory pFileDownloaderFactory,
                    String pManifestFileName,
                    URL pSourceUrl,
                    long pSourceSize,
                    File pTargetFile,
                    String pTargetBaseFolderPath,
                    String pSha256Signature,
                    Set<Path> pExtraAcceptedPaths,
                    ProgressMonitor pProgressMonitor) throws IOException;

  /**
   * Downloads the manifest file.
   * @param pSourceUrl Url to find the file.
   * @param pTargetFolderPath Where to save it, "www/" will be appended to path automatically.
   * @param pSourceSize Size of the file in bytes we expect.
   * @return How many bytes that was downloaded.
   * @throws IOException If something goes wrong.
   */
  long downloadManifestFile(URL pSourceUrl, Path pTargetFolderPath, long pSourceSize) throws IOException;

  /**
   * Verifies a manifest file.
   * @param pManifestFile File to verify.
   * @param pVersion String about the version.
   * @param pPublicKeyPaths A lists of paths to public keys.
   * @throws IOException
   * @throws InvalidSignatureException
   */
  void verifyManifest(File pManifestFile,
                      String pVersion,
                      Set<Path> pPublicKeyPaths) throws IOException, InvalidSignatureException;
}
