package com.velnenor.cs.ma.client.api.client;

/**
 * Functions that a client may or may not support, see {@link ClientInfo#isSupported(OptionalFunction...)}.
 */
public enum OptionalFunction {

  /** Resetting the startup flags of the device. */
  RESET_STARTUP_FLAGS,

  /** Collecting diagnostics from the device. */
  DIAGNOSTICS_COLLECTION,

  /** Disabling the cell network radio of the device. */
  DISABLE_CELL_NETWORK_RADIO,

  /** Swap. */
  SWAP,

  /** Running as service client. */
  SERVICE_CLIENT
}
