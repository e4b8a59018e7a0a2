package com.velnenor.cs.ma.fc.core.equipment.connector;

/**
 * Interface implemented by connectors which can be restarted.
 *
 */
public interface RestartableConnector {

  /**
   * Restarts this connector; only connectors implementing this interface can be restarted.
   */
  void restart();

}
