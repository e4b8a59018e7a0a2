package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;

import java.net.URL;
import java.util.Optional;

/**
 * setClientInfo has to be called before getApplicationUpdater can be used.
 */
public interface UpdateApplicationHandlerService {

  /**
   * To be called on client startup.
   * @param pClientInfo
   * @param pFileDownloaderFactory
   */
  void setClientInfo(ClientInfo pClientInfo, FileDownloaderFactory pFileDownloaderFactory);

  /**
   * Return the object that performs actual work.
   * @return
   * @throws IllegalStateException, null or IllegalStateException if setClientInfo has not been called
   */
  Optional<ApplicationUpdater> getApplicationUpdater() throws IllegalStateException;

  /**
   * To be called by clients.
   * @return
   */
  Optional<URL> getApplicationUpdateUrl();

  /**
   * Do the thing. Downloads the artifact that the URL points to and installs it, prompting
   * for user feedback through the dialog.
   */
  void performUpdate();

  /**
   * @return The interval to be used when periodic update checks are made
   */
  long getPeriodicUpdateInterval();
}
