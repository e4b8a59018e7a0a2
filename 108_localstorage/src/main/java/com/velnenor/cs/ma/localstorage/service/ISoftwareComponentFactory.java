/*
 * Converts domain SoftwareComponent objects into shared ISoftwareComponent values backed by
 * ISoftwareComponentImpl. Each component's type string is resolved against the
 * SoftwareComponentType enum, and the part id and version are copied across unchanged. Any failure
 * aborts the whole conversion with an IllegalArgumentException instead of skipping the entry.
 */
package com.velnenor.cs.ma.localstorage.service;

import com.velnenor.cs.ess.shared.software.ISoftwareComponent;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Factory to transform Software Components to representation used in CSS-shared.
 */
public class ISoftwareComponentFactory
{

    private ISoftwareComponentFactory()
    {
        // Static utility class
    }

    /**
     * The result is a HashSet, so components equal in type, part id and version collapse into one
     * entry. An empty input yields an empty set.
     */
    public static Set<ISoftwareComponent> toISoftwareComponents( Collection<SoftwareComponent> pSoftwareComponents )
    throws IllegalArgumentException
    {
        HashSet<ISoftwareComponent> vSWCompSet = new HashSet<ISoftwareComponent>();
        for ( SoftwareComponent vSWComp : pSoftwareComponents )
        {
            // The part id comes from the "or empty string" accessor, while the version is passed
            // on as returned and may be null.
            String vPartId = vSWComp.getPartIdOrEmptyString();
            String vVer = vSWComp.getVersion();
            String vTypeStr = vSWComp.getType();
            try
            {
                // valueOf is case-sensitive. It throws on an unknown name and throws
                // NullPointerException on a null name; both are caught below and rethrown with the
                // offending string in the message.
                SoftwareComponentType vType = SoftwareComponentType.valueOf( vTypeStr );
                ISoftwareComponent vISWComp = toISoftwareComponent( vType, vPartId, vVer );
                vSWCompSet.add( vISWComp );
            }
            catch ( Exception pEx )
            {
                /*
                 * An unknown or missing SoftwareComponentType is rejected.
                 */
                throw new IllegalArgumentException( "Failed to find the Service's Software Component Type '"
                    + vTypeStr + "': " + pEx.getMessage(),
                    pEx );
            }
        }
        return vSWCompSet;
    }

    public static ISoftwareComponent toISoftwareComponent( SoftwareComponentType pType, String pPartId, String pVersion )
    {
        return new ISoftwareComponentImpl( pType, pPartId, pVersion );
    }

}
