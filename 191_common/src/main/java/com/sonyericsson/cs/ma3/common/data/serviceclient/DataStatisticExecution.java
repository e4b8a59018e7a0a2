package com.sonyericsson.cs.ma3.common.data.serviceclient;

import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The statistics of one service execution on a device: the device, the service, the result and
 * where the execution ended, and the software of the device before, after and targeted by the
 * update.
 */
public class DataStatisticExecution implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Separates the texts added with {@link #addOtherInformation(String)}. */
    private static final String OTHER_INFORMATION_SEPARATOR = "; ";

    private String aCommunicatorType;
    private String aIMEI;
    private boolean aWarranty;
    /** The result code, 0 for success. */
    private int aResult;
    /** The state machine state the execution ended in. */
    private int aStateNbr;
    private String aModel;
    private long aScriptId;
    private long aScriptVersion;
    /** Additional information about the execution, to help debugging. */
    private String aOtherInformation;
    /** The script row an error happened on. */
    private long aScriptErrorRowNumber;
    private long aDomainId;
    private String aDongleId;
    private String aCid;
    private String aOtpCid;
    private String aSalesItemId;
    private String aExitState;
    /** The id of the execution in the local database, -1 if not stored. */
    private int aLocalDbId;
    private Long aProductId;
    private String aAccessorySerialNumber;
    private String aDRMKeys;
    private String aMEID;
    private Long aWarrantyTimestamp;
    private String aMSN;
    /** The symbolic name of the service logic. */
    private String aLogicName;
    /** The version of the service logic. */
    private String aLogicVersion;
    /** When the execution was created on the client, in milliseconds since the epoch (UTC). */
    private long aCreationDate;
    /** The offset of the time zone of the client from UTC, in milliseconds. */
    private int aCreatedOnClientTimeZoneOffset;
    private List<TrackingIdentifier> aTrackingIdentifiers;
    /** The signature of the tracking data. */
    private String aTrackingSignature;
    /** The software of the device. */
    private final List<DeviceSoftwareInfo> aSwInfoList = new ArrayList<DeviceSoftwareInfo>();

    /**
     * Creates the statistics of a new execution, filled in with the setters.
     */
    public DataStatisticExecution() {
        aLocalDbId = -1;
    }

    /**
     * Creates the statistics of a stored execution. The creation date, tracking identifiers and
     * signature and the device software are set afterwards.
     *
     * @param pCommunicatorType the type of the communicator used
     * @param pIMEI the IMEI of the device
     * @param pWarranty if the device is under warranty
     * @param pResult the result code, 0 for success
     * @param pStateNbr the state machine state the execution ended in
     * @param pModel the model of the device
     * @param pScriptId the server id of the script
     * @param pScriptVersion the version of the script
     * @param pOtherInformation additional information about the execution
     * @param pScriptErrorRowNumber the script row an error happened on
     * @param pDomainId the server id of the domain of the script
     * @param pDongleId the id of the dongle
     * @param pCid the CID of the device flash
     * @param pOtpCid the OTP CID of the device
     * @param pSalesItemId the id of the sales item
     * @param pExitState the exit state of the execution
     * @param pLocalDbId the id of the execution in the local database
     * @param pProductId the id of the product, may be <code>null</code>
     * @param pAccessorySerialNumber the serial number of the accessory
     * @param pDRMKeys the DRM keys of the device
     * @param pMEID the MEID of the device
     * @param pWarrantyTimestamp the warranty timestamp of the device, may be <code>null</code>
     * @param pMSN the MSN of the device
     * @param pLogicName the symbolic name of the service logic
     * @param pLogicVersion the version of the service logic
     */
    public DataStatisticExecution(String pCommunicatorType, String pIMEI, boolean pWarranty,
            int pResult, int pStateNbr, String pModel, long pScriptId, long pScriptVersion,
            String pOtherInformation, long pScriptErrorRowNumber, long pDomainId, String pDongleId,
            String pCid, String pOtpCid, String pSalesItemId, String pExitState, int pLocalDbId,
            Long pProductId, String pAccessorySerialNumber, String pDRMKeys, String pMEID,
            Long pWarrantyTimestamp, String pMSN, String pLogicName, String pLogicVersion) {
        aCommunicatorType = pCommunicatorType;
        aIMEI = pIMEI;
        aWarranty = pWarranty;
        aResult = pResult;
        aStateNbr = pStateNbr;
        aModel = pModel;
        aScriptId = pScriptId;
        aScriptVersion = pScriptVersion;
        aOtherInformation = pOtherInformation;
        aScriptErrorRowNumber = pScriptErrorRowNumber;
        aDomainId = pDomainId;
        aDongleId = pDongleId;
        aCid = pCid;
        aOtpCid = pOtpCid;
        aSalesItemId = pSalesItemId;
        aExitState = pExitState;
        aLocalDbId = pLocalDbId;
        aProductId = pProductId;
        aAccessorySerialNumber = pAccessorySerialNumber;
        aDRMKeys = pDRMKeys;
        aMEID = pMEID;
        aWarrantyTimestamp = pWarrantyTimestamp;
        aMSN = pMSN;
        aLogicName = pLogicName;
        aLogicVersion = pLogicVersion;
    }

