package com.velnenor.cs.memstick.api;

import java.io.IOException;

/**
 * Memstick native interface.
 */
public interface MemstickNative {

  /**
   * Gets the currently inserted removable disks.
   * 
   * @return the disk array.
   */
  String[] getInsertedRemovebleDiskList();

  /**
   * Open the persistent storage.
   * 
   * @param aDiskId
   *          the id of disk to be opened
   * @throws IOException
   *           when disk can't be opened
   */
  void open(String aDiskId) throws IOException;

  /**
   * Sending data to disk.
   * 
   * @param aDiskId
   *          the disk to which data should be written.
   * @param aSendbuffer
   *          the buffer to send.
   * @param aNbrOfByteToToWrite
   *          the number of bytes to write.
   * @return <code>true</code> when all data write.
   */
  boolean sendData(String aDiskId, byte[] aSendbuffer, long aNbrOfByteToToWrite);

  /**
   * Reads raw bytes from a drive.
   * 
   * @param aMakeDriveName
   *          the name of the drive from which need to be read.
   * @param aOffsetInfileToReadFrom
   *          offset from the requested blocks.
   * @param aNbrToReadRawBytes
   *          requested blocks.
   * @return the bytes read.
   * @throws IOException
   *           when reading fails.
   */
  byte[] readBuffer(String aMakeDriveName, int aOffsetInfileToReadFrom, int aNbrToReadRawBytes)
      throws IOException;

  /**
   * Close the disk reference with the provided id.
   * 
   * @param aDiskId
   *          the id of the disk.
   * @return <code>true</code> when disk deleted.
   */
  boolean close(String aDiskId);

}
