package com.velnenor.cs.ma3.client.emma.ui.model;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel.ConnectorLocationData;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;
import com.velnenor.cs.osdeviceservice.api.USBLocation;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;
import com.velnenor.cs.osdeviceservice.factory.OSDeviceServiceFactory;
import com.velnenor.swup.filesystem.FileSystemHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Holds the {@link ConnectorSocketModel} instances, persists them and notifies listeners of model updates.
 *
 */
public class ModelHandler {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /** The connectors tag for the connectors file. */
    public static final String CONNECTORS_TAG = "connectors"; // NON-NLS
    /** The Connectors file. */
    public static final File CONNECTORS_FILE;
    
    static {
        // The file sits under the application data path, e.g. <appdata>/settings/connectors.xml;
        // it is only read if it exists, so a missing file means an empty model.
        File vConnectorsFile = new File(FileSystemHelper.getInstance().getAppDataPath() + File.separator + "settings" + File.separator
                + "connectors.xml"); // NON-NLS
        CONNECTORS_FILE = vConnectorsFile;
    }
    
    /**
     * Shared across all instances and only advanced by getNextSortingKey, so keys handed out are
     * 0, 10, 20 and so on, leaving gaps for companion entries.
     */
    private static int aSortingKey = 0;
    private static ModelHandler aInstance;
    
    /**
     * Gets the {@link ModelHandler} singleton.
     *
     * @return Singleton
     */
    public static final synchronized ModelHandler getInstance() {
        if (aInstance == null) {
            // Lazy created, when first accessed
            aInstance = new ModelHandler(new ModelUpdateHandler());
        }
        return aInstance;
    }
    private final ModelUpdateHandler aUpdateHandler;
    private final Map<String, ConnectorSocketModel> aConnectorSocketMap;
    private final Map<String, ConnectorLocationData> aOldIdToConnectorSocketMap;
    private final Map<String, ConnectorLocationData> aConnectorsToImport;
    
    private ModelHandler(ModelUpdateHandler pUpdateHandler) {
        aUpdateHandler = pUpdateHandler;
        aConnectorSocketMap = new LinkedHashMap<String, ConnectorSocketModel>();
        aOldIdToConnectorSocketMap = new HashMap<String, ConnectorLocationData>();
        aConnectorsToImport = new LinkedHashMap<String, ConnectorLocationData>();
        // Loading runs inside the constructor, so any model listeners added later never see the
        // add events fired for restored connectors.
        if (CONNECTORS_FILE.exists()) {
            try {
                IMemento vMemento = XMLMemento.createReadRoot(new FileReader(CONNECTORS_FILE));
                loadModel(vMemento);
            } catch (WorkbenchException | FileNotFoundException pEx) {
                aLogger.error(EmmaUIErrorCodes.EC_B1_030, "Failed to load connector configuration", pEx); // NON-NLS
            }
        }
    }
    
