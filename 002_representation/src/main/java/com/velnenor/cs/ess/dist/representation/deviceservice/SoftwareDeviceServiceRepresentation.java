/*
 * Extends the software device service info with software components, file resources, service
 * config entries, hWCustomizationKeys, hwSetupKey and the security state type, bound to XML as
 * software-device-service. Its constructor forwards nineteen arguments to
 * SoftwareDeviceServiceInfoRepresentation and keeps six here, and the getters return the stored
 * objects unchanged. equals and hashCode layer these six fields over the whole parent chain.
 */
package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.customization.CustomizationRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileResourceRepresentation;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Representation for software device service.
 */

@XmlRootElement(name = "software-device-service")
@XmlType(
        propOrder = { "softwareComponents",
                "fileResources",
                "serviceConfigEntries",
                "hWCustomizationKeys",
                "hwSetupKey",
                "securityStateType" } )
public class SoftwareDeviceServiceRepresentation extends SoftwareDeviceServiceInfoRepresentation {

    // Wrapped list written as software-components holding one software-component per entry; unlike
    // SoftwareComponentListRepresentation, nothing here drops duplicates.
    @XmlElementWrapper(name = "software-components")
    @XmlElement(name = "software-component")
    private List<SoftwareComponentRepresentation> softwareComponents;

    @XmlElementWrapper(name = "file-resources")
    @XmlElement(name = "file-resource")
    private List<FileResourceRepresentation> fileResources;

    @XmlElementWrapper(name = "service-config-entries")
    @XmlElement(name = "service-config-entry")
    private List<ServiceConfigEntryRepresentation> serviceConfigEntries;

    // A Set, so duplicate keys collapse and equality ignores order; the XML order follows the
    // set's iteration order.
    @XmlElementWrapper(name = "hw-customization-keys")
    @XmlElement(name = "hw-customization-key")
    private Set<String> hWCustomizationKeys;

    @XmlElement(name = "hw-setup-key")
    private String hwSetupKey;

    // The security state type is stored in this class and comes last in the XML element order.
    @XmlElement(name = "security-state-type")
    private SecurityStateType securityStateType;

    // Fields are not initialised here, so on an instance built by JAXB the lists and set stay null
    // unless unmarshalling sets them; when their wrapper elements are absent, the getters return
    // null rather than an empty collection.
    protected SoftwareDeviceServiceRepresentation() {

    }

    // Twenty-five positional arguments: category, antiRollbackCounters, androidVersion and
    // androidVersionUpdateType come after the six own fields here but are forwarded in the
    // parent's order.
    public SoftwareDeviceServiceRepresentation( String name,
            String productId,
            String productName,
            String modelId,
            String modelName,
            LogicType logicType,
            Link link,
            ReleaseState releaseState,
            CustomizationRepresentation customization,
            String owner,
            String softwareVersion,
            String id,
            String metaServiceKey,
            String simlockCustomized,
            Link trackLink,
            List<SoftwareComponentRepresentation> softwareComponents,
            List<FileResourceRepresentation> fileResources,
            List<ServiceConfigEntryRepresentation> serviceConfigEntries,
            Set<String> hWCustomizationKeys,
            String hwSetupKey,
            SecurityStateType securityStateType,
            String category,
            Set<AntiRollbackCounterRepresentation> antiRollbackCounters,String androidVersion ,
            AndroidVersionUpdateType androidVersionUpdateType) {
        super( name,
                productId,
                productName,
                modelId,
                modelName,
                logicType,
                link,
                releaseState,
                customization,
                owner,
                softwareVersion,
                id,
                metaServiceKey,
                simlockCustomized,
                trackLink,
                category,
                antiRollbackCounters,androidVersion,androidVersionUpdateType);
        // Collections are kept by reference with no copy, so later changes by the caller to these
        // lists or the set appear in this object.
        this.softwareComponents = softwareComponents;
        this.fileResources = fileResources;
        this.serviceConfigEntries = serviceConfigEntries;
        this.hWCustomizationKeys = hWCustomizationKeys;
        this.hwSetupKey = hwSetupKey;
        this.securityStateType = securityStateType;
    }

    /**
     * Get fileResources.
     *
     * @return fileResources
     */
    public List<FileResourceRepresentation> getFileResources() {
        return fileResources;
    }

    /**
     * Get service config entries.
     *
     * @return service config entries
     */
    public List<ServiceConfigEntryRepresentation> getServiceConfigEntries() {
        return serviceConfigEntries;
    }

    /**
     * Get software components.
     *
     * @return software components
     */
    public List<SoftwareComponentRepresentation> getSoftwareComponents() {
        // Returns the stored list itself, which is null if null was passed in.
        return softwareComponents;
    }

    /**
     * Get SecurityStateType.
     *
     * @return SecurityStateType
     */
    public SecurityStateType getSecurityStateType() {
        return securityStateType;
    }

    /**
     * Get hWCustomizationKey.
     *
     * @return hWCustomizationKey
     */
    public Set<String> getHWCustomizationKeys() {
        return hWCustomizationKeys;
    }

    /**
     * Get hwSetupKey.
     *
     * @return hwSetupKey
     */
    public String getHwSetupKey() {
        return hwSetupKey;
    }

    @Override
    public int hashCode() {
        // Hashes the parent chain's result plus the six fields compared in equals.
        return Objects.hash( super.hashCode(),
                fileResources,
                hWCustomizationKeys,
                hwSetupKey,
                serviceConfigEntries,
                softwareComponents,
                securityStateType);
    }

    @Override
    public boolean equals( Object pObj ) {
        if( pObj == null || ( getClass() != pObj.getClass() ) ) {
            return false;
        }

        SoftwareDeviceServiceRepresentation vOther = (SoftwareDeviceServiceRepresentation)pObj;

        // Lists compare in order, while the key set ignores order: components [A, B] against [B,
        // A] make two objects unequal, but keys {x, y} against {y, x} leave them equal.
        return super.equals( pObj ) &&
                Objects.equals( fileResources, vOther.fileResources ) &&
                Objects.equals( hWCustomizationKeys, vOther.hWCustomizationKeys ) &&
                Objects.equals( hwSetupKey, vOther.hwSetupKey ) &&
                Objects.equals( serviceConfigEntries, vOther.serviceConfigEntries ) &&
                Objects.equals( softwareComponents, vOther.softwareComponents ) &&
                Objects.equals( securityStateType, vOther.securityStateType );
    }
}
