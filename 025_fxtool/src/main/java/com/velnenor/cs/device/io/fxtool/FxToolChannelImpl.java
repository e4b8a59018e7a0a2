/*
 * Adapts an FxToolSession to the FxToolChannel interface so device commands pass through the
 * generic channel framework. internalOpen looks up the FxToolService from this bundle and starts a
 * session for the device node's unique id. internalClose ends that session. Every other method
 * except getSubChannel forwards to the session field. Those methods therefore need internalOpen to
 * have run; before that the field is null and a call throws NullPointerException. Integer
 * arguments for the TA partition and the shutdown behaviour are cut down to one byte before they
 * reach the session.
 */
package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.FxToolService;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannelImpl;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * Device channel which gives direct access to device commands.
 */
public class FxToolChannelImpl extends GenericChannelImpl implements FxToolChannel {

    /**
     * Null until internalOpen runs; each later open replaces it with a new session.
     */
    private FxToolSession aFxToolSession;

    public FxToolChannelImpl(DeviceNode pDeviceNode) {
        super(pDeviceNode);
        // The channel is marked valid at construction, before any session exists.
        setValid(true);
    }

    @Override
    public Optional<String> getSystemIdentifierValue(FxToolSession.SystemIdentifier pSystemIdentifier,
                                                     boolean pRefresh) throws IOException {
        return aFxToolSession.getSystemIdentifierValue(pSystemIdentifier, pRefresh);
    }

    @Override
    public Optional<String> getBootIdentifierValue(FxToolSession.BootIdentifier pBootIdentifier) throws IOException {
        return aFxToolSession.getBootIdentifierValue(pBootIdentifier);
    }

    public int getChannelIndex() {
        // The channel index is the session's handle, so it changes when a new session is opened.
        return aFxToolSession.getHandle();
    }

    protected void internalOpen() throws IOException {
        FxToolService vFxToolService
                = LookupServices.getServiceFromBundle(this.getClass(), FxToolService.class);
        // The session is keyed by the string form of the device node's unique id.
        aFxToolSession = vFxToolService.startSession(aDeviceNode.getUniqueDeviceId().getUniqueDeviceId());
    }

    protected boolean internalClose() throws IOException {

        // If close throws, the exception propagates and true is not returned; otherwise the result
        // is always true.
        aFxToolSession.close();
        return true;
    }

    @Override
    public void openTa(int pPartition) throws IOException {
        // Only the first of the four bytes from ByteUtils.intToBytes reaches the session, so the
        // partition number is reduced to a single byte.
        aFxToolSession.openTAPartition(ByteUtils.intToBytes(pPartition, 4, true)[0]);
    }

    @Override
    public void closeTa() throws IOException {
        aFxToolSession.closeTAPartition();
    }

    @Override
    public TAUnit readTaUnit(int pTaUnitId) throws IOException {
        return aFxToolSession.readTAUnit(pTaUnitId);
    }

    @Override
    public void writeTaUnit(TAUnit pTaUnit) throws IOException {
        aFxToolSession.writeTAUnit(pTaUnit);
    }

    @Override
    public void readAllTA(Path pPath) throws IOException {
        aFxToolSession.readAllTA(pPath);
    }

    @Override
    public byte[] getLoaderInfo(String pCommand) throws IOException {
        return aFxToolSession.getLoaderInfo(pCommand);
    }

    @Override
    public <T> T getSubChannel(Class<T> pClass) {
        // returns this channel cast to the requested type; the type is not checked
        return pClass.cast(this);
    }

    @Override
    public String getSystemInfo(boolean pRefresh) throws IOException {
        return aFxToolSession.getSystemInfo(pRefresh);
    }

    @Override
    public String getBootInfo() throws IOException {
        return aFxToolSession.getBootInfo();
    }

    @Override
    public void synch(long pTimeoutMillis) throws IOException {
        aFxToolSession.synch(pTimeoutMillis);
    }

    @Override
    public void shutdown(int pBehaviour) throws IOException {
        // The behaviour is cut to one byte in the same way as the partition number in openTa.
        aFxToolSession.shutdown(ByteUtils.intToBytes(pBehaviour, 4, true)[0]);
    }

    @Override
    public void openStream(String pPartitionName) throws IOException {
        aFxToolSession.openStream(pPartitionName);
    }

    @Override
    public void writeStream(InputStream pInputStream) throws IOException {
        aFxToolSession.writeStream(pInputStream);
    }

    @Override
    public void closeStream() throws IOException {
        aFxToolSession.closeStream();
    }

    @Override
    public byte[] dumpFlashToBuffer(String pPartitionName, int pDumpSize) throws IOException {
        return aFxToolSession.dumpFlashToBuffer(pPartitionName, pDumpSize);
    }

    @Override
    public Optional<String> getLoaderLogs() {
        // Unlike most methods here, this one declares no IOException.
        return aFxToolSession.getLoaderLogs();
    }

    @Override
    public void writePlatformConfig(String pSimLockLoaderName) throws IOException {
        aFxToolSession.writePlatformConfig(pSimLockLoaderName);
    }

    @Override
    public List<String> getPartitionInfoData(byte pMID) throws IOException {
        return aFxToolSession.getPartitionInfoData(pMID);
    }

    @Override
    public String getBatteryLevel(boolean pRefresh) throws IOException {
        // Reads the BATTERY system identifier; pRefresh is passed through unchanged to the
        // session.
        Optional<String> vBatteryLevel = getSystemIdentifierValue(FxToolSession.SystemIdentifier.BATTERY, pRefresh);
        if(vBatteryLevel.isPresent()) {
            return vBatteryLevel.get();
        }
        // An absent value becomes null, not an empty Optional, so callers must check for null.
        return null;
    }

    @Override
    public byte[] initAuthResponse(FxToolSession.AuthProtocol pAuthProtocol, FxToolSession.AuthLevel pAuthenticationLevel)
            throws IOException {
        // The channel's response-named methods map onto the session's initAuthentication and
        // challengeResponse calls.
        return aFxToolSession.initAuthentication(pAuthProtocol,pAuthenticationLevel);
    }

    @Override
    public void challengeAuthResponse(byte[] pChallengeResponse) throws IOException {
        aFxToolSession.challengeResponse(pChallengeResponse);
    }
}
