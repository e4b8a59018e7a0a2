package com.velnenor.cs.ma3.client.emma.ui.model;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.ui.IMemento;

/**
 * Model for the representation of a connector and its current location and state.
 */
public class ConnectorSocketModel extends PlatformObject {

    /**
     * Shared logger; loadModel reports mementos that lack the required keys here.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The variable names to store the data persistently.
     */
    protected static final String  CONNECTOR_DEVICE_TYPE = "connectorDeviceType";

    /**
     * These keys share one memento with the AutoServiceSelectionConfig keys, so their values must
     * stay distinct from those.
     */
    protected static final String  NAME = "name";

    protected static final String  ID = "id";

    protected static final String  COMPANION_ID = "companionId";

    protected static final String  ACTIVE = "active";

    /** The connector's current location in the hub. */
    private final String           aConnectorSocketId;

    /** The socket at which the connector is currently located. */
    private Socket                 aSocket;

    /** The connector which is currently at the location. */
    private Connector              aConnector;

    /** The name displayed in the UI for the location of the connector. */
    private String                 aName;

    /** If a device is connected this field holds the device data. */
    private DeviceUnitModel        aConnectedDevice;

    /** The current service execution session, if any. **/
    private DeviceUnitSessionModel aServiceExecution;

    /** Information about automatic service execution. */
    private AutoServiceSelectionConfig aAutoServiceConfig;

    /** last executed service && sales item **/
    private EssService             aLastExecutedService;

    private SalesItem              aLastSalesItem;

    private boolean                aIsIntermediate = false;

    /** If it is active, and should be registered to monitor for auto service execution **/
    private boolean                aIsActive = true;

    /** the index in the filter list for which this connector should appear */
    private int                    aSortingKey;

    /**
     * The name of the element which represents the connector model in the XML
     * saved on disk.
     */
    public static final String     CONNECTOR_XML_ELEMENT_NAME = "connectorSocketModel";


    /**
     * Creates a new instance.
     *
     * @param pConnector The connector located at the socket
     * @param pSocket The socket
     * @param pName The name to be displayed for the connector in the UI
     */
    public ConnectorSocketModel(Connector pConnector, Socket pSocket, String pName) {
        aConnector = pConnector;
        aSocket = pSocket;
        aName = pName;
        // The location id is fixed for the lifetime of the model. pSocket must not be null.
        aConnectorSocketId = pSocket.getLocationId();
        aAutoServiceConfig = new AutoServiceSelectionConfig();
        // The given name is also pushed to the connector. Later updates through setName change
        // only this model's name.
        aConnector.setName(pName);
    }


    /**
     * Updates connector and socket character of the model.
     * The new objects must keep the same location id.
     * Do not update the connector name though as this can have been changed by the user.
     * Use {@link #setName(String)} for doing this.
     *
     * @param pConnector The new connector object to use.
     * @param pSocket The new socket object to use.*
     * @throws IllegalArgumentException Thrown if location id has changed.
     */
    public void updateConnectorAndSocket(Connector pConnector, Socket pSocket) {

        // The location id is the model's identity. Replacing the connector and socket is allowed
        // only when the new socket reports the same id.
        if (!aConnectorSocketId.equals(pSocket.getLocationId())) {
            throw new IllegalArgumentException("Cannot change to a connector/socket combination "
                                               + "with a different location id.");
        }

        // The display name and the auto service config are kept; only the hardware objects are
        // swapped.
        aConnector = pConnector;
        aSocket = pSocket;
    }


    /**
     * Gets the information about which service and sales item to use when executing service
     * automatically.
     *
     * @return The object to handle the selection of the automatic service.
     */
    public AutoServiceSelectionConfig getAutoServiceSelectionConfig() {
        return aAutoServiceConfig;
    }


    /**
     * Set the automatic service selection config
     *
     * @param pAutoServiceConfig the config to set
     */
    void setAutoServiceSelectionConfig(AutoServiceSelectionConfig pAutoServiceConfig) {
        aAutoServiceConfig = pAutoServiceConfig;
    }


    /**
     * @return The name of the location currently used in the UI.
     */
    public String getName() {
        return aName;
    }


    /**
     * Gets the device unit model for the device currently connected to the connector of this socket
     * model.
     *
     * @return The model or null if no device currently connected.
     */
    public DeviceUnitModel getConnectedDevice() {
        return aConnectedDevice;
    }


    /**
     * Tells if a device is connected or not?
     *
     * @return <code>true</code> if a device is connected else<code>false</code>.
     */
    public boolean hasConnectedDevice() {
        if (aConnectedDevice != null) {
            return true;
        }
        return false;
    }


