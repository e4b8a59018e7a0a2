/*
 * Defines the base for a device update platform. Subclasses supply the security states, hardware
 * setups, customizations, service definitions and version-info factories, and this class indexes
 * them and answers key and identifier queries. The constructor fixes the order: software service
 * definitions are indexed by package style, then the security state list is created, and the
 * product service definition table and security-state-type table are derived from that list. Key
 * lookups scan a list or read a map and return null when nothing matches. Identifier matching
 * throws UpdatePlatformException when more than one candidate fits.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.MetaService;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.software.ISoftwareComponent;
import com.velnenor.cs.ess.shared.software.SoftwareVariant;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class UpdatePlatform {
    private String aName;
    private KeyString aKey;
    private CaseSensitivity aSecurityStateCaseSensitivity;
    /**
     * Two-level table from package style to logic type to definition, filled once in the
     * constructor for COMMERCIAL and PRERELEASE only.
     */
    private Map<SwPkgStyle, Map<LogicType, ServiceDefinition>> aSoftwareServiceDefinitions;
    /**
     * One inner table per distinct security state type found among the security states, each
     * mapping logic type to product service definition.
     */
    private Map<SecurityStateType, Map<LogicType, ServiceDefinition>> aProductServiceDefinitions;
    /**
     * Security state types keyed by their own key, derived from the security states for lookup by
     * getSecurityStateType.
     */
    private Map<KeyString, SecurityStateType> aSecurityStateTypeMap;
    /**
     * The list returned by createSecurityStates, kept as is and handed out directly by
     * getSecurityStates.
     */
    private List<SecurityState> aSecurityStates;

    protected UpdatePlatform(KeyString pKey, String pName, CaseSensitivity pSecurityStateCaseSensitivity) {
        this.aName = pName;
        this.aKey = pKey;
        this.aSecurityStateCaseSensitivity=pSecurityStateCaseSensitivity;
        // The subclass implementations of getSoftwareServiceDefinitions, createSecurityStates and
        // getProductServiceDefinitions are called from here, before the subclass's own constructor
        // body runs.
        initSoftwareServiceDefinitionMap();
        // Must come before the next two calls, because both read getSecurityStates() to find the
        // security state types.
        initSecurityStates();
        initProductServiceDefinitionMap();
        initSecurityStateTypeMap();
    }

    public String getName() {
        return this.aName;
    }

    public KeyString getKey() {
        return this.aKey;
    }

    private void initSecurityStates() {
        this.aSecurityStates = createSecurityStates();
    }

    protected abstract List<SecurityState> createSecurityStates();
    
    /**
     * Final, so every lookup in this class reads the one list created at construction.
     */
    public final List<SecurityState> getSecurityStates(){
        return aSecurityStates;
    }
    
    
    public abstract List<HwSetup> getHwSetups();

    public abstract HWCustomizations getHWCustomizations();

    /**
     * Finds a HWCustomization by key within the HWCustomizations object returned by {@link #getHWCustomizations()}.
     */
    public HWCustomization getHWCustomizationByKey(KeyString pKeyString) {
        HWCustomizations vHWCustomizations = getHWCustomizations();
        return vHWCustomizations.findHWCustomizationByKey(pKeyString);
    }

    /**
     * 
     * @return The {@link SecurityState} with key pKeyString or null, if no such SecurityState exists.
     */
    public SecurityState getSecurityStateByKey(KeyString pKeyString) {
        for (SecurityState vSecurityState : getSecurityStates()) {
            if (vSecurityState.getKey().equals(pKeyString)) {
                return vSecurityState;
            }
        }
        return null;
    }

    /**
     *
     * @param pIdentifiers
     * @return The single matching securityState (or null if no matching state was
     *         found).
     */
    public SecurityState findSecurityState(Collection<KeyValuePair> pIdentifiers) {
        // All matches are collected instead of stopping at the first, so an ambiguous identifier
        // set is detected. For example, two states matching the same identifiers lead to an
        // exception, not an arbitrary pick.
        List<SecurityState> vMatchingSecStates=new ArrayList<SecurityState>();
        for (SecurityState vSecurityState:getSecurityStates()) {
            // Matching uses the case sensitivity passed to the constructor.
            if (vSecurityState.matches(pIdentifiers,getSecurityStateCaseSensitivity())) {
                vMatchingSecStates.add(vSecurityState);
            }
        }
        if (vMatchingSecStates.size()==0){
            return null;
        } else if (vMatchingSecStates.size()==1){
            return vMatchingSecStates.get(0);
        } else {
            throw new UpdatePlatformException("Multiple SecurityStates matched! States: " +  vMatchingSecStates+ " Identifiers: " + pIdentifiers);
        }
    }
    
   protected final CaseSensitivity getSecurityStateCaseSensitivity(){
       return aSecurityStateCaseSensitivity;
   }
    
    
    
    public HwSetup findHWSetup(Collection<KeyValuePair> pIdentifiers) {
        // Follows the same zero, one or many rule as findSecurityState, but over getHwSetupList()
        // and without a case sensitivity argument.
        List<HwSetup> vMatchingSetups=new ArrayList<HwSetup>();
        
        for (HwSetup vHwSetup: getHwSetupList()) {
            if (vHwSetup.matches(pIdentifiers)){
                vMatchingSetups.add(vHwSetup);
            }
        }
        if (vMatchingSetups.size()==0){
            return null;
        } else if (vMatchingSetups.size()==1) {
            return vMatchingSetups.get(0);
        } else {
            throw new UpdatePlatformException("Multiple HWSetups matched! HWSetups: " + vMatchingSetups + 
                    " Identifiers: " + pIdentifiers);
        }
    }
    
    public Set<SWSecurityState> getSWSecurityStates(CustomizationType pCustomizationType) {
        // A set, so a software security state reachable from several security states is returned
        // once.
        HashSet<SWSecurityState> vResult = new HashSet<SWSecurityState>();
        for (SecurityState vSecurityState : getSecurityStates()) { //TODO: Why iterate over the SecSt.s and then over the SwSt.s? Can't we directly use
                                                                   // SwSt.s?
            Set<SWSecurityState> vSwStatesList = vSecurityState.getMatchingSWSecurityStates();
            for (SWSecurityState vState : vSwStatesList) {
                // Keeps only states whose customization type equals the requested one; states of
                // other types are skipped.
                if (vState.getCustomizationType().equals(pCustomizationType)) {
                    vResult.add(vState);
                }
            }
        }
        return vResult;
    }
    
    public abstract SWSecurityState getDefaultCSSWSecurityState();

    public Set<SWSecurityState> getAllSWSecurityStates() {
        HashSet<SWSecurityState> vResult = new HashSet<SWSecurityState>();
        for (SecurityState vSecurityState : getSecurityStates()) {
            vResult.addAll(vSecurityState.getMatchingSWSecurityStates());
        }
        return vResult;
    }

    public SWSecurityState getSWSecurityStateByKey(KeyString pKey) {
        // Rebuilds the full set from all security states on each call, then scans it linearly; if
        // keys repeat, which one is returned depends on HashSet order.
        Set<SWSecurityState> vSWSecurityStates = getAllSWSecurityStates();
        for (SWSecurityState vSWSecurityState : vSWSecurityStates) {
            if (vSWSecurityState.getKey().equals(pKey)) {
                return vSWSecurityState;
            }
        }
        return null;
    }

    /**
     * findHWSetup iterates through this method, so it sees exactly what getHwSetups returns.
     */
    public List<HwSetup> getHwSetupList() {
        return getHwSetups();
    }

    /** Returns "true" in all cases; subclasses may override this. */
    public boolean isServicePossible(MetaService pMetaService, DeviceIdentifiers pDeviceIdentifiers, VersionInfo pSource, VersionInfo pTarget) {
        return true;
    }

    public HwSetup getHwSetupByKey(KeyString pKey) {
        // Linear scan in list order; the first setup with an equal key wins and null means no
        // match.
        List<HwSetup> vAllSetups = getHwSetups();
        for (HwSetup vCurrent : vAllSetups) {
            if (vCurrent.getKey().equals(pKey)) {
                return vCurrent;
            }
        }
        return null;
    }

    /**
     * Creates a {@link VersionInfo} for this UpdatePlatform.
     * 
     * @param pComponents
     *            - A Set of all the installed components of for this platform.
     * @param pCustomizationType
     *            - The customization type of this device.
     * @return The VersionInfo
     */
    public abstract VersionInfo createFromSoftwareComponents(Set<? extends ISoftwareComponent> pComponents, CustomizationType pCustomizationType);

    /**
     * Creates a {@link VersionInfo} for this UpdatePlatform.
     * 
     * @param pDeviceIdentifiers
     *            - The identifiers of the device.
     * @return The VersionInfo
     */
    public abstract VersionInfo createFromIdentifiers(DeviceIdentifiers pDeviceIdentifiers);

    public abstract Set<SoftwareVariant> getSoftwareVariants(CustomizationType pCustomizationType);

    /**
     *
     * @param pSwPkgStyle
     * @param pCustomizationType
     * @return The SoftwarePackageDefinition for pSwPkgStyle/pCustomizationType.
     */
    public abstract SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle, CustomizationType pCustomizationType);

    /**
     * List all ServiceDefinitions for product services.
     */
    public abstract List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType);

    /**
     * List all ServiceDefinitions for software services.
     */
    public abstract List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle);

    public final Set<SecurityStateType> getSecurityStateTypes(){
        // Builds a new set on each call; types that are equal collapse into one entry. Both init
        // methods below depend on this.
        Set<SecurityStateType>vSecurityStateTypes=new HashSet<SecurityStateType>();
        for (SecurityState vSecurityState:getSecurityStates()){
            vSecurityStateTypes.add(vSecurityState.getSecurityStateType());
        }
        return vSecurityStateTypes;
    }
    
    private void initSoftwareServiceDefinitionMap() {
        aSoftwareServiceDefinitions = new HashMap<SwPkgStyle, Map<LogicType, ServiceDefinition>>();
        // Each inner map is placed in the outer map and then filled from the subclass's definition
        // list for that style.
        HashMap<LogicType, ServiceDefinition> vCommercialMap = new HashMap<LogicType, ServiceDefinition>();
        aSoftwareServiceDefinitions.put(SwPkgStyle.COMMERCIAL, vCommercialMap);
        for (ServiceDefinition vCurrentServiceDef : getSoftwareServiceDefinitions(SwPkgStyle.COMMERCIAL)) {
            // A later definition with the same logic type replaces an earlier one, so the last in
            // the list wins.
            vCommercialMap.put(vCurrentServiceDef.getLogicType(), vCurrentServiceDef);
        }
        HashMap<LogicType, ServiceDefinition> vPreReleaseMap = new HashMap<LogicType, ServiceDefinition>();
        aSoftwareServiceDefinitions.put(SwPkgStyle.PRERELEASE, vPreReleaseMap);
        for (ServiceDefinition vCurrentServiceDefinition : getSoftwareServiceDefinitions(SwPkgStyle.PRERELEASE)) {
            vPreReleaseMap.put(vCurrentServiceDefinition.getLogicType(), vCurrentServiceDefinition);
        }
    }
    
    private void initProductServiceDefinitionMap() {
        aProductServiceDefinitions = new HashMap<SecurityStateType, Map<LogicType, ServiceDefinition>>();
        Set<SecurityStateType> vSecurityStateTypes = getSecurityStateTypes();
        for (SecurityStateType vSecurityStateType : vSecurityStateTypes) {
            // Every distinct type gets a map, even one with no definitions, so lookups for a known
            // type with an unknown logic type return null.
            HashMap<LogicType, ServiceDefinition> vMap = new HashMap<LogicType, ServiceDefinition>();
            aProductServiceDefinitions.put(vSecurityStateType, vMap);
            List<ServiceDefinition> vServiceDefinitions = getProductServiceDefinitions(vSecurityStateType);
            for (ServiceDefinition vServiceDefinition : vServiceDefinitions) {
                vMap.put(vServiceDefinition.getLogicType(), vServiceDefinition);
            }
        }
    }
    
    /**
     * 
     * @param pSwPkgStyle
     * @param pLogicType
     * @return Null only if the logic type is unknown or unsupported for this SwPkgStyle.
     */
    public ServiceDefinition getSoftwareServiceDefinition(SwPkgStyle pSwPkgStyle, LogicType pLogicType) {
        if (this.aSoftwareServiceDefinitions==null){
            initSoftwareServiceDefinitionMap();
        }
        // Only COMMERCIAL and PRERELEASE have inner maps. For any other style the outer get
        // returns null and the chained get throws NullPointerException.
        return this.aSoftwareServiceDefinitions.get(pSwPkgStyle).get(pLogicType);
    }
    
    /**
     * 
     * @param pSecurityStateType
     * @param pLogicType
     * @return Null only if the logic type is unknown or unsupported for this
     *         SecurityStateType.
     */
    public ServiceDefinition getProductServiceDefinition(SecurityStateType pSecurityStateType, LogicType pLogicType){
        if (this.aProductServiceDefinitions==null){
            initProductServiceDefinitionMap();
        }
        // A security state type that none of the security states carries has no inner map, so the
        // chained get throws NullPointerException.
        return this.aProductServiceDefinitions.get(pSecurityStateType).get(pLogicType);
    }
   
    public boolean isLogicTypeSupportedForSwPkgStyle(LogicType pLogicType, SwPkgStyle pSwPkgStyle){
        // True exactly when a definition is registered for this style and logic type; the
        // NullPointerException case of getSoftwareServiceDefinition applies here too.
        return getSoftwareServiceDefinition(pSwPkgStyle, pLogicType) != null;
    }

    
    public Set<LogicType> getSupportedLogicTypesForProductServices(SecurityStateType pSecurityStateType){
    	// Reads the table directly; a type with no inner map makes vTypes null and the loop throws
    	// NullPointerException.
    	Map<LogicType, ServiceDefinition> vTypes = this.aProductServiceDefinitions.get(pSecurityStateType);
        // Copies the keys into a new set, so callers can change the result without touching the
        // table.
        Set<LogicType> vLogicTypes = new HashSet<LogicType>();
        for (Map.Entry<LogicType, ServiceDefinition> entry : vTypes.entrySet()) {
            LogicType key = entry.getKey();
            vLogicTypes.add(key);
        }
        return vLogicTypes;
    }
    
    public Set<LogicType> getSupportedLogicTypesForSoftwareServices(SwPkgStyle pSwPkgStyle){
    	// Same pattern as the product variant: a style other than COMMERCIAL or PRERELEASE leaves
    	// vTypes null.
    	Map<LogicType, ServiceDefinition> vTypes = this.aSoftwareServiceDefinitions.get(pSwPkgStyle);
        Set<LogicType> vLogicTypes = new HashSet<LogicType>();
        for (Map.Entry<LogicType, ServiceDefinition> vEntry : vTypes.entrySet()) {
            LogicType vLogicType = vEntry.getKey();
            vLogicTypes.add(vLogicType);
        }
        return vLogicTypes;
    }

    public abstract FileKey createFileKey(String pFileName);
    
    private void initSecurityStateTypeMap(){
        // If two distinct types share a key, the one visited later in HashSet order overwrites the
        // other.
        aSecurityStateTypeMap=new HashMap<>();
        Set<SecurityStateType> vSecurityStateTypes = getSecurityStateTypes();
        for (SecurityStateType vSecurityStateType:vSecurityStateTypes){
            aSecurityStateTypeMap.put(vSecurityStateType.getKey(), vSecurityStateType);
        }
    }
    
    public SecurityStateType getSecurityStateType(KeyString pSecurityStateTypeKey){
        // Returns null for a key that no security state's type carries.
        return aSecurityStateTypeMap.get(pSecurityStateTypeKey);
    }
    
    @Override
    public String toString() {
        // Shows only name and key; the tables and security states are left out.
        return "UpdatePlatform [aName=" + this.aName + ", aKey=" + this.aKey + "]";
    }
}
