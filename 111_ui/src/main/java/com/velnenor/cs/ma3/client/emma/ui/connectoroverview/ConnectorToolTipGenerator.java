/*
 * Builds the tool-tip text for one connector socket from its connected device, its service
 * execution and its auto-service configuration. With a device attached, the text is picked by the
 * execution state, and the encoded current service name is filled into the downloading, applying
 * and completed messages. Without a device, the text names the auto-selected service when that is
 * enabled and otherwise reports that nothing is connected. The private constructor leaves the
 * static getToolTipText as the only way in.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.AutoServiceSelectionConfig;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.util.WidgetTextEncoder;

import java.text.MessageFormat;

/**
 * Generates the tool tip texts for connector sockets.
 */
public class ConnectorToolTipGenerator {

    /**
     * Non-public constructor.
     */
    private ConnectorToolTipGenerator() {
    }

    /**
     * Public function for getting the tool tip text for a connector socket.
     *
     * @param pConnectorSocket
     *            The connector socket.
     * @return Tool tip string.
     */
    public static String getToolTipText(final ConnectorSocketModel pConnectorSocket) {
        String vToolTip = null;

        // Whether a device is connected picks the branch; in the device branch the execution is
        // then used without a null check.
        DeviceUnitModel vDevice = pConnectorSocket.getConnectedDevice();

        if (vDevice != null) {
            // The empty default stays when no service is current, so the formatted messages still
            // get an argument and show no name.
            String vServiceName = "";
            DeviceUnitSessionModel vExecution = pConnectorSocket.getServiceExecution();
            final EssService vService = vExecution.getCurrentService();
            if (vService != null) {
                // No service may have been selected yet.
                vServiceName = WidgetTextEncoder.encode(vService.getName());
            }

            // States not listed below reach the default case and leave the tool tip null.
            switch (vExecution.getState()) {
            case IDENTIFYING:
                vToolTip = EmmaUIMessages.ConnectorToolTipGenerator_Identifying;
                break;
            case SELECT_SERVICE:
                vToolTip = EmmaUIMessages.ConnectorToolTipGenerator_SelectService;
                break;
            case DOWNLOAD_SERVICE:
                vToolTip = MessageFormat.format(EmmaUIMessages.ConnectorToolTipGenerator_DownloadingService,
                        vServiceName);
                break;
            case RUNNING:
                vToolTip = MessageFormat.format(EmmaUIMessages.ConnectorToolTipGenerator_ApplyingService,
                        vServiceName);
                break;
            case ATTENTION_NEEDED:
                vToolTip = EmmaUIMessages.ConnectorToolTipGenerator_AttentionNeeded;
                break;
            case COMPLETED_SUCCESSFULLY:
                String vMessage;
                // The intermediate check comes before the activation check, so a socket whose last
                // service was intermediate gets that message even if activation is also needed.
                if (pConnectorSocket.isLastServiceIntermediate()) {
                    vMessage = EmmaUIMessages.ConnectorToolTipGenerator_ServiceCompletedSuccessfullyIntermediate;
                } else if (vExecution.isActivationNeeded()) {
                    vMessage = EmmaUIMessages.ConnectorToolTipGenerator_ServiceCompletedSuccessfullyActivation;
                } else {
                    vMessage = EmmaUIMessages.ConnectorToolTipGenerator_ServiceCompletedSuccessfully;
                }
                // All three completion messages take the same single service-name argument.
                vToolTip = MessageFormat.format(vMessage, vServiceName);
                break;
            case ABORTED:
                vToolTip = EmmaUIMessages.ConnectorToolTipGenerator_ServiceAborted;
                break;
            case FAILED:
                vToolTip = EmmaUIMessages.ConnectorToolTipGenerator_ServiceFailed;
                break;
            default:
                vToolTip = null;
                break;
            }
        } else {
            // In the no-device branch the text comes only from the auto-service configuration,
            // using its configured service name rather than an execution's current service.
            AutoServiceSelectionConfig vAutoServiceConfig = pConnectorSocket.getAutoServiceSelectionConfig();
            if (vAutoServiceConfig.isEnabled()) {
                vToolTip = MessageFormat.format(EmmaUIMessages.ConnectorToolTipGenerator_NoConnectedDeviceAutoService,
                        vAutoServiceConfig.getServiceName());
            } else {
                vToolTip = EmmaUIMessages.ConnectorToolTipGenerator_NoConnectedDevice;
            }
        }

        // Every path sets a message except the default state case, which returns null.
        return vToolTip;
    }

}
