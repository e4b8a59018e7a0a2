/*
 * Writes images to a removable drive and picks which drive to use, without a device protocol
 * service. setDriveLetter lists the removable drives, takes the first character of the chosen
 * entry and records it in DriveStorage against this device. sendFile later looks up the drive
 * DriveStorage holds for the same device and has the MSImageLoader flash the file stream onto it.
 * Each method fetches the loader from MSImageLoaderServiceFactory again.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.protocol;

import com.velnenor.cs.ma.domain.service.ServiceException;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.protocols.memstick.MemoryStickProtocol;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.AbstractTessFile;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.util.StackUtil;
import com.velnenor.cs.memstick.api.DriveStorage;
import com.velnenor.cs.memstick.api.MSImageLoader;
import com.velnenor.cs.memstick.factory.MSImageLoaderServiceFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives access to a connection channel that makes use of the Memory stick protocol.
 */
class MemoryStickProtocolImpl implements MemoryStickProtocol {

    private final USBDevice aServiceableUnit;
    private final ProgressMonitor aProgressMonitor;

    private static final String API_NAME = MemoryStickProtocol.class.getSimpleName();

    /**
     * Constructor.
     *
     */
    MemoryStickProtocolImpl(USBDevice serviceableUnit, ProgressMonitor progressMonitor) {
        // Neither argument is checked for null.
        aServiceableUnit = serviceableUnit;
        aProgressMonitor = progressMonitor;
    }

    @Override
    public void sendFile(TessFile file) throws ServiceException {
        InputStream inputStream = null;
        MSImageLoader msImageLoader = MSImageLoaderServiceFactory.getMSImageLoader();
        AbstractTessFile abstractFile = AbstractTessFile.toAbstractTessFile(file);
        try {
            inputStream = abstractFile.getInputStream(aProgressMonitor);
            msImageLoader.flashMemoryStick(inputStream, file.getFileSize(),
                    DriveStorage.getMemoryStickDrive(aServiceableUnit));
        } catch (IOException e) {
            // Unlike the drive-list failure, this one carries only a message and the cause, with
            // no API name or code.
            throw new ServiceException("Failed to send file to the USB drive.", e);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }

    }

    @Override
    public String[] getDriveList() throws ServiceException {
        MSImageLoader msImageLoader = MSImageLoaderServiceFactory.getMSImageLoader();
        String[] removableDriveList = msImageLoader.getRemovableDriveList();

        // A null or empty list is reported as ServiceException with code 0x0c and result type
        // NO_MEMCARD, so a caller never receives an empty array.
        if (removableDriveList == null || removableDriveList.length == 0) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), 0x0c,
                    ServiceResultType.NO_MEMCARD, "No drive list available.", null);
        }

        return removableDriveList;
    }

    @Override
    public void setDriveLetter(int index) throws ServiceException {
        // The index refers to the fresh list from getDriveList, so an empty list fails there
        // before any indexing. With two drives, an index of 2 or -1 throws "Incorrect drive index"
        // wrapping the ArrayIndexOutOfBoundsException.
        String[] driveList = getDriveList();
        char driveLetter;
        try {
            driveLetter = driveList[index].charAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ServiceException("Incorrect drive index: " + index, e);
        }
        DriveStorage.addMemoryStickDrive(aServiceableUnit, driveLetter);
    }

}
