package com.velnenor.cs.ma.fc.core.adapter.devicesession.tracking;

import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationResult;
import com.velnenor.cs.ma.domain.identifier.Flag;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierCollection;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Contains the identification information gathered during identification, together with the
 * device unit descriptor, flags and platform specific identifiers.
 * <p>
 * Unlike {@link IdentificationResult}, the identifiers and flags of this object can be replaced
 * after creation.
 * </P>
 */
public class ModifiedIdentificationResult extends IdentificationResult
{
    private DeviceUnitDescriptor aDeviceUnitDescriptor;

    private Collection<Flag> aFlags;

    /**
     * An empty list here means "not replaced": getIdentifiers then falls back to the identifiers
     * given to the superclass.
     */
    private List<Identifier> aModifiedIdentifiers = Collections.emptyList();

    private List<Identifier> aPlatformSpecificIdentifiers = Collections.emptyList();

    /**
     * Constructor.
     *
     * @param pDeviceUnitDescriptor the {@code DeviceUnitDescriptor}
     * @param pIdentifierCollection the identifiers
     * @param pCollection the flags
     * @param pGenericIdentificationTracking the generic identification tracking
     * @param pIdentificationCodes the identification result code
     * @param pIdentificationCause the identification cause
     */
    public ModifiedIdentificationResult(final DeviceUnitDescriptor pDeviceUnitDescriptor,
            final IdentifierCollection pIdentifierCollection,
            final Collection<Flag> pCollection,
            final GenericIdentificationTracking pGenericIdentificationTracking,
            final int pIdentificationCodes,
            final Exception pIdentificationCause)
    {
        // The platform specific identifiers are kept apart from the ones handed to the superclass,
        // so getIdentifiers never includes them; only getAllIdentifiers and
        // getIdentifierCollection join the two.
        super(pIdentifierCollection.getIdentifiers(),
                pGenericIdentificationTracking,
                pIdentificationCause,
                pIdentificationCodes);
        aPlatformSpecificIdentifiers = pIdentifierCollection.getPlatformSpecificIdentifiers();
        aDeviceUnitDescriptor = pDeviceUnitDescriptor;
        // The flags are copied, so later changes to the caller's collection do not reach this
        // object. A null collection throws a NullPointerException here.
        aFlags = new ArrayList<>(pCollection);
    }

    /**
     * @return a new {@link IdentifierCollection} of the identifiers and platform specific
     *         identifiers
     */
    public IdentifierCollection getIdentifierCollection()
    {
        return new IdentifierCollection(getIdentifiers(),
                aPlatformSpecificIdentifiers);
    }

    /**
     * @return the identificationCause
     */
    public Optional<Exception> getResultCause()
    {
        return Optional.ofNullable(getException());
    }

    /**
     * @return aDeviceUnitDescriptor
     */
    public DeviceUnitDescriptor getDeviceUnitDescriptor()
    {
        return aDeviceUnitDescriptor;
    }

    /**
     * Allows setting an initialized {@link DeviceUnitDescriptor}, since it can be
     * modified after object creation.
     *
     * @param pDeviceUnitDescriptor the new device unit descriptor
     */
    public void setDeviceUnitDescriptor(DeviceUnitDescriptor pDeviceUnitDescriptor)
    {
        aDeviceUnitDescriptor = pDeviceUnitDescriptor;
    }

    /**
     * @return the identifiers followed by the platformSpecificIdentifiers
     */
    public List<Identifier> getAllIdentifiers()
    {
        // The order is fixed: identifiers first, then platform specific ones, so a name lookup
        // that returns the first match will prefer a normal identifier over a platform specific
        // one with the same name.
        return Stream.concat(getIdentifiers().stream(), aPlatformSpecificIdentifiers.stream())
                .collect(Collectors.toList());
    }

    @Override
    public List<Identifier> getIdentifiers()
    {
        // Because emptiness is the marker, passing an empty list to setIdentifiers cannot clear
        // the identifiers; the original ones from construction come back instead.
        if (aModifiedIdentifiers.isEmpty())
        {
            return super.getIdentifiers();
        }
        else
        {
            return Collections.unmodifiableList(aModifiedIdentifiers);
        }
    }

    /**
     * @param pIdentifiers identifiers replacing the original ones
     */
    public void setIdentifiers(final List<Identifier> pIdentifiers)
    {
        // The list is wrapped, not copied: later changes made through the caller's own reference
        // still show up here.
        aModifiedIdentifiers = Collections.unmodifiableList(pIdentifiers);
    }

    /**
     * @param pIdentifiers platformSpecificIdentifiers
     */
    public void setPlatformSpecificIdentifiers(final List<Identifier> pIdentifiers)
    {
        // Unlike setIdentifiers, an empty list here takes effect, and
        // hasPlatformSpecificIdentifiers then returns false.
        aPlatformSpecificIdentifiers = Collections.unmodifiableList(pIdentifiers);
    }

    /**
     * @return if there are any platformSpecificIdentifiers present
     */
    public boolean hasPlatformSpecificIdentifiers()
    {
        return !aPlatformSpecificIdentifiers.isEmpty();
    }

    /**
     * @return platformSpecificIdentifiers
     */
    public List<Identifier> getPlatformSpecificIdentifiers()
    {
        return Collections.unmodifiableList(aPlatformSpecificIdentifiers);
    }

    public List<Flag> getFlags()
    {
        // A fresh copy is returned on each call, so changes to it never reach the stored flags.
        return new ArrayList<>(aFlags);
    }

    public void setFlags(final List<Flag> pFlags)
    {
        aFlags = new ArrayList<>(pFlags);
    }

}