    /**
     * Adds a {@link ConnectorSocketModel} to this configuration. Places it accordingly in hierarchy.
     *
     * @param pConnSocket The {@link ConnectorSocketModel} to add
     * @param pLocationId The location Id of the new model
     * @param pNotify True if update shall be notified, otherwise false
     */
    public void addConnectorSocket(ConnectorSocketModel pConnSocket, String pLocationId, boolean pNotify) {
        // Companion lookup, insertion and deactivation happen under one lock so a reader never
        // sees both a connector and its companion active.
        synchronized (aConnectorSocketMap) {
            ConnectorSocketModel vConnectorSocketModel = aConnectorSocketMap.get(pLocationId);
            List<ConnectorSocketModel> vCompanionConnectorSocketModels = new LinkedList<>();
            pConnSocket.getSocket().getCompanionLocationIds().forEach(pCompanionLocationId -> {
                ConnectorSocketModel vCompanionConnectorSocketModel = aConnectorSocketMap.get(pCompanionLocationId);
                if (vCompanionConnectorSocketModel != null) {
                    vCompanionConnectorSocketModels.add(vCompanionConnectorSocketModel);
                }
            });
            // Same location id: a restored placeholder is replaced by the live connector keeping
            // its name and key, otherwise only the active flag is copied and the new object is
            // dropped.
            if (vConnectorSocketModel != null) {
                // Exactly the same ID of connector already exists
                if (vConnectorSocketModel.getSocket().isRestored()) {
                    // This is a restored connector
                    aLogger.debug("Replacing restored connector: " + vConnectorSocketModel.getName());
                    addConnectorSocketModel(pLocationId, pConnSocket, vConnectorSocketModel.getName(), vConnectorSocketModel.getSortingKey());
                } else {
                    aConnectorSocketMap.get(pLocationId).setActive(pConnSocket.isActive());
                }
            } else {
                // With companions present the new connector takes a companion's name; if several
                // exist, the last one iterated wins since each pass overwrites the same map entry.
                if (!vCompanionConnectorSocketModels.isEmpty()) {
                    // A companion connector already exists
                    int vSortingKeyIncrement = 1;
                    for (ConnectorSocketModel pCompanionConnectorSocketModel : vCompanionConnectorSocketModels) {
                        pConnSocket.setName(pCompanionConnectorSocketModel.getName());
                        if (pCompanionConnectorSocketModel.getSocket().isRestored()) {
                            // This is a restored connector
                            aLogger.debug("Replacing restored companion connector: " + pConnSocket.getName());
                            addConnectorSocketModel(pLocationId, pConnSocket, pCompanionConnectorSocketModel.getName(),
                                    pCompanionConnectorSocketModel.getSortingKey());
                        } else {
                            // No restored connector with a companion name exist
                            aLogger.debug("Using companion connector name: " + pConnSocket.getName());
                            // A live companion keeps its key, so the new one sorts just after it,
                            // e.g. companion key 20 gives 21.
                            addConnectorSocketModel(pLocationId, pConnSocket, pCompanionConnectorSocketModel.getName(),
                                    pCompanionConnectorSocketModel.getSortingKey() + vSortingKeyIncrement++);
                        }
                    }
                } else {
                    addConnectorSocketModel(pLocationId, pConnSocket, pConnSocket.getName(), getNextSortingKey());
                }
            }
            // Existing companions are deactivated so only the newest of a companion group is
            // listed by getConnectorSocketList.
            if (!vCompanionConnectorSocketModels.isEmpty()) {
                vCompanionConnectorSocketModels.forEach(pConnectorSocketModel -> {
                    pConnectorSocketModel.setActive(false);
                });
            }
            if (pNotify) {
                // The parent argument is null because a connector socket is a top level element.
                aUpdateHandler.notifyAdded(pConnSocket, null);
            }
        }
    }
    
    /**
     * Caller must hold the aConnectorSocketMap lock; this does not synchronize itself.
     */
    private void addConnectorSocketModel(String pLocationId, ConnectorSocketModel pConnectorSocketModel, String pName, int pSortingKey) {
        pConnectorSocketModel.setName(pName);
        pConnectorSocketModel.setSortingKey(pSortingKey);
        // Inherits the auto service selection config from the first mapped companion so a replaced
        // connector keeps its user setting.
        Optional<Entry<String, ConnectorSocketModel>> vConnectorSocketEntry = aConnectorSocketMap.entrySet().stream()
                .filter(pEntry -> pConnectorSocketModel.getSocket().getCompanionLocationIds().contains(pEntry.getKey())).findFirst();
        if (vConnectorSocketEntry.isPresent()) {
            pConnectorSocketModel.setAutoServiceSelectionConfig(vConnectorSocketEntry.get().getValue().getAutoServiceSelectionConfig());
        }
        aConnectorSocketMap.put(pLocationId, pConnectorSocketModel);
        // A name now in use is taken out of the last session cache, so getLastSessionConnector
        // cannot hand it out again.
        removeLastSessionConnectorByName(pConnectorSocketModel.getName());
    }
    
    /**
     * Not synchronized itself; callers reach it under the aConnectorSocketMap lock. Returns the
     * value before the step, e.g. 0 then 10.
     */
    private static int getNextSortingKey() {
        aSortingKey += 10;
        return aSortingKey - 10;
    }
    
    void addLastSessionConnectorSocket(ConnectorLocationData pConnectorData) {
        synchronized (aOldIdToConnectorSocketMap) {
            aOldIdToConnectorSocketMap.put(pConnectorData.getId(), pConnectorData);
        }
    }
    
    /**
     * Adds a {@link ModelUpdateListener} to the early or the late listener list.
     *
     * @param pNewListener New listener of {@link ModelUpdatedEvent}
     * @param pEarly If the listener shall be early
     */
    public void addModelListener(ModelUpdateListener pNewListener, boolean pEarly) {
        aUpdateHandler.addModelListener(pNewListener, pEarly);
    }
    
    /**
     * Removes all connector socket models.
     */
    public void clear() {
        synchronized (aConnectorSocketMap) {
            aConnectorSocketMap.clear();
        }
    }
    
