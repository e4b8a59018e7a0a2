/*
 * Builds an information prompt that reports how a service run on a connector socket ended. The
 * constructor reads state, texts and highlight styles from the session model once, and the getters
 * return those captured values. The prompt style is derived from the end state through the static
 * getStyle. A chosen answer detaches the session from the socket and notifies model listeners, and
 * a restart answer also restarts the socket's connector.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.prompt;

import com.velnenor.cs.ma.fc.core.equipment.connector.RestartableConnector;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.InformationPrompt;

import java.util.Optional;

import org.eclipse.swt.custom.StyleRange;

/**
 * Prompt showing execution finished status.
 * 
 */
public class FinishedPrompt extends InformationPrompt {

    static final String CLOSE = EmmaUIMessages.ServiceFinishedPrompt_Close;

    static final String RESTART = EmmaUIMessages.ServiceFinishedPrompt_Restart;

    private final ConnectorSocketModel aConnectorSocket;

    private final DeviceUnitSessionModel.ServiceState aState;

    private final String[] aChoices;

    private final Optional<StyleRange> aIntermediateInfoStyleRange;

    private final int aIntermediateInfoStyleColor;

    private final Optional<StyleRange> aActivationInfoStyleRange;

    private final int aActivationInfoStyleColor;

    private final boolean aIsIntermediate;

    private final boolean aIsActivationNeeded;

    /**
     * Creates a {@link FinishedPrompt}.
     */
    public FinishedPrompt( ConnectorSocketModel pConnSocket,
                           DeviceUnitSessionModel pSessionModel ) {
        // The style must be computed by a static helper from the arguments, because the superclass
        // call runs before any field of this prompt is set.
        super( "", //$NON-NLS-1$
                getStyle( pSessionModel.isActivationNeeded(), pSessionModel.getState(), pConnSocket ),
                pSessionModel.getMainInfoText(),
                pSessionModel.getSecondInfoText() );

        // These values are read only here, so later changes to the session model do not alter this
        // prompt.
        aState = pSessionModel.getState();
        aConnectorSocket = pConnSocket;
        // Only the close choice is offered, so setSelection reaches the restart branch only when a
        // caller passes RESTART directly.
        aChoices = new String[]{ CLOSE };
        aIntermediateInfoStyleRange = pSessionModel.getIntermediateInfoStyle();
        aIntermediateInfoStyleColor = pSessionModel.getIntermediateInfoStyleColor();
        aActivationInfoStyleRange = pSessionModel.getActivationInfoStyle();
        aActivationInfoStyleColor = pSessionModel.getActivationInfoStyleColor();
        aIsIntermediate = pSessionModel.isIntermediate();
        aIsActivationNeeded = pSessionModel.isActivationNeeded();
    }

    ConnectorSocketModel getConnector() {
        return aConnectorSocket;
    }

    DeviceUnitSessionModel.ServiceState getServiceState() {
        return aState;
    }

    public boolean isActivationNeeded() {
        return aIsActivationNeeded;
    }

    public boolean isIntermediate() {
        return aIsIntermediate;
    }

    public Optional<StyleRange> getIntermediateInfoStyle() {
        return aIntermediateInfoStyleRange;
    }

    public int getIntermediateInfoStyleColor() {
        return aIntermediateInfoStyleColor;
    }

    public Optional<StyleRange> getActivationInfoStyle() {
        return aActivationInfoStyleRange;
    }

    public int getActivationInfoStyleColor() {
        return aActivationInfoStyleColor;
    }

    /**
     * Maps the end state to a prompt style. For example, COMPLETED_SUCCESSFULLY with no activation
     * needed and a last service that is not intermediate gives Completed, while either flag being
     * set gives CompletedAttention.
     */
    static InformationPrompt.Style getStyle( boolean pActivationNeeded,
                                             DeviceUnitSessionModel.ServiceState pState,
                                             ConnectorSocketModel pConnSocket ) {
        switch( pState ) {
            case COMPLETED_SUCCESSFULLY:
                return pActivationNeeded || pConnSocket.isLastServiceIntermediate() ?
                        InformationPrompt.Style.CompletedAttention : InformationPrompt.Style.Completed;
            case ABORTED:
                return InformationPrompt.Style.Aborted;
            case FAILED:
                return InformationPrompt.Style.Failed;
        }
        // Any state not handled by the switch falls back to the Failed style.
        return InformationPrompt.Style.Failed;
    }

    public String[] getChoices() {
        return aChoices;
    }

    /**
     * A choice that matches neither label does nothing.
     */
    public void setSelection( String pChoice ) {
        if( CLOSE.equals( pChoice ) ) {
            close();
        }
        else if( RESTART.equals( pChoice ) ) {
            restart();
        }

    }

    void close() {
        ModelHandler vModelHandler = ModelHandler.getInstance();
        // The session is cleared before the notification, so listeners see a socket that has no
        // session model.
        aConnectorSocket.setDeviceUnitSessionModel( null );

        vModelHandler.getUpdateHandler().notifyUpdated( aConnectorSocket, aConnectorSocket );
    }

    private void restart() {
        ModelHandler vModelHandler = ModelHandler.getInstance();
        aConnectorSocket.setDeviceUnitSessionModel( null );

        vModelHandler.getUpdateHandler().notifyUpdated( aConnectorSocket, aConnectorSocket );

        // The socket's connector must be a RestartableConnector, or this cast throws
        // ClassCastException after the session has already been cleared.
        RestartableConnector vRestartableConnector = (RestartableConnector) aConnectorSocket.getConnector();
        vRestartableConnector.restart();

    }

}
