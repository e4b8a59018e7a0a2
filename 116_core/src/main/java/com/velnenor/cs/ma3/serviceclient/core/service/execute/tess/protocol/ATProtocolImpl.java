/*
 * Adapts the device layer's AT protocol service to the ATProtocol interface for one USB device.
 * The constructor reads the device's channel once and looks up the service registered as
 * "PROTOCOL_AT" through the OSGi bundle context. Every later call passes that same stored channel
 * to the service. Each method is a single delegation whose IOException is rethrown as a checked
 * ServiceException with a message naming the step, so callers see one exception type for I/O
 * failures.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.protocol;

import com.velnenor.cs.ma.domain.service.ServiceException;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.sonyericsson.cs.ma.tess.api.protocols.at.ATProtocol;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

class ATProtocolImpl implements ATProtocol {

    /**
     * Captured once at construction, so a channel the device switches to later is not seen by this
     * instance.
     */
    private final GenericChannel aCommunicationChannel;
    private com.velnenor.cs.device.io.generic.protocol.interfaces.ATProtocol aATProtocol;

    /**
     * FrameworkUtil.getBundle returns null when the class was not loaded from an OSGi bundle, so
     * outside the framework construction fails with a NullPointerException before any service
     * lookup.
     */
    ATProtocolImpl(USBDevice aServiceableUnit) {
        aCommunicationChannel = aServiceableUnit.getChannel();
        aATProtocol = null;
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aATProtocol =
                new ProtocolServiceUtility(bundleContext)
                .getProtocolService("PROTOCOL_AT",
                        com.velnenor.cs.device.io.generic.protocol.interfaces.ATProtocol.class);
    }

    @Override
    public void disableEcho() throws ServiceException {
        try {
            aATProtocol.disableEcho(aCommunicationChannel);
        } catch (IOException e) {
            throw new ServiceException("Failed to disable echo.", e);
        }
    }

    @Override
    public String getACPU() throws ServiceException {
        try {
            return aATProtocol.getACPU(aCommunicationChannel);
        } catch (IOException e) {
            throw new ServiceException("Failed to get ACPU information.", e);
        }
    }

    /**
     * Translates the service's AT_PLATFORM into the API's enum of the same names, comparing by
     * identity: CENTRAL maps to CENTRAL and OPEN_09 to OPEN_09. Any other value, including null,
     * raises ServiceRuntimeException. Because that exception is unchecked, the throws clause does
     * not announce it, and only the IOException path becomes ServiceException.
     */
    @Override
    public AT_PLATFORM getATPlatform() throws ServiceException {
        try {
            com.velnenor.cs.device.io.generic.protocol.interfaces.ATProtocol.AT_PLATFORM atPlatform =
                    aATProtocol.getATPlatform(aCommunicationChannel);
            if (atPlatform == com.velnenor.cs.device.io.generic.protocol.interfaces.ATProtocol.AT_PLATFORM.CENTRAL) {
                return AT_PLATFORM.CENTRAL;
            } else if (atPlatform == com.velnenor.cs.device.io.generic.protocol.interfaces.ATProtocol.AT_PLATFORM.OPEN_09) {
                return AT_PLATFORM.OPEN_09;
            }else {
                throw new ServiceRuntimeException("Unknown platform: " + atPlatform);
            }
        } catch (IOException e) {
            throw new ServiceException("Failed to get AT platform information.", e);
        }
    }

    /**
     * The API's CDA ID comes from the service's getCDFId call on the stored channel.
     */
    @Override
    public String getCDAId() throws ServiceException {
        try {
            return aATProtocol.getCDFId(aCommunicationChannel);
        } catch (IOException e) {
            throw new ServiceException("Failed to get CDA ID.", e);
        }
    }

    @Override
    public String getIMEI() throws ServiceException {
        try {
            return aATProtocol.getImei(aCommunicationChannel);
        } catch (IOException e) {
            throw new ServiceException("Failed to get IMEI number.", e);
        }
    }

    @Override
    public String getSoftwareInfo() throws ServiceException {
        try {
            return aATProtocol.getSoftwareInfo(aCommunicationChannel);
        } catch (IOException e) {
            throw new ServiceException("Failed to get software information.", e);
        }
    }

    /**
     * Returns the service's boolean as is; a read failure is reported as ServiceException and
     * never turned into false.
     */
    @Override
    public boolean isActivated() throws ServiceException {
        try {
            return aATProtocol.isActivated(aCommunicationChannel);
        } catch (IOException e) {
            throw new ServiceException("Failed to get activation status.", e);
        }
    }

    @Override
    public void restartDevice() throws ServiceException {
        try {
            aATProtocol.restart(aCommunicationChannel);
        } catch (IOException e) {
            throw new ServiceException("Failed to restart the device.", e);
        }
    }

    @Override
    public void selectTECharSet() throws ServiceException {
        try {
            aATProtocol.selectTEChar(aCommunicationChannel);
        } catch (IOException e) {
            throw new ServiceException("Failed to select TE character set.", e);
        }
    }

    @Override
    public void startupUSB() throws ServiceException {
        try {
            aATProtocol.startupUSB(aCommunicationChannel);
        } catch (IOException e) {
            throw new ServiceException("Failed to startupUSB.", e);
        }
    }

    @Override
    public void setBootFlag() throws ServiceException {
        try {
            aATProtocol.setBootFlag(aCommunicationChannel);
        } catch (IOException e) {
            throw new ServiceException("Failed to set boot flag.", e);
        }
    }

}
