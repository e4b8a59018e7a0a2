package com.velnenor.cs.ma.fc.core.adapter.devicesession.tracking;

import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierUtil;
import com.velnenor.swup.ecs.tracking.api.xml.DeviceInfoRepresentation;

import java.util.List;

/**
 * This class provides methods for constructing a {@link DeviceInfoRepresentation}.
 */
public class DeviceInfoBuilder
{
    /**
     * The builder writes into this instance rather than a copy, so every setter changes the object
     * the caller passed in, and build returns that same object.
     */
    private final DeviceInfoRepresentation aDeviceInfoRepresentation;

    /**
     * Constructor.
     *
     * @param pDeviceInfoRepresentation The {@link DeviceInfoRepresentation} that will be updated
     *            with information.
     */
    public DeviceInfoBuilder(final DeviceInfoRepresentation pDeviceInfoRepresentation)
    {
        // No null check is made here; a null representation fails only when a setter receives a
        // non-null argument, or is returned as is by build.
        aDeviceInfoRepresentation = pDeviceInfoRepresentation;
    }

    /**
     * Returns an {@link Identifier} with the specified name from the given list of identifiers.
     *
     * @param pIdentifierList The list of identifiers to search.
     * @param pIdentifierName The name of the {@link Identifier} to retrieve.
     * @return An {@link Identifier} with the specified name from the given list of identifiers, or
     *         null.
     */
    public static Identifier getIdentifier(final List<Identifier> pIdentifierList,
            final String pIdentifierName)
    {
        // The name comes first and the list second here, the reverse of this method's own
        // parameter order; swapping them while editing would still compile if both were typed
        // loosely, so keep the order as written.
        return (IdentifierUtil.getValue(pIdentifierName, pIdentifierList));
    }

    /**
     * Returns the resulting {@link DeviceInfoRepresentation}.
     *
     * @return The resulting {@link DeviceInfoRepresentation}.
     */
    public DeviceInfoRepresentation build()
    {
        // Calling build does not end the builder: later setter calls keep changing the
        // representation already returned.
        return aDeviceInfoRepresentation;
    }

    /**
     * Sets the customization data file id in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the customization data file id.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setCDFid(final Identifier pIdentifier)
    {
        // A null identifier leaves the field untouched rather than clearing it, so an earlier
        // value survives a later call with null. Every setter below follows this rule, which lets
        // results of getIdentifier be passed straight in when a name is absent.
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setCustomizationId(pIdentifier.getValue());
        }

        // Returning this allows chained calls such as new
        // DeviceInfoBuilder(r).setModel(m).setSWVer(v).build().
        return this;
    }

    /**
     * Sets the customization data file version in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the customization data file version.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setCDFver(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setCustomizationRevision(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the model object name in the {@link DeviceInfoRepresentation}.
     *
     * @param pModel The {@link Model} that contains the model object name.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setModelObjectName(final Model pModel)
    {
        if (pModel != null)
        {
            // Only the Model itself is checked for null; a Model whose getName returns null throws
            // a NullPointerException here instead of being skipped.
            aDeviceInfoRepresentation.setModelObjectName(pModel.getName().getValue());
        }

        return this;
    }

    /**
     * Sets the model in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the model.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setModel(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setModel(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the security state in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the security state.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setSecurityState(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setSecurityState(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the security state key in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the security state key.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setSecurityStateKey(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setSecurityStateKey(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the security state type in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the security state type.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setSecurityStateType(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setSecurityStateType(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the software id in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the software id.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setSWId(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setSwId(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the software version in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the software version.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setSWVer(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setSWVer(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the spc value in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the spc value.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setSpc(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setSpc(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the build variant in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the build variant.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setBuildVariant(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setBuildVariant(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the android version in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the android version.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setAndroidVersion(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setAndroidVersion(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the vbmeta parameter in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the vbmeta parameter.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setVbmeta(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setVbmeta(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the NFC firmware version in the {@link DeviceInfoRepresentation}.
     *
     * @param pIdentifier The {@link Identifier} that contains the NFC firmware version.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setNFCFirmware(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setNFCFirmware(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Sets the IPS serial number in the {@link DeviceInfoRepresentation}.
     * 
     * @param pIdentifier The {@link Identifier} that contains the IPS SN.
     * @return The {@DeviceInfoBuilder} that has been updated.
     */
    public DeviceInfoBuilder setIpsSN(final Identifier pIdentifier)
    {
        if (pIdentifier != null)
        {
            aDeviceInfoRepresentation.setIpsSN(pIdentifier.getValue());
        }

        return this;
    }

    /**
     * Helper class for retrieving identifiers from a given list.
     */
    public class IdentifierRetriever
    {
        /**
         * This field is public and final: the list reference cannot be replaced, but callers can
         * still read it directly, and changes made to the list by whoever holds it show up in
         * later lookups.
         */
        public final List<Identifier> aIdentifierList;

        /**
         * Constructor.
         *
         * @param pIdentifiers The list of {@link Identifier}s.
         */
        public IdentifierRetriever(final List<Identifier> pIdentifiers)
        {
            aIdentifierList = pIdentifiers;
        }

        /**
         * Constructor.
         *
         * @param pIdentificationResult The {@link ModifiedIdentificationResult} that contains the
         *            list of {@link Identifier}s.
         */
        public IdentifierRetriever(final ModifiedIdentificationResult pIdentificationResult)
        {
            // The list is taken once, at construction; identifiers set on the result afterwards
            // are not seen by this retriever. It holds the normal identifiers followed by the
            // platform specific ones.
            aIdentifierList = pIdentificationResult.getAllIdentifiers();
        }
        
        /**
         * Returns an {@link Identifier} with the specified name from the list of identifiers.
         *
         * @param pIdentifierName The name of the {@link Identifier} to retrieve.
         * @return An {@link Identifier} with the specified name from the list of identifiers, or
         *         null.
         */
        public Identifier getIdentifier(final String pIdentifierName)
        {
            // All lookups go through the static helper, so both ways of building a retriever
            // search in the same manner.
            return DeviceInfoBuilder.getIdentifier(aIdentifierList, pIdentifierName);
        }
    }
}
