package com.sonyericsson.cs.ma.tess.api.protocols.memstick;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.protocols.Protocol;
import com.velnenor.cs.ma.domain.service.ServiceException;

/**
 * Gives access to a memory stick (removable drive) to flash an image onto it.
 */
public interface MemoryStickProtocol extends Protocol {

    /**
     * Writes the file onto the drive chosen with {@link #setDriveLetter(int)}.
     *
     * @param pFile
     *            the image to write
     * @throws ServiceException
     *             if the file cannot be written
     */
    void sendFile(TessFile pFile) throws ServiceException;

    /**
     * Gets the removable drives that are present now.
     *
     * @return the drives, never empty
     * @throws ServiceException
     *             if no removable drive is present
     */
    String[] getDriveList() throws ServiceException;

    /**
     * Chooses the drive to write to.
     *
     * @param pIndex
     *            the index of the drive in the list that {@link #getDriveList()} gives
     * @throws ServiceException
     *             if there is no drive at the index
     */
    void setDriveLetter(int pIndex) throws ServiceException;
}
