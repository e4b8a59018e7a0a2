package com.sonyericsson.cs.ma3.common.data.serviceclient;

import com.velnenor.cs.ma.domain.product.CommunicationMode;
import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.domain.product.InstructionType;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.PhysicalLayout;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma.domain.product.TAC8;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A product: its identity and version, names, icon, model identifiers, model numbers (TAC8s and
 * manufacturer codes) and how it is connected and handled.
 */
public class DataProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the product. */
    public long aId;

    /** The version number of the product. */
    public long aProductVersionNumber;

    /** When the product was last updated on the server. */
    public long aProductLastUpdated;

    /** The market names of the product, separated by line breaks. */
    public String aDisplayName;

    /** The server id of the icon of the product. */
    public long aIconId;

    /** The model identifiers of the product. */
    public DataIdentifier[] aModelIdentifiers;

    /** The identifier of the instructions of the product, may be <code>null</code>. */
    public DataIdentifier aInstructionIdentifier;

    /** The tag of the type of the product. */
    public String aProductTypeTag;

    /** The tag of the form factor of the product. */
    public String aFormFactorTag;

    /** The ready to launch date of the product, in milliseconds since the epoch. */
    public long aRTLDate;

    /** The name of the product. */
    private final String aName;

    /** The TAC8s of the product. */
    private final List<TAC8> aTAC8List;

    /** The manufacturer codes of the product. */
    private final List<ManufacturerCode> aManufCodeList;

    private final CommunicationMode aCommunicationMode;
    private final FlashModeButton aFlashModeButton;
    private final SocketType aSocketType;
    private final SocketPlacement aSocketPlacement;
    private final FormFactor aFormFactor;
    private final PhysicalLayout aPhysicalLayout;
    private final InstructionType aInstructionType;

    /** If an exchange unit is required before the product is customized. */
    private final boolean aExchangeUnitRequiredBeforeCustomization;

    /**
     * Creates a product.
     *
     * @param pId the server id of the product
     * @param pName the name of the product
     * @param pProductVersionNumber the version number of the product
     * @param pProductLastUpdated when the product was last updated on the server
     * @param pDisplayName the market names of the product, separated by line breaks
     * @param pIconId the server id of the icon of the product
     * @param pModelIdentifiers the model identifiers of the product
     * @param pInstructionIdentifier the identifier of the instructions, may be <code>null</code>
     * @param pProductTypeTag the tag of the type of the product
     * @param pFormFactorTag the tag of the form factor of the product
     * @param pRTLDate the ready to launch date, in milliseconds since the epoch
     * @param pTAC8List the TAC8s of the product
     * @param pManufCodeList the manufacturer codes of the product
     * @param pCommunicationMode the communication mode
     * @param pFlashModeButton the flash mode button
     * @param pSocketType the socket type
     * @param pSocketPlacement the socket placement
     * @param pFormFactor the form factor
     * @param pPhysicalLayout the physical layout
     * @param pInstructionType the instruction type
     * @param pExchangeUnitRequiredBeforeCustomization if an exchange unit is required before the
     *            product is customized
     */
    public DataProduct(long pId, String pName, long pProductVersionNumber, long pProductLastUpdated,
            String pDisplayName, long pIconId, DataIdentifier[] pModelIdentifiers,
            DataIdentifier pInstructionIdentifier, String pProductTypeTag, String pFormFactorTag,
            long pRTLDate, List<TAC8> pTAC8List, List<ManufacturerCode> pManufCodeList,
            CommunicationMode pCommunicationMode, FlashModeButton pFlashModeButton,
            SocketType pSocketType, SocketPlacement pSocketPlacement, FormFactor pFormFactor,
            PhysicalLayout pPhysicalLayout, InstructionType pInstructionType,
            boolean pExchangeUnitRequiredBeforeCustomization) {
        aId = pId;
        aName = pName;
        aProductVersionNumber = pProductVersionNumber;
        aProductLastUpdated = pProductLastUpdated;
        aDisplayName = pDisplayName;
        aIconId = pIconId;
        aModelIdentifiers = pModelIdentifiers;
        aInstructionIdentifier = pInstructionIdentifier;
        aProductTypeTag = pProductTypeTag;
        aFormFactorTag = pFormFactorTag;
        aRTLDate = pRTLDate;
        aTAC8List = pTAC8List;
        aManufCodeList = pManufCodeList;
        aCommunicationMode = pCommunicationMode;
        aFlashModeButton = pFlashModeButton;
        aSocketType = pSocketType;
        aSocketPlacement = pSocketPlacement;
        aFormFactor = pFormFactor;
        aPhysicalLayout = pPhysicalLayout;
        aInstructionType = pInstructionType;
        aExchangeUnitRequiredBeforeCustomization = pExchangeUnitRequiredBeforeCustomization;
    }

    /**
     * @return the name of the product
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the TAC8s of the product
     */
    public List<TAC8> getTAC8List() {
        return aTAC8List;
    }

    /**
     * @return the manufacturer codes of the product
     */
    public List<ManufacturerCode> getManufCodeList() {
        return aManufCodeList;
    }

    /**
     * Gets the model numbers of the product: its TAC8s and manufacturer codes.
     *
     * @return the model numbers as text, TAC8s first
     */
    public Set<String> getModelNbrs() {
        Set<String> vModelNbrs = new LinkedHashSet<String>();
        if (aTAC8List != null) {
            for (TAC8 vTac8 : aTAC8List) {
                vModelNbrs.add(vTac8.getAsString());
            }
        }
        if (aManufCodeList != null) {
            for (ManufacturerCode vManufCode : aManufCodeList) {
                vModelNbrs.add(vManufCode.getAsString());
            }
        }
        return vModelNbrs;
    }

    public CommunicationMode getCommunicationMode() {
        return aCommunicationMode;
    }

    public FlashModeButton getFlashModeButton() {
        return aFlashModeButton;
    }

    public SocketType getSocketType() {
        return aSocketType;
    }

    public SocketPlacement getSocketPlacement() {
        return aSocketPlacement;
    }

    public FormFactor getFormFactor() {
        return aFormFactor;
    }

    public PhysicalLayout getPhysicalLayout() {
        return aPhysicalLayout;
    }

    public InstructionType getInstructionType() {
        return aInstructionType;
    }

    /**
     * @return if an exchange unit is required before the product is customized
     */
    public boolean isExchangeUnitRequiredBeforeCustomization() {
        return aExchangeUnitRequiredBeforeCustomization;
    }

    /**
     * Checks that all the connection and handling values of the product are set.
     *
     * @return true if none of them is <code>null</code>
     */
    public boolean isEnumValuesSet() {
        return aCommunicationMode != null && aFlashModeButton != null && aSocketType != null
                && aSocketPlacement != null && aFormFactor != null && aPhysicalLayout != null
                && aInstructionType != null;
    }
}
