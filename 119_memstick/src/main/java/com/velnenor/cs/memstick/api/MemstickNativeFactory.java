package com.velnenor.cs.memstick.api;

/**
 * Interface to access native layer component
 */
public interface MemstickNativeFactory {
  
  /**
   * @return the MemStickNative object
   */
  MemstickNative getMemstickNative();
}
