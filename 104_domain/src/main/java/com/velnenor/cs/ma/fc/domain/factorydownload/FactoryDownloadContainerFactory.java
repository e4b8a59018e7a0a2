package com.velnenor.cs.ma.fc.domain.factorydownload;

import com.velnenor.cs.ma.client.api.factorydownload.FactoryDownloadContainer;

/**
 * Factory to easily create new instances of FactoryDownloadContainer.
 *
 */
public final class FactoryDownloadContainerFactory {

  private FactoryDownloadContainerFactory() {
    // Do nothing
  }

  /**
   * Creates a new instance of {@link FactoryDownloadContainer}.
   *
   * @return A new instance of {@link FactoryDownloadContainer}.
   */
  public static FactoryDownloadContainer createFactoryDownloadContainer() {
    // Each call returns a fresh, empty container; callers never share one instance.
    return new FactoryDownloadContainerImpl();
  }
}
