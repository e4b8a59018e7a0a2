/*
 * Caches one version response per channel, so the device is asked for its version only once per
 * channel. The first lookup sends a version request and reads back a response with command code 1.
 * It then copies the protocol version and maximum packet size tags into the per-channel properties
 * kept by S1ProtocolVersionHelper. Removing a channel drops its cached response, so the next
 * lookup sends a new request; getFreshVersionResponse relies on this.
 */
package com.velnenor.cs.device.io.s1.protocol.utils;

import com.velnenor.cs.device.io.s1.protocol.communication.requests.VersionRequest;
import com.velnenor.cs.device.io.s1.protocol.communication.responses.VersionResponse;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelRemovalListener;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Version Response helper singleton class for saving/buffer VersionResponse's.
 *
 */
class S1VersionResponseHelper extends ChannelRemovalListener {

    private static S1VersionResponseHelper aInstance = null;

    private S1CommunicationHelper aHelper;
    private int aTimeout;

    private Map<GenericChannel, VersionResponse> aS1VersionResponseMap;

    private S1VersionResponseHelper(S1CommunicationHelper pCommunicationHelper, int pTimeout) {
        aS1VersionResponseMap = new HashMap<GenericChannel, VersionResponse>();
        aHelper = pCommunicationHelper;
        aTimeout = pTimeout;
    }

    /**
     * The first call creates the shared instance; the helper and timeout passed on any later call
     * are not used, so all lookups keep the values from that first call.
     */
    static S1VersionResponseHelper getInstance(S1CommunicationHelper pCommunicationHelper, int pTimeout) {
        if (aInstance == null) {
            aInstance = new S1VersionResponseHelper(pCommunicationHelper, pTimeout);
        }
        return aInstance;
    }

    /**
     * If sending or receiving throws, nothing is stored and the next call tries again.
     */
    protected VersionResponse getVersionResponse(GenericChannel pChannel) throws IOException {
        if (!aS1VersionResponseMap.containsKey(pChannel)) {
            aHelper.sendRequest(pChannel, new VersionRequest(), aTimeout);
            VersionResponse vResponse =
                    (VersionResponse) aHelper.receiveResponse(pChannel, 1, aTimeout);
            updateProtocolConfiguration(pChannel, vResponse);
            aS1VersionResponseMap.put(pChannel, vResponse);
        }

        return aS1VersionResponseMap.get(pChannel);
    }

    public void channelRemovedEvent(GenericChannel pChannel) {
        aS1VersionResponseMap.remove(pChannel);
    }

    /**
     * Each tag is applied only when present and non-empty; otherwise the channel keeps its current
     * setting.
     */
    private void updateProtocolConfiguration(GenericChannel pChannel, VersionResponse pResponse) {
        // Update the protocol version
        Properties vProperties = pResponse.getTags();
        String vProtVersion = vProperties.getProperty("PROT_VER");
        if (vProtVersion != null && vProtVersion.length() > 0) {
            S1ProtocolVersionHelper
                    .getInstance()
                    .getConnectionProtocolProperties(pChannel)
                    .setS1ProtocolVersion(vProtVersion);
        }

        // Update the max package size
        String vMaxRequestPacketSize = vProperties.getProperty("MAX_PKT_SZ");
        if (vMaxRequestPacketSize != null && vMaxRequestPacketSize.length() > 0) {
            // MAX_PKT_SZ is hex text, decoded to bytes before conversion to an int.
            S1ProtocolVersionHelper
                    .getInstance()
                    .getConnectionProtocolProperties(pChannel)
                    .setMaxRequestPayloadSize(ByteUtils.bytesToInt(ByteUtils.decodeHex(vMaxRequestPacketSize), false));
        }

    }
}
