/*
 * A locally stored software service. It extends the remote software service with stored file
 * infos, software components, hardware customization keys, a hardware setup key, the sync time,
 * the names of missing files and a security state type key. There are two constructors: one takes
 * explicit values, and the other takes a LocalSoftwareEssServiceBuilder. On the builder path, the
 * properties supply most fields, the builder's file list or file resources supply the file infos,
 * and the construction moment becomes the sync time. Both constructors reject a null model name.
 * The builder path also rejects a missing meta service key when the logic type belongs to the
 * software-service category. equals and hashCode extend the superclass versions with most local
 * fields.
 */
package com.velnenor.cs.ma.localstorage.service;

import com.google.gson.annotations.Since;
import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.ServiceCategory;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.service.builder.LocalSoftwareEssServiceBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class LocalSoftwareEssService extends RemoteSoftwareEssService implements LocalEssService
{

    /**
     * This list is changed in place by replace. It is the same list object passed to the
     * constructor or returned by the builder.
     */
    private List<ServiceFileInfo> aFileInfos;

    private final Set<String> aHWCustomizationKeys;

    private final List<SoftwareComponent> aSWComps;

    /**
     * Epoch milliseconds. getSynchronizationDate returns a fresh Date built from it.
     */
    private final long aSynchTime;

    private final String aHwSetup;

    /**
     * A null or empty list makes isComplete return true.
     */
    private List<String> aIncompleteFiles;

    /**
     * This key is left out of both equals and hashCode, so services that differ only here compare
     * equal.
     */
    private final String aSecurityStateTypeKey;

    /**
     * Used for backward compatibility only, do NOT remove.
     */
    @Since( 1.0 )
    @Deprecated
    private String aSWSecProfileKey;

    /**
     * Used for backward compatibility only, do NOT remove.
     */
    @Since( 1.1 )
    @Deprecated
    private String aSWSecurityStateKey;

    /**
     * The model name check runs only after the superclass constructor has already received the
     * value. pSynchDate must be non-null because getTime is called on it. The lists and set are
     * stored by reference.
     */
    public LocalSoftwareEssService( ServiceId pEveServiceId, String pName,
            ServiceType pServiceType, String pModelId, ModelName pModelName, LogicType pLogicType,
            Customization pCustomization, Link pLink, String pOwner, String pSoftwareRevision,
            String pSoftwareCategory, List<SoftwareComponent> pSWComps, List<ServiceFileInfo> pFileInfos,
            String pMetaServiceKey, Set<String> pHWCustomizationKeys, Date pSynchDate, String pHwSetup,
            List<String> pIncompleteFiles, String pSimLockCustomized, String pSpc, String pSecurityStateTypeKey,
            ReleaseState pReleaseState, Link pTrackLink, Set<RollbackCounter> pRollbackCounters,
            String pAndroidVersion, AndroidVersionUpdateType pAndroidVersionUpdateType )
    {
        super( pEveServiceId, pName, pServiceType,  pModelId, pModelName,
               pLogicType, pLink, pOwner, pSoftwareCategory, pCustomization,
               pSoftwareRevision, pSimLockCustomized, pSpc,
               pReleaseState, pTrackLink, pRollbackCounters,
               pAndroidVersion, pAndroidVersionUpdateType, pMetaServiceKey);
        if( pModelName == null )
        {
            throw new IllegalArgumentException( "ModelName cannot be null" );
        }
        aSWComps = pSWComps;
        aFileInfos = pFileInfos;
        aHWCustomizationKeys = pHWCustomizationKeys;
        aSynchTime = pSynchDate.getTime();
        aHwSetup = pHwSetup;
        aIncompleteFiles = pIncompleteFiles;
        aSecurityStateTypeKey = pSecurityStateTypeKey;
    }

    public LocalSoftwareEssService( LocalSoftwareEssServiceBuilder pBuilder )
    {
        // The model name string is wrapped in a ModelName before the null check below, so a null
        // string reaches the ModelName constructor first.
        super( pBuilder.getEveServiceId(),
                pBuilder.getProperties().getName(),
                pBuilder.getServiceType(),
                pBuilder.getProperties().getModelId(),
                new ModelName( pBuilder.getProperties().getModelName() ),
                pBuilder.getProperties().getLogicType(),
                pBuilder.getProperties().getLink(),
                pBuilder.getProperties().getOwner(),
                pBuilder.getProperties().getSoftwareCategory(),
                pBuilder.getProperties().getCustomization(),
                pBuilder.getProperties().getSoftwareVersion(),
                pBuilder.getProperties().getSimlockCustomized(),
                pBuilder.getProperties().getSpc(),
                pBuilder.getProperties().getReleaseState(),
                pBuilder.getProperties().getTrackLink(),
                pBuilder.getProperties().getRollbackCounters(),
                pBuilder.getProperties().getAndroidVersion(),
                pBuilder.getProperties().getAndroidVersionUpdateType(),
                pBuilder.getProperties().getMetaServiceKey() );
        // The meta service key is required only when the logic type's category is
        // SOFTWARE_SERVICE; other categories may leave it null. getLogicType must be non-null
        // here, or evaluating the condition throws NullPointerException.
        if( pBuilder.getProperties().getMetaServiceKey() == null
                && pBuilder.getProperties().getLogicType()
                .getServiceCategory() == ServiceCategory.SOFTWARE_SERVICE )
        {
            throw new IllegalArgumentException( "MetaServiceKey cannot be null" );
        }
        if( pBuilder.getProperties().getModelName() == null )
        {
            throw new IllegalArgumentException( "ModelName cannot be null" );
        }
        aSWComps = pBuilder.getProperties().getSoftwareComponents();
        aFileInfos = getFileInfos( pBuilder );
        aHWCustomizationKeys = pBuilder.getProperties().getHWCustomizationKeys();
        // On the builder path, the sync time is the moment of construction.
        aSynchTime = new Date().getTime();
        aHwSetup = pBuilder.getProperties().getHwSetupKey();
        aIncompleteFiles = pBuilder.getIncompleteList();
        // This requires a non-null security state type with a non-null key in the builder's
        // properties.
        aSecurityStateTypeKey = pBuilder.getProperties().getSecurityStateType().getKey().getValue();
    }

    /**
     * An explicit ServiceFileInfo list from the builder is used as is. When it is null, one entry
     * is built per file resource, so a builder with no list and two resources yields two entries.
     * The resources list must be non-null, and each content id and size must be non-null for
     * longValue.
     */
    private List<ServiceFileInfo> getFileInfos( LocalSoftwareEssServiceBuilder pBuilder )
    {
        List<ServiceFileInfo> vFileInfos = pBuilder.getServiceFileInfoList();
        if ( vFileInfos == null )
        {
            vFileInfos = new ArrayList<ServiceFileInfo>();
            List<FileResource> vFileResources = pBuilder.getFileResources();
            if ( !vFileResources.isEmpty() )
            {
                for ( FileResource vFileResource : vFileResources )
                {
                    vFileInfos.add( new ServiceFileInfo(
                            new FileContentId( vFileResource.getContentId().longValue() ),
                            vFileResource.getFileId(),
                            vFileResource.getFileKey(),
                            vFileResource.getName(),
                            vFileResource.getFileVersion(),
                            vFileResource.getSize().longValue() ) );
                }
            }
        }
        return vFileInfos;
    }

    @Override
    public List<ServiceFileInfo> getFileInfos()
    {
        return aFileInfos;
    }

    @Override
    public void replace( ServiceFileInfo pOldFileInfo, ServiceFileInfo pNewFileInfo )
    {
        // If either argument is null, the call does nothing. Otherwise only the first entry equal
        // to the old info is removed, and the new info is appended at the end even when nothing
        // was removed, so the list can grow.
        if ( pOldFileInfo != null && pNewFileInfo != null )
        {
            aFileInfos.remove( pOldFileInfo );
            aFileInfos.add( pNewFileInfo );
        }
    }

    @Override
    public List<SoftwareComponent> getSoftwareComponents()
    {
        return aSWComps;
    }

    public Set<String> getHWCustomizationKeys()
    {
        return aHWCustomizationKeys;
    }

    @Override
    public Date getSynchronizationDate()
    {
        return new Date( aSynchTime );
    }

    public String getHwSetup()
    {
        return aHwSetup;
    }

    @Deprecated
    public String getSWSecurityStateKey()
    {
        return aSWSecurityStateKey;
    }

    /**
     * Neither constructor assigns aSWSecProfileKey or aSWSecurityStateKey, so both deprecated
     * getters return null unless reflection-based deserialization filled the fields.
     */
    @Deprecated
    public String getSecurityProfile()
    {
        return aSWSecProfileKey;
    }

    /**
     * Starts from super.hashCode and mixes in file infos, customization keys, hardware setup,
     * incomplete files, components and sync time, matching the fields compared in equals.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ( ( aFileInfos == null )  ? 0 : aFileInfos.hashCode() );
        result = prime * result + ( ( aHWCustomizationKeys == null ) ? 0 : aHWCustomizationKeys.hashCode() );
        result = prime * result + ( ( aHwSetup == null )  ? 0 : aHwSetup.hashCode() );
        result = prime * result + ( ( aIncompleteFiles == null ) ? 0 : aIncompleteFiles.hashCode() );
        result = prime * result + ( ( aSWComps == null )  ? 0 : aSWComps.hashCode() );
        // Folds the long into an int by XOR-ing its high and low halves. For example, 0x100000002
        // has high half 1 and low half 2, so it contributes 3.
        result = prime * result + ( int )( aSynchTime ^ ( aSynchTime >>> 32 ) );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        // After the superclass comparison, the exact-class check keeps subclasses from matching.
        // Each local field is then compared with null-aware equality.
        if ( !super.equals( obj ) )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        LocalSoftwareEssService other = ( LocalSoftwareEssService )obj;
        if ( aFileInfos == null )
        {
            if ( other.aFileInfos != null )
                return false;
        }
        else if ( !aFileInfos.equals( other.aFileInfos ) )
            return false;
        if ( aHWCustomizationKeys == null )
        {
            if ( other.aHWCustomizationKeys != null )
                return false;
        }
        else if ( !aHWCustomizationKeys.equals( other.aHWCustomizationKeys ) )
            return false;
        if ( aHwSetup == null )
        {
            if ( other.aHwSetup != null )
                return false;
        }
        else if ( !aHwSetup.equals( other.aHwSetup ) )
            return false;
        if ( aIncompleteFiles == null )
        {
            if ( other.aIncompleteFiles != null )
                return false;
        }
        else if ( !aIncompleteFiles.equals( other.aIncompleteFiles ) )
            return false;
        if ( aSWComps == null )
        {
            if ( other.aSWComps != null )
                return false;
        }
        else if ( !aSWComps.equals( other.aSWComps ) )
            return false;
        // Sync time is part of equality, so two services built from identical builders a
        // millisecond apart are unequal.
        if ( aSynchTime != other.aSynchTime )
            return false;
        return true;
    }

    @Override
    public boolean isComplete()
    {
        // Any listed file name makes the service incomplete; a null or empty list counts as
        // complete.
        if ( getIncompleteFiles() == null || getIncompleteFiles().isEmpty() )
        {
            return true;
        }

        return false;
    }

    @Override
    public List<String> getIncompleteFiles()
    {
        return aIncompleteFiles;
    }

    /**
     * Returns null for any other type, including null, instead of throwing ClassCastException.
     */
    public static LocalSoftwareEssService cast( Object pObject )
    {
        if ( pObject instanceof LocalSoftwareEssService )
        {
            return ( LocalSoftwareEssService )pObject;
        }

        return null;
    }

    @Override
    public String getSecurityStateTypeKey()
    {
        return aSecurityStateTypeKey;
    }
}