    /**
     * Sets the service execution session for this model.
     *
     * @param pDeviceUnitSessionModel The device unit and execution session data.
     */
    public void setDeviceUnitSessionModel(DeviceUnitSessionModel pDeviceUnitSessionModel) {
        aServiceExecution = pDeviceUnitSessionModel;
        // Clearing the session also clears the connected device, so hasConnectedDevice() follows
        // the session.
        aConnectedDevice = (pDeviceUnitSessionModel == null) ? null : pDeviceUnitSessionModel.getConnectedDevice();
    }


    /**
     * Get executing service info
     *
     * @return service execution session and connected device
     */
    public DeviceUnitSessionModel getServiceExecution() {
        return aServiceExecution;
    }


    @Override
    public String toString() {
        return aName + " connected on " + aConnectorSocketId;
    }


    /**
     * Gets the connector currently located at the socket
     *
     * @return connector
     */
    public Connector getConnector() {
        return aConnector;
    }


    /**
     * Gets the identifier of the location of the connector.
     *
     * @return The identifier
     */
    public String getId() {
        return aConnectorSocketId;
    }


    /**
     * Sets last executed service and sales item
     *
     * @param pService Performed service
     * @param pSalesItem Performed sales item
     */
    public void setLastExecutedServiceAndSalesItem(EssService pService, SalesItem pSalesItem) {
        aLastExecutedService = pService;
        aLastSalesItem = pSalesItem;
        // pService must not be null because it is dereferenced here. The intermediate flag is
        // recomputed on every call, and no other method resets it.
        aIsIntermediate = AndroidVersionUpdateType.INTERMEDIATE.equals(pService.getAndroidVersionUpdateType());
    }


    /**
     * If an execution has been performed at this connector this will return the last executed
     * service during that execution, if no service is set it means that no execution has been
     * performed so far. The field will NOT be reset when disconnecting the device.
     *
     * @return last executed service or null
     */
    public EssService getLastExecutedService() {
        return aLastExecutedService;
    }


    /**
     * If an execution has been performed at this connector this will return the last performed
     * sales item of the last execution, if no sales item is set it means that no execution has been
     * performed so far. The field will NOT be reset when disconnecting the device.
     *
     * @return last executed sales item or null
     */
    public SalesItem getLastSalesItem() {
        return aLastSalesItem;
    }


    /**
     * The socket currently connected with the connector.
     *
     * @return the associated socket
     */
    public Socket getSocket() {
        return aSocket;
    }


    /**
     * @return The type of device management hardware which this socket holds, like USB or FC.
     */
    public ConnectorType getConnectorDeviceType() {
        // Fails if the connector is null; the constructor requires a connector.
        return aConnector.getType();
    }


    /**
     * Sets the name for the socket. This is the name used for displaying the socket typically
     * in the UI.
     *
     * @param pConnectorName Name of the socket
     */
    public void setName(String pConnectorName) {
        aName = pConnectorName;
    }


    /**
     * Tells if automatic service selection is enabled?
     * @see {@link AutoServiceSelectionConfig#isEnabled()}.
     * @return {@code true} if automatic service selection is enabled
     */
    public boolean isAutoServiceSelectionEnabled() {
        return aAutoServiceConfig.isEnabled();
    }


    /**
     * Tells if this model belongs to a phone connected to the USB cable.
     * Returns {@code false} in all other cases.
     *
     * @return {@code true} if this model represents a USB cable phone, otherwise {@code false}.
     */
    public boolean isUSBCable() {
        if (aConnector.getType() == ConnectorType.USB) {
            return true;
        }
        return false;
    }


    /**
     * Creates a connector element model if the delivered XML element is correct.
     * Otherwise null.
     *
     * @param pConnMemento XML element on a format used by this class and created by
     *            {@link #saveModel(IMemento)}
     * @return The created model object or null if delivered memento is corrupted
     */
    public static ConnectorLocationData loadModel(IMemento pConnMemento) {

        // Null is returned when the memento is missing any of id, name or connector type.
        ConnectorLocationData vConnector = null;

        String vId = pConnMemento.getString(ID);
        String vName = pConnMemento.getString(NAME);
        String vConnectorTypeName = pConnMemento.getString(CONNECTOR_DEVICE_TYPE);
        String vStrIsActive = pConnMemento.getString(ACTIVE);
        // A missing "active" key parses as false, so such a location loads as inactive. New models
        // default to active.
        boolean vIsActive = Boolean.parseBoolean(vStrIsActive);

        if ((vId != null) && (vName != null) && (vConnectorTypeName != null)) {

            // Enum valueOf throws IllegalArgumentException for a stored name that is not a
            // ConnectorType constant. That exception is not caught here. The name comes from
            // name() in saveModel, so renaming a constant breaks loading of older data.
            ConnectorType vConnectorType = ConnectorType.valueOf(vConnectorTypeName);

            // The auto service keys are read from the same memento element as the connector keys.
            AutoServiceSelectionConfig vAutoConfig = AutoServiceSelectionConfig.loadModel(pConnMemento);

            // No connector or socket object is rebuilt here; only plain bookkeeping data is
            // returned.
            vConnector = new ConnectorLocationData(vId, vName, vConnectorType, vAutoConfig, vIsActive);
        } else {

            aLogger.error(EmmaUIErrorCodes.EC_B1_011,
                          "Failed to create a ConnectorElement from: " + pConnMemento.toString());
        }

        return vConnector;
    }