    /**
     * Gets a {@link ConnectorSocketModel} which has the given connectorId
     *
     * @param pConnectorId The connectorId that shall be received
     * @return The {@link ConnectorSocketModel} which has the defined connectorId
     */
    public ConnectorSocketModel getConnectorSocket(String pConnectorId) {
        synchronized (aConnectorSocketMap) {
            if (pConnectorId != null) {
                return aConnectorSocketMap.get(pConnectorId);
            }
            return null;
        }
    }
    
    /**
     * Gets a connector based on connector name.
     *
     * @param pName The name of the connector that has to be fetched.
     * @return The {@link ConnectorSocketModel} which has the given name, ignoring case
     */
    public ConnectorSocketModel getConnectorByName(String pName) {
        synchronized (aConnectorSocketMap) {
            for (ConnectorSocketModel vConn : aConnectorSocketMap.values()) {
                if (vConn.getName().equalsIgnoreCase(pName)) {
                    return vConn;
                }
            }
            return null;
        }
    }
    
    /**
     * Gets the list of active Connectors, sorted by sorting key.
     *
     * @return A list of tracked active Connector Sockets
     */
    public List<ConnectorSocketModel> getConnectorSocketList() {
        List<ConnectorSocketModel> vList;
        synchronized (aConnectorSocketMap) {
            // Inactive models stay in the map (and in the saved file) but are hidden from this
            // list.
            vList = new ArrayList<ConnectorSocketModel>(aConnectorSocketMap.values().stream().filter(ConnectorSocketModel::isActive).toList());
            Collections.sort(vList, (pSocketModel1, pSocketModel2) -> pSocketModel1.getSortingKey().compareTo(pSocketModel2.getSortingKey()));
        }
        return vList;
    }
    
    /**
     * Gets the names of the connected connectors
     *
     * @return The available connectors;
     */
    public String[] getConnectorNames() {
        ConnectorSocketModel[] vConns = getConnectors();
        String[] vNames = new String[vConns.length];
        for (int vI = 0; vI < vNames.length; vI++) {
            vNames[vI] = vConns[vI].getName();
        }
        return vNames;
    }
    
    /**
     * Gets the connected connectors
     *
     * @return The available connectors;
     */
    public ConnectorSocketModel[] getConnectors() {
        return getConnectorSocketList().toArray(new ConnectorSocketModel[0]);
    }
    
    /**
     * Get last session connectorSocketModel from storage about same connector ID in last session. OldId is a String containing <path>:<port>
     * delivered by USB
     *
     * @param pConnectorId the connector USB location ID.
     * @param pConnectorType The Connector type.
     * @return old ConnectorSocketModel attributes
     */
    public ConnectorLocationData getLastSessionConnector(String pConnectorId, ConnectorType pConnectorType) {
        synchronized (aConnectorSocketMap) {
        synchronized (aOldIdToConnectorSocketMap) {
            ConnectorLocationData vOldConnector = aOldIdToConnectorSocketMap.get(pConnectorId);
            // The entry is consumed on lookup even when null is then returned, so a second call
            // with the same id always yields null.
            if (vOldConnector != null) {
                // remove when used, normally only once
                aOldIdToConnectorSocketMap.remove(pConnectorId);
                String vName = vOldConnector.getName();
                // Called while holding the connector map lock and then the old id map lock, the
                // same order as addConnectorSocket takes them.
                if (getConnectorByName(vName) != null) {
                    // If it exists, do not return
                    return null;
                }
                // Identity comparison is valid because ConnectorType values are enum constants.
                if (vOldConnector.getConnectorType() == pConnectorType) {
                    // if old connector is other type, ignore.
                    return vOldConnector;
                }
            }
            return null;
        }
        }
    }
    
    /**
     * Gets the {@link ModelUpdateHandler}
     *
     * @return The handler
     */
    public ModelUpdateHandler getUpdateHandler() {
        return aUpdateHandler;
    }
    