    public String getCommunicatorType() {
        return aCommunicatorType;
    }

    public void setCommunicatorType(String pCommunicatorType) {
        aCommunicatorType = pCommunicatorType;
    }

    public String getIMEI() {
        return aIMEI;
    }

    public void setIMEI(String pIMEI) {
        aIMEI = pIMEI;
    }

    /**
     * @return the result code, 0 for success
     */
    public int getResult() {
        return aResult;
    }

    /**
     * @param pResult the result code, 0 for success
     */
    public void setResult(int pResult) {
        aResult = pResult;
    }

    /**
     * @return the state machine state the execution ended in
     */
    public int getStateNbr() {
        return aStateNbr;
    }

    /**
     * @param pStateNbr the state machine state the execution is in
     */
    public void setStatemachineState(int pStateNbr) {
        aStateNbr = pStateNbr;
    }

    public String getModel() {
        return aModel;
    }

    public void setModel(String pModel) {
        aModel = pModel;
    }

    public long getScriptId() {
        return aScriptId;
    }

    public void setScriptId(long pScriptId) {
        aScriptId = pScriptId;
    }

    public long getScriptVersion() {
        return aScriptVersion;
    }

    public long getDomainId() {
        return aDomainId;
    }

    public void setDomainId(long pDomainId) {
        aDomainId = pDomainId;
    }

    /**
     * @return the additional information about the execution, <code>null</code> if none
     */
    public String getOtherInformation() {
        return aOtherInformation;
    }

    /**
     * Adds a text to the additional information about the execution.
     *
     * @param pInformation the text
     */
    public void addOtherInformation(String pInformation) {
        if (aOtherInformation == null || aOtherInformation.length() == 0) {
            aOtherInformation = pInformation;
        } else {
            aOtherInformation = aOtherInformation + OTHER_INFORMATION_SEPARATOR + pInformation;
        }
    }

    /**
     * Removes all additional information about the execution.
     */
    public void clearOtherInformation() {
        aOtherInformation = null;
    }

    /**
     * @return the script row an error happened on
     */
    public long getScriptErrorRowNumber() {
        return aScriptErrorRowNumber;
    }

    public String getDongleId() {
        return aDongleId;
    }

    public void setDongleId(String pDongleId) {
        aDongleId = pDongleId;
    }

    public String getCid() {
        return aCid;
    }

    public void setCid(String pCid) {
        aCid = pCid;
    }

    public String getOtpCid() {
        return aOtpCid;
    }

    public void setOtpCid(String pOtpCid) {
        aOtpCid = pOtpCid;
    }

    public String getSalesItemId() {
        return aSalesItemId;
    }

    public void setSalesItemId(String pSalesItemId) {
        aSalesItemId = pSalesItemId;
    }

    public String getExitState() {
        return aExitState;
    }

    /**
     * @param pExitState the exit state the execution is in
     */
    public void setCurrentExitState(String pExitState) {
        aExitState = pExitState;
    }

    /**
     * @return the id of the execution in the local database, -1 if not stored
     */
    public int getLocalDbId() {
        return aLocalDbId;
    }

    public Long getProductId() {
        return aProductId;
    }

    public void setProductId(Long pProductId) {
        aProductId = pProductId;
    }

    public String getAccessorySerialNumber() {
        return aAccessorySerialNumber;
    }

    public void setAccessorySerialNumber(String pAccessorySerialNumber) {
        aAccessorySerialNumber = pAccessorySerialNumber;
    }

    public String getDRMKeysAsString() {
        return aDRMKeys;
    }

    public void setDRMKeys(String pDRMKeys) {
        aDRMKeys = pDRMKeys;
    }

    public String getMEID() {
        return aMEID;
    }

    public void setMEID(String pMEID) {
        aMEID = pMEID;
    }

    public Long getWarrantyTimestamp() {
        return aWarrantyTimestamp;
    }

    public void setWarrantyTimestamp(Long pWarrantyTimestamp) {
        aWarrantyTimestamp = pWarrantyTimestamp;
    }

    public String getMSN() {
        return aMSN;
    }

    public void setMSN(String pMSN) {
        aMSN = pMSN;
    }

    public String getLogicName() {
        return aLogicName;
    }

    public void setLogicName(String pLogicName) {
        aLogicName = pLogicName;
    }

    public String getLogicVersion() {
        return aLogicVersion;
    }

    public void setLogicVersion(String pLogicVersion) {
        aLogicVersion = pLogicVersion;
    }

    /**
     * @return when the execution was created on the client, in milliseconds since the epoch (UTC)
     */
    public long getCreationDate() {
        return aCreationDate;
    }

