/*
 * Exposes DFU device queries and file transfer for one USB device by delegating to the
 * "PROTOCOL_DFU" service found through the OSGi bundle context. Unlike the AT adapter, it reads
 * the device's channel on every call and casts it to DFUChannel, so the device must hold a DFU
 * channel when a method runs or the cast throws ClassCastException. I/O failures become
 * ServiceException built from API_NAME, StackUtil.getMethodName() and a numeric code: -400 for the
 * four queries and -401 for sendFile.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.protocol;

import com.velnenor.cs.ma.domain.service.ServiceException;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.protocols.dfu.DFUProtocol;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.AbstractTessFile;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.util.StackUtil;
import com.velnenor.cs.usbflashnative.api.DFUChannel;

import java.io.IOException;
import java.io.InputStream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

class DFUProtocolImpl implements DFUProtocol {

    private final USBDevice aServiceableUnit;
    private final ProgressMonitor aProgressMonitor;
    private com.velnenor.cs.device.io.dfu.DFUProtocol aDFUProtocol;

    /**
     * Simple name of the device-layer DFUProtocol class, not of the API interface this class
     * implements; it labels every ServiceException thrown here.
     */
    private static final String API_NAME = com.velnenor.cs.device.io.dfu.DFUProtocol.class.getSimpleName();

    /**
     * Constructor.
     */
    DFUProtocolImpl(USBDevice serviceableUnit, ProgressMonitor progressMonitor) {
        // Both arguments are checked up front because every method later uses the device, and
        // sendFile hands the monitor to the file stream.
        if (serviceableUnit == null || progressMonitor == null) {
            throw new IllegalArgumentException("Device and ProgressMonitor objects are required.");
        }

        aServiceableUnit = serviceableUnit;
        aProgressMonitor = progressMonitor;

        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aDFUProtocol = new ProtocolServiceUtility(bundleContext)
                .getProtocolService("PROTOCOL_DFU", com.velnenor.cs.device.io.dfu.DFUProtocol.class);
    }

    @Override
    public String getModel() throws ServiceException {
        try {
            return aDFUProtocol.getModel((DFUChannel) aServiceableUnit.getChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -400, e);
        }
    }

    @Override
    public String getSerialNumber() throws ServiceException {
        try {
            return aDFUProtocol.getSerialNumber((DFUChannel) aServiceableUnit.getChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -400 , e);
        }
    }

    @Override
    public String getSoftwareId() throws ServiceException {
        try {
            return aDFUProtocol.getSoftwareId((DFUChannel) aServiceableUnit.getChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -400, e);
        }
    }

    @Override
    public String getSoftwareVersion() throws ServiceException {
        try {
            return aDFUProtocol.getSoftwareVersion((DFUChannel) aServiceableUnit.getChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -400, e);
        }
    }

    /**
     * Converts the API file to AbstractTessFile so it can open a stream that reports to the
     * progress monitor. It then sends that stream with the length from file.getFileSize(). Unlike
     * the queries, the error adds a message naming the file. The finally block closes the stream
     * whether sending succeeded or threw.
     */
    @Override
    public void sendFile(TessFile file) throws ServiceException {
        InputStream inputStream = null;
        AbstractTessFile abstractFile = AbstractTessFile.toAbstractTessFile(file);
        try {
            inputStream = abstractFile.getInputStream(aProgressMonitor);
            aDFUProtocol.sendFile((DFUChannel) aServiceableUnit.getChannel(), inputStream, file.getFileSize());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -401,
                    "Failed to send the file " + file, e);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

}
