package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.ApplicationFile;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.UpdateFileAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

/**
 * Works out file actions by comparing the current and new installation directories, checks the
 * manifest signature, and gives download totals.
 */
public interface UpdateApplicationProtocolService {

  /**
   * Calculates file differences between two directories.
   * @param pCurrentDirectory Directory for current installation.
   * @param pNewDirectory Directory for new installation.
   * @return List of actions that is recommended by the algorithm.
   */
  List<UpdateFileAction> calculateUpdateActions(File pCurrentDirectory,
                                                   File pNewDirectory,
                                                   ManifestService pManifestInterpreter) throws IOException;

  /**
   * Make sure that the manifest file is securely signed.
   * @throws IOException
   * @throws InvalidSignatureException
   */
  void verifyManifest(File pManifestFile,
                      Set<Path> pPublicKeyPaths,
                      ManifestService pManifestInterpreter) throws IOException, InvalidSignatureException;

  /**
   * Parse a UA manifest file
   * @param pManifestZipPath
   * @return
   * @throws IOException
   * @throws FileNotFoundException
   */
  String getVersionFromManifest(Path pManifestZipPath) throws FileNotFoundException, IOException;

  /**
   * @return Total amount of bytes we expect to download.
   */
  long getDownloadSize(List<UpdateFileAction> pUpdateFileActionList);

  /**
   * Returns a count of the actions in the list that download a file.
   */
  long getDownloadFiles(List<UpdateFileAction> pList);

  /**
   * Returns a count of the actions in the list that delete a file.
   */
  long getDeletedFiles(List<UpdateFileAction> pList);

  /**
   * Retrieves the file name part of a URL
   * @param pUrl the URL to find the filename in;
   * @return The name of the file specified in the URL.
   */
  String getFilename(String pUrl) throws UnsupportedEncodingException;

  /**
   * Returns the path of the given application file.
   */
  String getFilepath(ApplicationFile pApplicationFile);

  /**
   * Creates a resolved URL from a base and a relative filename part
   * @param pUaServerUrl
   * @param pFileName
   * @return URL
   */
  URL getFullUrl(String pUaServerUrl, String pFileName) throws MalformedURLException;

}