    /**
     * @return the offset of the time zone of the client from UTC, in milliseconds
     */
    public int getCreatedOnClientTimeZoneOffset() {
        return aCreatedOnClientTimeZoneOffset;
    }

    /**
     * Sets when the execution was created on the client.
     *
     * @param pCreationDate the time, in milliseconds since the epoch (UTC)
     * @param pTimeZoneOffset the offset of the time zone of the client from UTC, in milliseconds
     */
    public void setCreatedOnClientDate(long pCreationDate, int pTimeZoneOffset) {
        aCreationDate = pCreationDate;
        aCreatedOnClientTimeZoneOffset = pTimeZoneOffset;
    }

    /**
     * @return the tracking identifiers (the list itself), <code>null</code> if none set
     */
    public List<TrackingIdentifier> getTrackingIdentifiers() {
        return aTrackingIdentifiers;
    }

    public void setTrackingIdentifiers(List<TrackingIdentifier> pTrackingIdentifiers) {
        aTrackingIdentifiers = pTrackingIdentifiers;
    }

    /**
     * @return the signature of the tracking data
     */
    public String getTrackingSignature() {
        return aTrackingSignature;
    }

    /**
     * @param pTrackingSignature the signature of the tracking data
     */
    public void setTrackingSignature(String pTrackingSignature) {
        aTrackingSignature = pTrackingSignature;
    }

    /**
     * @return the software of the device (the list itself)
     */
    public List<DeviceSoftwareInfo> getAllSwInfoList() {
        return aSwInfoList;
    }

    /**
     * Gets the software of the device of a type, in a phase of the update.
     *
     * @param pSequenceNumber the sequence number of the software, 1 for the first
     * @param pSwType the type of the software, e.g. "CXC" or "CDA"
     * @param pDeviceUpdateContext the phase of the update
     * @param pCreateIfMissing if an empty software info is added when there is none
     * @return the software info, <code>null</code> if there is none and none was added
     */
    public DeviceSoftwareInfo getDeviceSoftwareInfo(int pSequenceNumber, String pSwType,
            DeviceUpdateContext pDeviceUpdateContext, boolean pCreateIfMissing) {
        for (DeviceSoftwareInfo vInfo : aSwInfoList) {
            if (vInfo.matches(pSwType, pDeviceUpdateContext, pSequenceNumber)) {
                return vInfo;
            }
        }
        if (pCreateIfMissing) {
            DeviceSoftwareInfo vInfo = new DeviceSoftwareInfo(pSwType, pDeviceUpdateContext,
                    pSequenceNumber);
            aSwInfoList.add(vInfo);
            return vInfo;
        }
        return null;
    }

    /**
     * A software of the device: its type, number and version, in a phase of the update.
     */
    public static class DeviceSoftwareInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /** The type of the software, e.g. "CXC" or "CDA". */
        private final String aSwType;

        /** The phase of the update. */
        private final DeviceUpdateContext aDeviceUpdateContext;

        /** The sequence number of the software, 1 for the first. */
        private final int aSequenceNumber;

        /** The (product) number of the software. */
        private String aSwNumber;

        /** The version of the software. */
        private String aSwVersion;

        /**
         * Creates an empty software info.
         *
         * @param pSwType the type of the software
         * @param pDeviceUpdateContext the phase of the update
         * @param pSequenceNumber the sequence number of the software
         */
        DeviceSoftwareInfo(String pSwType, DeviceUpdateContext pDeviceUpdateContext,
                int pSequenceNumber) {
            aSwType = pSwType;
            aDeviceUpdateContext = pDeviceUpdateContext;
            aSequenceNumber = pSequenceNumber;
        }

        public String getSwType() {
            return aSwType;
        }

        public DeviceUpdateContext getDeviceUpdateContext() {
            return aDeviceUpdateContext;
        }

        public int getSequenceNumber() {
            return aSequenceNumber;
        }

        public String getSwNumber() {
            return aSwNumber;
        }

        public void setSwNumber(String pSwNumber) {
            aSwNumber = pSwNumber;
        }

        public String getSwVersion() {
            return aSwVersion;
        }

        public void setSwVersion(String pSwVersion) {
            aSwVersion = pSwVersion;
        }

        /**
         * @return true if neither number nor version is set
         */
        public boolean isEmpty() {
            return (aSwNumber == null || aSwNumber.length() == 0)
                    && (aSwVersion == null || aSwVersion.length() == 0);
        }

        /**
         * Checks if this is the software of a type, phase and sequence number.
         */
        boolean matches(String pSwType, DeviceUpdateContext pDeviceUpdateContext,
                int pSequenceNumber) {
            return aSequenceNumber == pSequenceNumber && aDeviceUpdateContext == pDeviceUpdateContext
                    && (aSwType == null ? pSwType == null : aSwType.equals(pSwType));
        }
    }
}
