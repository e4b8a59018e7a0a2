package com.velnenor.cs.memstick.api;

import java.util.HashMap;

/**
 * Stores the drive letter assigned to a Memory Stick, keyed by an arbitrary
 * object.
 */
public class DriveStorage {
  /**
   * Keys are compared by equals and hashCode, so the record type decides which records share a
   * letter.
   */
  private static HashMap<Object, Character> aDrives = new HashMap<Object, Character>();

  private DriveStorage() {
  }

  /**
   * A later call with an equal key replaces the letter stored before.
   */
  public synchronized static void addMemoryStickDrive(Object aDSRecord, char aDriveLetter) {
    aDrives.put(aDSRecord, Character.valueOf(aDriveLetter));
  }

  /**
   * Throws NullPointerException when no letter was stored for the key, because the null from the
   * map is unboxed.
   */
  public synchronized static char getMemoryStickDrive(Object aDSRecord) {
    return aDrives.get(aDSRecord).charValue();
  }

}