    /**
     * Loads the model of the persistent restorable elements.
     *
     * @param pModelRootMemento A memento to read model information from.
     */
    public void loadModel(IMemento pModelRootMemento) {
        Map<String, ConnectorLocationData> vCompanionConnectorMap = new HashMap<>();
        // Non USB entries go to the last session cache; USB entries are grouped by companion and
        // later restored as inactive-free placeholders.
        for (IMemento vConnMemento : pModelRootMemento.getChildren("connectorSocketModel")) {
            ConnectorLocationData vConnectorLocationData = ConnectorSocketModel.loadModel(vConnMemento);
            if (vConnectorLocationData != null) {
                // SU connectors attached to companion hubs should not appear in the cache for last session connectors.
                // Trying to import companion SU connectors will import only one of them. These old connector objects will be merged to one.
                if (vConnectorLocationData.getConnectorType() == ConnectorType.USB) {
                    handleCompanion(vConnectorLocationData, vCompanionConnectorMap);
                } else {
                    this.addLastSessionConnectorSocket(vConnectorLocationData);
                }
            }
        }
        // Each surviving USB entry becomes a placeholder model whose socket reports isRestored, so
        // a real connector at the same location replaces it.
        aConnectorsToImport.values().forEach(vConnectorLocationData -> {
            RestoredUSBConnector vRestoredConnector = new RestoredUSBConnector();
            RestoredSocket vRestoredSocket = new RestoredSocket(vConnectorLocationData.getId(), vConnectorLocationData.getCompanionIds());
            ConnectorSocketModel vConnectorElement = new ConnectorSocketModel(vRestoredConnector, vRestoredSocket, vConnectorLocationData.getName());
            vConnectorElement.setAutoServiceSelectionConfig(vConnectorLocationData.getAutoServiceSelectionConfig());
            addConnectorSocket(vConnectorElement, vRestoredSocket.getLocationId(), true);
        });
    }
    
    private void handleCompanion(ConnectorLocationData pConnectorLocationData, Map<String, ConnectorLocationData> pCompanionConnectorMap) {
        // The map is keyed by companion ids, so a hit means this entry sits at a location already
        // claimed by an earlier entry's companion.
        ConnectorLocationData vCompanionConnectorLocationData = pCompanionConnectorMap.get(pConnectorLocationData.getId());
        if (vCompanionConnectorLocationData != null) {
            // We have found a second connector with the same identity
            ConnectorLocationData vSelectedConnector = selectBestConnector(vCompanionConnectorLocationData, pConnectorLocationData);
            if (vSelectedConnector.equals(pConnectorLocationData)) {
                // If the connector for import has the first address replace it
                ConnectorLocationData vRemovedConnector = aConnectorsToImport.remove(vCompanionConnectorLocationData.getId());
                logConnectorRemoved(vRemovedConnector.getName(), vSelectedConnector.getName());
                aConnectorsToImport.put(vSelectedConnector.getId(), vSelectedConnector);
            } else {
                logConnectorRemoved(pConnectorLocationData.getName(), vCompanionConnectorLocationData.getName());
            }
        } else {
            /*
             * No second connector in the pCompanionConnectorMap. Need to check if there is a second connector from last session.
             */
            Optional<USBLocation> vCompanionLocation = getUSBCompanionLocation(
                    getUniqueDeviceId(pConnectorLocationData.getId()),
                    getPort(pConnectorLocationData.getId()));
            if (vCompanionLocation.isPresent()) {
                // A companion second connectors is found.
                int vIndex = 0;
                for (String vPath : vCompanionLocation.get().getUSBCompanionHubDevicePaths()) {
                    // Companion ids are built as path:port, matching the id format parsed by
                    // getUniqueDeviceId and getPort; paths and port numbers are paired by index.
                    String vCompanionId = vPath + ":" + vCompanionLocation.get().getUSBCompanionHubPortNumbers().get(vIndex++);
                    pCompanionConnectorMap.put(vCompanionId, pConnectorLocationData);
                    pConnectorLocationData.addCompanionId(vCompanionId);
                }
            } else {
                // Check to verify that connector for import does not contain a previous instance of the connector
                // This can potential happen if the connector is in both the known config and last session
                boolean vConnectorExists =
                        aConnectorsToImport.entrySet().stream().anyMatch(pEntry -> pConnectorLocationData.getName().equals(pEntry.getValue().getName()));
                // A same named entry already queued wins, keeping the first occurrence.
                if (vConnectorExists) {
                    return;
                }
            }
            aConnectorsToImport.put(pConnectorLocationData.getId(), pConnectorLocationData);
        }
    }
    
    private void logConnectorRemoved(String pConnectorToRemove, String pConnectorToKeep) {
        aLogger.info("Connector " + pConnectorToRemove + " has a companion connector, " + pConnectorToKeep + ", which is prioritized.");
        aLogger.info("Removing connector: " + pConnectorToRemove);
    }
    
    private UniqueDeviceId getUniqueDeviceId(String pId) {
        // Ids are expected as path:port; an id without ':' makes substring throw.
        return new UniqueDeviceId(pId.substring(0, pId.lastIndexOf(':')));
    }
    
    private int getPort(String pId) {
        // Integer.decode also accepts hex such as 0x1A; a non numeric port throws
        // NumberFormatException.
        return Integer.decode(pId.substring(pId.lastIndexOf(':') + 1));
    }
    
