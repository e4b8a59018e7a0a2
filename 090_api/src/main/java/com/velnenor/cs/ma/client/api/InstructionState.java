package com.velnenor.cs.ma.client.api;

/**
 * The state of the update procedure that an instruction belongs to. The names match, ignoring
 * case, the state values of the instructions in the UI resources configuration.
 */
public enum InstructionState {

  /** Instructions for connecting the device. */
  CONNECT
}
