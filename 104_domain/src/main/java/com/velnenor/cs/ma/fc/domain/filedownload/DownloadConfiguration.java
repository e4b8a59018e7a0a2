package com.velnenor.cs.ma.fc.domain.filedownload;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.communication.manager.ContentDistCommunicationConfiguration;

/**
 * DownloadConfiguration is ContentDist communication configuration specific to FileCabinet.
 *
 */
public class DownloadConfiguration extends ContentDistCommunicationConfiguration {

  /** Qualifier for download preferences.*/
  private static final String PREFS_QUALIFIER = "download";

  /**
   * Setting defining the number of retries within a segment when doing http downloads.
   *  Default value: 3
   */
  private static final PreferenceKey<Integer> HTTP_DOWNLOAD_RETRIES =
      new PreferenceKey<Integer>(PREFS_QUALIFIER, "http.download.retries", 3,
          PreferenceKey.ScopeType.DEFAULT);

  /**
   * Setting setting the wait time (in milliseconds) between retries when doing http downloads.
   *
   * Default value: 11000
   */
  private static final PreferenceKey<Integer> HTTP_RETRY_WAIT =
      new PreferenceKey<Integer>(PREFS_QUALIFIER, "http.retry.wait", 11000,
          PreferenceKey.ScopeType.DEFAULT);

  /**
   * Setting setting the number of simultaneous connections to the server from a single
   * file during download
   *
   * Default value: 3
   */
  private static final PreferenceKey<Integer> HTTP_CONNECTIONS_FILE =
      new PreferenceKey<Integer>(PREFS_QUALIFIER, "http.connections.file", 3,
          PreferenceKey.ScopeType.DEFAULT);

  /**
   * @return The preference setting defining the numbers of retries within a segment
   * when doing http downloads.
   */
  public static int getHttpDownloadRetries() {
    // Read from the preference store on every call, so a changed setting applies to the next
    // downloader created.
    return PreferenceStorageProvider.getStorageService().getIntegerValue(HTTP_DOWNLOAD_RETRIES);
  }

  /**
   * @return The preference setting the wait time (in milliseconds) between retries
   * when doing http downloads.
   */
  public static int getHttpRetryWait() {
    return PreferenceStorageProvider.getStorageService().getIntegerValue(HTTP_RETRY_WAIT);
  }

  /**
   * @return The preference setting defining the numbers of simultaneous connections
   * to the server from a single file
   */
  public static int getHttpConnectionsPerFile() {
    // Read per call; callers fetch it again for each downloader they build.
    return PreferenceStorageProvider.getStorageService().getIntegerValue(HTTP_CONNECTIONS_FILE);
  }
}