    // If both connectors are given, the second one is selected when its auto service selection is enabled.
    // Otherwise, select the first one.
    private ConnectorLocationData selectBestConnector(ConnectorLocationData pConnector1, ConnectorLocationData pConnector2) {
        if ((pConnector1 == null) && (pConnector2 == null)) {
            return null;
        }
        if (pConnector1 == null) {
            return pConnector2;
        }
        if (pConnector2 == null) {
            return pConnector1;
        }
        // Only the second one's flag is checked; when both are enabled the second still wins.
        if (pConnector2.getAutoServiceSelectionConfig().isEnabled()) {
            return pConnector2;
        } else {
            return pConnector1;
        }
    }
    
    private Optional<USBLocation> getUSBCompanionLocation(UniqueDeviceId pId, int pPort) {
        OSDeviceService vOSDeviceService = OSDeviceServiceFactory.getDeviceManagement();
        USBLocation vUSBLocation = null;
        try {
            vUSBLocation = vOSDeviceService.getUSBCompanionLocation(pId, pPort);
        } catch (IllegalArgumentException pEx) {
            aLogger.warn("Exception when getting companion location", pEx);
        }
        return Optional.ofNullable(vUSBLocation);
    }
    
    /**
     * Removes a {@link ConnectorSocketModel} from this configuration
     *
     * @param pConn The {@link ConnectorSocketModel} to remove
     * @param pNotify Update shall be notified
     */
    public void removeConnector(ConnectorSocketModel pConn, boolean pNotify) {
        synchronized (aConnectorSocketMap) {
            // Keyed by pConn.getId(), which must equal the location id the model was added under,
            // or nothing is removed and no event is sent.
            if ((aConnectorSocketMap.remove(pConn.getId()) != null) && pNotify) {
                aUpdateHandler.notifyRemoved(pConn, pConn);
            }
        }
    }
    
    boolean removeLastSessionConnectorByName(String pConnectorName) {
        synchronized (aOldIdToConnectorSocketMap) {
            for (ConnectorLocationData vOldConnector : aOldIdToConnectorSocketMap.values()) {
                String vConnName = vOldConnector.getName();
                if (vConnName.equalsIgnoreCase(pConnectorName)) {
                    aOldIdToConnectorSocketMap.remove(vOldConnector.getId());
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Removes a {@link ModelUpdateListener}
     *
     * @param pExistingListener The listener to remove
     * @return If it was removed
     */
    public boolean removeModelListener(ModelUpdateListener pExistingListener) {
        return aUpdateHandler.removeModelListener(pExistingListener);
    }
    
    /**
     * Saves the connector socket models to the connectors file.
     */
    public void saveModel() {
        // The document is built under the lock but written outside it, so slow disk I/O does not
        // block model updates.
        XMLMemento xml = XMLMemento.createWriteRoot(CONNECTORS_TAG);
        synchronized (aConnectorSocketMap) {
            for (ConnectorSocketModel vConn : aConnectorSocketMap.values()) {
                vConn.saveModel(xml.createChild("connectorSocketModel"));
            }
        }
        FileWriter vFileWriter;
        try {
            // The writer is not closed here, so the written content depends on it being flushed
            // elsewhere.
            vFileWriter = new FileWriter(CONNECTORS_FILE);
            xml.save(vFileWriter);
        } catch (IOException pEx) {
            aLogger.error(EmmaUIErrorCodes.EC_B1_030, "Failed to save connector configuration", pEx); // NON-NLS
        }
    }
    
    /**
     * Placeholder for a connector restored from file: no socket or name of its own, and setName is
     * ignored.
     */
    private static class RestoredUSBConnector implements Connector {
        
        @Override
        public ConnectorType getType() {
            return ConnectorType.USB;
        }
        
        public Socket getSocket() {
            return null;
        }
        
        public String getName() {
            return null;
        }
        
        @Override
        public void setName(String pName) {
        }
        
        @Override
        public String getUSBSpeed() {
            return "";
        }
    }
    
    private static class RestoredSocket implements Socket {
        private String aLocationId;
        private List<String> aCompanionLocationIds;
        
        RestoredSocket(String pLoc, List<String> pCompLoc) {
            aLocationId = pLoc;
            aCompanionLocationIds = pCompLoc;
        }
        
        public DeviceUnit getConnectedDeviceUnit() {
            return null;
        }
        
        @Override
        public String getLocationId() {
            return aLocationId;
        }
        
        public SocketType getType() {
            return SocketType.FastPort;
        }
        
        @Override
        public List<String> getCompanionLocationIds() {
            return aCompanionLocationIds;
        }
        
        @Override
        public boolean isRestored() {
            // Always true, which is what lets addConnectorSocket replace this placeholder with a
            // live connector.
            return true;
        }
    }
}
