/*
 * Answers version and identity queries for a device by delegating each getter to the device
 * layer's S1Protocol. Every getter passes the device's current channel, fetched through
 * getActiveChannel at call time, and returns the protocol's result unchanged. Any IOException
 * becomes a ServiceException built from API_NAME, StackUtil.getMethodName() and code -306, the
 * same code for all getters. Several getters call a protocol method under a different name; for
 * example, getIMEI calls getDeviceId.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.protocol;

import com.velnenor.cs.ma.domain.service.ServiceException;
import com.sonyericsson.cs.ma.tess.api.protocols.VersionResponse;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.util.StackUtil;

import java.io.IOException;

/**
 * Provides access to software versions of the mobile phone and access to some
 * features of the phone.
 */
@SuppressWarnings("javadoc")
class S1VersionResponse implements VersionResponse {

    /**
     * Both fields are supplied by the creator and not checked for null; unlike the AT and DFU
     * adapters, this class does not look up its protocol through OSGi.
     */
    private final USBDevice aServiceableUnit;
    private final S1Protocol aS1Protocol;

    /**
     * Simple name of the API VersionResponse interface, used as the first argument of every
     * ServiceException here.
     */
    private static final String API_NAME = VersionResponse.class.getSimpleName();


    /**
     * Package-private, so only code in this package can create an instance, and it must already
     * hold an S1Protocol.
     */
    S1VersionResponse(USBDevice serviceableUnit, S1Protocol s1Protocol) {
        aServiceableUnit = serviceableUnit;
        aS1Protocol = s1Protocol;
    }

    /**
     * Returns the byte array from getFreshVersionResponseBytes as is. Each string getter below
     * makes its own separate protocol call rather than reading fields out of these bytes.
     */
    @Override
    public byte[] getVersionResponseAsBytes() throws ServiceException {
        try {
            return aS1Protocol.getFreshVersionResponseBytes(getActiveChannel());
        } catch (IOException e) {
            // Since -306 is shared by every getter in this class, the method-name argument and the
            // wrapped cause are what tell one failing query from another.
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    /**
     * Maps to getSWRootCertName. The other root getters likewise call a root-certificate-name
     * method, except getHardwareConfigurationRoot, which calls getHWConfRootCert.
     */
    @Override
    public String getSoftwareRoot() throws ServiceException {
        try {
            return aS1Protocol.getSWRootCertName(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    /**
     * Software, loader, EROM and customization AIDs each come from their own protocol call; none
     * is derived from another getter's result.
     */
    @Override
    public String getSoftwareAID() throws ServiceException {
        try {
            return aS1Protocol.getSoftwareAid(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getSINVersion() throws ServiceException {
        try {
            return aS1Protocol.getSinVersion(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getSIMLockRoot() throws ServiceException {
        try {
            return aS1Protocol.getSIMlockRootCertName(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getProtocolVersion() throws ServiceException {
        try {
            return aS1Protocol.getProtocolVersion(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getLoaderVersion() throws ServiceException {
        try {
            return aS1Protocol.getLoaderVersion(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getLoaderRoot() throws ServiceException {
        try {
            return aS1Protocol.getLoaderRootCertName(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getLoaderAID() throws ServiceException {
        try {
            return aS1Protocol.getLoaderAid(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    /**
     * The API's IMEI comes from the protocol's getDeviceId.
     */
    @Override
    public String getIMEI() throws ServiceException {
        try {
            return aS1Protocol.getDeviceId(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    /**
     * Maps to getPublicKeyHash.
     */
    @Override
    public String getHashPublicKey() throws ServiceException {
        try {
            return aS1Protocol.getPublicKeyHash(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getHardwareConfigurationRoot() throws ServiceException {
        try {
            return aS1Protocol.getHWConfRootCert(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    /**
     * The EROM getters use mixed casing on the protocol side: getEromVersion and getEromAid, but
     * getEROMRootCertName.
     */
    @Override
    public String getEROMVersion() throws ServiceException {
        try {
            return aS1Protocol.getEromVersion(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getEROMRoot() throws ServiceException {
        try {
            return aS1Protocol.getEROMRootCertName(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getEROMAID() throws ServiceException {
        try {
            return aS1Protocol.getEromAid(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getCustomizationRoot() throws ServiceException {
        try {
            return aS1Protocol.getCUSTRootCertName(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    /**
     * Customization values come from getCUSTRootCertName for the root and from getCustomizationAid
     * for the AID.
     */
    @Override
    public String getCustomizationAID() throws ServiceException {
        try {
            return aS1Protocol.getCustomizationAid(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getProductId() throws ServiceException {
        try {
            return aS1Protocol.getProductId(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    /**
     * The status comes back as the protocol's string; no parsing or interpretation happens here.
     */
    @Override
    public String getRootingStatus() throws ServiceException {
        try {
            return aS1Protocol.getRootingStatus(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getMemoryDeviceInfo() throws ServiceException {
        try {
            return aS1Protocol.getMemoryDeviceInfo(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getHardwareRevisionNumber() throws ServiceException {
        try {
            return aS1Protocol.getHardwareRevisionNumber(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getHWConfInfo() throws ServiceException {
        try {
            return aS1Protocol.getHWConfInfo(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    /**
     * Calls the protocol method of the same name; the returned string passes through untouched, as
     * with getOTPData1.
     */
    @Override
    public String getIDCode1() throws ServiceException {
        try {
            return aS1Protocol.getIDCode1(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    @Override
    public String getOTPData1() throws ServiceException {
        try {
            return aS1Protocol.getOTPData1(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -306, e);
        }
    }

    /**
     * Reads the channel again on every call, so if the device replaces its channel between calls,
     * later getters use the new one.
     */
    private GenericChannel getActiveChannel() {
        return aServiceableUnit.getChannel();
    }
}
