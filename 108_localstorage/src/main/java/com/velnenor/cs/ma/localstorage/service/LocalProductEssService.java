/*
 * A locally stored product service. It extends the remote product service with the files stored
 * for it, the time it was synchronized, the names of files still missing, and a security state
 * type key. It can be built from explicit values or from a LocalProductEssServiceBuilder. On the
 * builder path, the file list is taken from the builder or derived from its file resources, and
 * the construction moment becomes the sync time. The deprecated field carries a Gson @Since marker
 * and is never assigned by either constructor.
 */
package com.velnenor.cs.ma.localstorage.service;

import com.google.gson.annotations.Since;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.service.RemoteProductEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.service.builder.LocalProductEssServiceBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class LocalProductEssService extends RemoteProductEssService implements LocalEssService
{
    private List<ServiceFileInfo> aFileInfos;

    /**
     * Kept as epoch milliseconds. getSynchronizationDate wraps it in a new Date on each call, so
     * callers cannot alter the stored time.
     */
    private final long aSynchTime;

    /**
     * A null or empty list makes isComplete return true.
     */
    private List<String> aIncompleteFiles;

    /**
     * Used for backward compatibility only, do NOT remove.
     */
    @Since( 1.0 )
    @Deprecated
    private String aSignMode;

    private String aSecurityStateTypeKey;

    /**
     * pSynchDate must be non-null because getTime is called on it. The file info and
     * incomplete-file lists are stored by reference, not copied.
     */
    public LocalProductEssService( ServiceId pId, Link pLink, ServiceType pServiceType, LogicType pLogicType,
            List<ServiceFileInfo> pFileInfos, String pName, String pModelId,
            ModelName pModelName, Date pSynchDate, String pSecurityStateTypeKey, List<String> pIncompleteFiles,
            ReleaseState pReleaseState, Set<RollbackCounter> pRollbackCounters, boolean pIsRollbackService )
    {
        super( pId, pLink, pServiceType, pLogicType, pName, pModelId,
                pModelName, pReleaseState, pRollbackCounters );
        aFileInfos = pFileInfos;
        aSynchTime = pSynchDate.getTime();
        aIncompleteFiles = pIncompleteFiles;
        aSecurityStateTypeKey = pSecurityStateTypeKey;
    }

    /**
     * The builder's properties must supply a security state type with a key; otherwise the
     * dereference chain at the end throws NullPointerException.
     */
    public LocalProductEssService( LocalProductEssServiceBuilder pBuilder )
    {
        super( pBuilder.getEveServiceId(),
                pBuilder.getProperties().getLink(),
                pBuilder.getServiceType(),
                pBuilder.getProperties().getLogicType(),
                pBuilder.getProperties().getName(),
                pBuilder.getProperties().getModelId(),
                new ModelName( pBuilder.getProperties().getModelName() ),
                pBuilder.getProperties().getReleaseState(),
                pBuilder.getProperties().getRollbackCounters() );
        aFileInfos = getFileInfos( pBuilder );
        // On the builder path, the sync time is the moment of construction, not a value from the
        // builder.
        aSynchTime = new Date().getTime();
        aIncompleteFiles = pBuilder.getIncompleteList();
        aSecurityStateTypeKey = pBuilder.getProperties().getSecurityStateType().getKey().getValue();
    }

    /**
     * An explicit ServiceFileInfo list from the builder is used as is. Only when it is null are
     * entries derived from the builder's file resources, one per resource, so three resources give
     * three entries. getFileResources must not return null, and each resource's content id and
     * size are unboxed with longValue, so they must be non-null.
     */
    private List<ServiceFileInfo> getFileInfos( LocalProductEssServiceBuilder pBuilder )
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
        // Removes only the first entry equal to the old info, and appends the new one even when no
        // entry matched. Nothing is checked for null. The list is the one supplied at
        // construction, so the change is visible to anyone else holding it.
        aFileInfos.remove( pOldFileInfo );
        aFileInfos.add( pNewFileInfo );
    }

    @Override
    public Date getSynchronizationDate()
    {
        return new Date( aSynchTime );
    }

    /**
     * Neither constructor assigns aSignMode, so this returns null unless the field was set by
     * reflection-based deserialization.
     */
    @Deprecated
    public String getSignMode()
    {
        return aSignMode;
    }

    @Override
    public boolean isComplete()
    {
        if( getIncompleteFiles() == null || getIncompleteFiles().isEmpty() )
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

    @Override
    public String getSecurityStateTypeKey()
    {
        return aSecurityStateTypeKey;
    }

    /**
     * Returns null for any other type, including null, instead of throwing ClassCastException.
     */
    public static LocalProductEssService cast( Object pObject )
    {
        if( pObject instanceof LocalProductEssService )
        {
            return ( LocalProductEssService ) pObject;
        }

        return null;
    }
}