    /**
     * Save content of the model into the memento.
     *
     * @param pConnMemento Memento used as storage
     */
    public void saveModel(IMemento pConnMemento) {
        // Every field is written unconditionally, so a later load finds the keys it requires. A
        // null name is written as an absent key and makes that load fail.
        pConnMemento.putString(ID, aConnectorSocketId);

        pConnMemento.putString(NAME, aName);
        String vConnectorTypeName = aConnector.getType().name();
        pConnMemento.putString(CONNECTOR_DEVICE_TYPE, vConnectorTypeName);
        pConnMemento.putString(ACTIVE, Boolean.toString(aIsActive));

        // This appends the auto service keys to the same memento element.
        aAutoServiceConfig.saveModel(pConnMemento);
    }


    /**
     * Check whether the latest executed service was intermediate update.
     */
    public boolean isLastServiceIntermediate() {
        return aIsIntermediate;
    }


    /**
     * Set whether it is active, and should be registered to monitor for auto service execution.
     */
    public void setActive(boolean pIsActive) {
        aIsActive = pIsActive;
    }


    /**
     * Get whether if it is active, and should be registered to monitor for auto service execution.
     */
    public boolean isActive() {
        return aIsActive;
    }


    /**
     * Set a key for sorting the connector in the filter list.
     *
     * @param pSortingKey Key used for sorting
     */
    public void setSortingKey(int pSortingKey) {
        aSortingKey = pSortingKey;
    }


    /**
     * Get the key to be used for sorting the connector model in the filter list.
     *
     * @return The sorting key
     */
    public Integer getSortingKey() {
        // The int is autoboxed. The value is never null and is 0 until set.
        return aSortingKey;
    }


    /**
     * Contains data about a connector and connected unit logged on a particular socket.
     * Should only be used for bookkeeping.
     */
    public static class ConnectorLocationData {

        private final String                       aId;

        private final List<String>                 aCompanionIds;

        private final String                       aName;

        private final ConnectorType                aConnectorType;

        private final AutoServiceSelectionConfig   aAutoServiceSelectionConfig;

        private final boolean                      aIsActive;


        /**
         * Creates a new instance
         *
         * @param pId The ID associated with the connector which implies the socket name.
         * @param pName The name of the connector
         * @param pConnectorType Type of connector element.
         * @param pAutoServiceSelectionConfig AutoService configuration associated with this id
         * @param pIsActive Whether or not the location should be according to the user active.
         */
        public ConnectorLocationData(String pId,
                                     String pName,
                                     ConnectorType pConnectorType,
                                     AutoServiceSelectionConfig pAutoServiceSelectionConfig,
                                     boolean pIsActive) {
            aId = pId;
            // Companion ids always start empty; they are added only through addCompanionId.
            aCompanionIds = new ArrayList<>();
            aName = pName;
            aConnectorType = pConnectorType;
            aAutoServiceSelectionConfig = pAutoServiceSelectionConfig;
            aIsActive = pIsActive;
        }


        /**
         * Full location id associated with this element.
         *
         * @return ID represent the location where the connector log on with connected device.
         */
        public String getId() {
            return aId;
        }


        /**
         * Companion IDs to the associated with id of this model.
         *
         * @return A List of companion IDs.
         */
        public List<String> getCompanionIds() {
            // The returned list is the live internal list, so changes made by callers affect this
            // element.
            return aCompanionIds;
        }


        /**
         * Add a companion ID to the connector element.
         *
         * @param pCompanionId ID to be added as a companion.
         */
        public void addCompanionId(String pCompanionId) {
            // Duplicates and nulls are not filtered out.
            aCompanionIds.add(pCompanionId);
        }


        /**
         * Name associated with the connector.
         *
         * @return Display name used to show the name on component which has a user interface
         */
        public String getName() {
            return aName;
        }


        /**
         * Type of connector device associated with this element.
         *
         * @return Type defined by {@link ConnectorType}.
         */
        public ConnectorType getConnectorType() {
            return aConnectorType;
        }


        /**
         * @return AutoServiceSelectionConfig associated with this connector element.
         */
        public AutoServiceSelectionConfig getAutoServiceSelectionConfig() {
            return aAutoServiceSelectionConfig;
        }


        /**
         * @return True if this location is active otherwise false.
         */
        public boolean isActive() {
            return aIsActive;
        }
    }
}
