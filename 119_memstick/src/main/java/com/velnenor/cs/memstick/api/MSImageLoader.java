package com.velnenor.cs.memstick.api;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loader that flashes images to a MemoryStick.
 */
public interface MSImageLoader {

  /**
   * Flashes the MemoryStick with the associated image.
   * 
   * @param aImage
   *          the image.
   * @param aImageSize
   *          the image size.
   * @param aDriveLetter
   *          Drive letter of the MemoryStick.
   * @throws IOException
   *           if the image is broken.
   * @throws MemStickException
   *           MemoryStick exception.
   * @throws FATBootStructureException
   *           Problem with FAT Boot structure in image.
   * @throws MemStickChannelOpenException
   *           problem with opening channel..
   * @throws MemStickContentException
   *           Problem with MemoryStick content.
   * @throws MemStickSizeException
   *           Too large image blocked.
   * @throws MemStickScaleException
   *           Flash does not work on different MemoryStick scale.
   * @throws MemStickNotPresentException
   *           MemoryStick is not present.
   */
  void flashMemoryStick(final InputStream aImage, final long aImageSize, final char aDriveLetter)
      throws IOException, MemStickException, FATBootStructureException,
      MemStickChannelOpenException, MemStickContentException, MemStickSizeException,
      MemStickScaleException, MemStickNotPresentException;

  /**
   * List removable drive letters on desktop PC.
   * 
   * @return the list.
   */
  String[] getRemovableDriveList();
}
