/*
 * Implements FxToolChannel by passing each device operation to an FxToolSession, except memory
 * queries, which are answered from a MemoryConfig. internalOpen looks up FxToolService through the
 * OSGi bundle context and starts a session keyed by the device's unique id. It then builds the
 * MemoryConfig, which calls back into this channel to read identifiers, loader info and partition
 * data. Until internalOpen has run the session field is null, so the delegating methods need the
 * channel opened first; internalClose ends the session.
 */
package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.client.api.FxToolService;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannelImpl;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Implements the FxToolChannel.
 */
public class FxToolChannelImpl extends GenericChannelImpl implements FxToolChannel {

    /**
     * Assigned in internalOpen; the delegating methods call through it.
     */
    private FxToolSession aFxToolSession;
    /**
     * Built in internalOpen right after the session; it holds the memory type and partition data
     * read at open time.
     */
    private MemoryConfig aMemoryConfig;

    /**
     * Constructor
     *
     * @param deviceNode with info about an OS device
     */
    public FxToolChannelImpl(final DeviceNode deviceNode) {
        super(deviceNode);
        // Marks the channel valid at construction, before any session exists.
        setValid(true);
    }

    @Override
    public Optional<String> getSystemIdentifierValue(FxToolSession.SystemIdentifier systemIdentifier,
            boolean canBeCached) throws IOException {
        return aFxToolSession.getSystemIdentifierValue(systemIdentifier, canBeCached);
    }

    @Override
    public Optional<String> getBootIdentifierValue(FxToolSession.BootIdentifier identifier) throws IOException {
        return aFxToolSession.getBootIdentifierValue(identifier);
    }

    public int getChannelIndex() {
        return aFxToolSession.getHandle();
    }

    protected void internalOpen() throws IOException {
        Bundle bundle = FrameworkUtil.getBundle(this.getClass());
        BundleContext context = bundle.getBundleContext();
        OSGiServiceLookUpUtil osGiServiceLookUpUtil = new OSGiServiceLookUpUtil(context);

        FxToolService fxToolService = osGiServiceLookUpUtil.getService(FxToolService.class);

        // The session must be assigned before the next line, because the MemoryConfig constructor
        // reads the device through this channel's session-backed methods. Reversing the two lines
        // would dereference a null session.
        aFxToolSession = fxToolService.startSession(aDeviceNode.getUniqueDeviceId().getUniqueDeviceId());
        aMemoryConfig = new MemoryConfig(this);
    }

    protected boolean internalClose() throws IOException {
        // Only the session is closed; both fields keep their references, and true is returned once
        // close returns.
        aFxToolSession.close();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openTa(int teId) throws IOException {
        // Only the first byte of the four-byte result from ByteUtils.intToBytes is passed, so the
        // session receives teId as a single byte.
        aFxToolSession.openTAPartition(ByteUtils.intToBytes(teId, 4, true)[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeTa() throws IOException {
        aFxToolSession.closeTAPartition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TAUnit readTaUnit(int unitId) throws IOException {
        return aFxToolSession.readTAUnit(unitId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTaUnit(TAUnit taUnit) throws IOException {
        aFxToolSession.writeTAUnit(taUnit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getLoaderInfo(String type) throws IOException {
        return aFxToolSession.getLoaderInfo(type);
    }

    /**
     * Returns this channel cast to the requested channel type.
     */
    public <T> T getSubChannel(Class<T> channelType) {
        // Throws ClassCastException if this channel is not an instance of channelType.
        return channelType.cast(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSystemInfo(boolean canBeCached) throws IOException {
        return aFxToolSession.getSystemInfo(canBeCached);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBootInfo() throws IOException {
        return aFxToolSession.getBootInfo();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void synch(long ticks) throws IOException {
        aFxToolSession.synch(ticks);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdown(int behaviour) throws IOException {
        // The shutdown mode is narrowed to one byte in the same way as the TA partition id.
        aFxToolSession.shutdown(ByteUtils.intToBytes(behaviour, 4, true)[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openStream(String path) throws IOException {
        aFxToolSession.openStream(path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeStream(InputStream inStream) throws IOException {
        aFxToolSession.writeStream(inStream);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeStream() throws IOException {
        aFxToolSession.closeStream();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] dumpFlashToBuffer(String filePath, int size) throws IOException {
        return aFxToolSession.dumpFlashToBuffer(filePath, size);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<String> getLoaderLogs() {
        return aFxToolSession.getLoaderLogs();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writePlatformConfig(String pathToWrite) throws IOException {
        aFxToolSession.writePlatformConfig(pathToWrite);
    }

    @Override
    public List<String> getPartitionInfoData(byte lun) throws IOException {
        // Queries the session directly for one LUN, unlike the no-argument overload, which returns
        // the list MemoryConfig gathered at open.
        return aFxToolSession.getPartitionInfoData(lun);
    }

    /**
     * Gets the battery level of the device.
     *
     * @param canBeCached whether a cached value may be used
     * @return the battery level, or null if not available
     * @throws IOException when failing getting the value
     */
    public String getBatteryLevel(boolean canBeCached) throws IOException {
        // Turns the Optional from the BATTERY identifier into a nullable String for callers.
        Optional<String> batteryLevel = getSystemIdentifierValue(FxToolSession.SystemIdentifier.BATTERY, canBeCached);
        if (batteryLevel.isPresent()) {
            return batteryLevel.get();
        }
        return null;
    }

    @Override
    public String getMemoryDeviceInfo() throws IOException {
        // Answered from data read when the channel was opened, not by a new device query.
        return aMemoryConfig.getMemoryDeviceInfo();
    }

    @Override
    public List<String> getPartitionInfoData() throws IOException {
        return aMemoryConfig.getPartitionInfoData();
    }

    @Override
    public String getLunSize(String logicalUnitNumber) throws IOException {
        // Delegates to MemoryConfig, which returns null when no UFS descriptor has a matching unit
        // index.
        return aMemoryConfig.getLunSize(logicalUnitNumber);
    }

    @Override
    public byte [] initAuthResponse(FxToolSession.AuthProtocol protocol, FxToolSession.AuthLevel level)
            throws IOException {
        // Returns the bytes from the session's initAuthentication unchanged; challengeAuthResponse
        // sends its reply through challengeResponse.
        return aFxToolSession.initAuthentication(protocol, level);
    }

    @Override
    public void challengeAuthResponse(byte [] response) throws IOException {
        aFxToolSession.challengeResponse(response);
    }
}
