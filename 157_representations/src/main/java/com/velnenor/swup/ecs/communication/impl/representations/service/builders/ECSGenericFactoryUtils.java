package com.velnenor.swup.ecs.communication.impl.representations.service.builders;

import com.velnenor.cs.ess.dist.representation.deviceservice.AntiRollbackCounterRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ServiceConfigEntryRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileChunkListRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileChunkRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileResourceRepresentation;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.swup.ecs.communication.api.service.ECSServiceConfigEntryRepresentation;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.service.file.ECSFileChunkListRepresentationImpl;
import com.velnenor.swup.ecs.communication.impl.representations.service.file.ECSFileChunkRepresentationImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility methods common for the factories
 */
public class ECSGenericFactoryUtils {

    /**
     * Creates {@link FileResource} from List<{@link FileResourceRepresentation}>
     */
    public static List<FileResource> createFileResources(List<FileResourceRepresentation> aFileResources) {
        List<FileResource> fileResources = new ArrayList<FileResource>();

        for (FileResourceRepresentation currFileResource : aFileResources) {

            // getLink() and getReleaseState() must be non-null, or this line throws
            // NullPointerException. The release state is stored by its enum constant name, for
            // example "RELEASED" for a constant of that name.
            FileResource newFileResource = new FileResource(currFileResource.getName(), currFileResource.getLink()
                    .getHref(), currFileResource.getSize(),
                    currFileResource.getFileKey(), currFileResource.getContentId(), currFileResource.getFileId(),
                    currFileResource.getFileVersion(), currFileResource.getReleaseState().name());
            fileResources.add(newFileResource);
        }
        return fileResources;
    }

    /**
     * Creates {@link ECSServiceConfigEntryRepresentation} from List of {@link ServiceConfigEntryRepresentation}
     */
    public static List<ECSServiceConfigEntryRepresentation> createServieceConfigEntries(List<ServiceConfigEntryRepresentation> aServiceConfigEntryRepresentations) {
        List<ECSServiceConfigEntryRepresentation> serviceConfigEntries = new ArrayList<ECSServiceConfigEntryRepresentation>();

        // A null input list throws NullPointerException; otherwise the order of entries is kept.
        for (ServiceConfigEntryRepresentation currServiceConfigEntry : aServiceConfigEntryRepresentations) {
            ECSServiceConfigEntryRepresentation newServiceConfigEntry = new ECSServiceConfigEntryRepresentation(
                    currServiceConfigEntry.getStringKey(), currServiceConfigEntry.getValue());
            serviceConfigEntries.add(newServiceConfigEntry);
        }
        return serviceConfigEntries;
    }

    /**
     * Creates a Set of {@link RollbackCounter} from a Set of {@link AntiRollbackCounterRepresentation}
     */
    public static Set<RollbackCounter> createRollbackCounters(Set<AntiRollbackCounterRepresentation> aAntiRollbackCounters) {
        Set<RollbackCounter> rollbackCounters = new HashSet<RollbackCounter>();

        if (aAntiRollbackCounters != null) {
            for (AntiRollbackCounterRepresentation currCounter : aAntiRollbackCounters) {
                rollbackCounters.add(new RollbackCounter(currCounter.getKey(), currCounter.getValue()));
            }
        }
        return rollbackCounters;
    }

    /**
     * Creates a {@link Link} from {@link com.velnenor.cs.ess.dist.representation.Link}
     */
    public static Link createLink(com.velnenor.cs.ess.dist.representation.Link aLink) {
        // Null-tolerant: a missing link yields null instead of throwing, so optional links such as
        // track links can pass through.
        if (aLink != null) {
            return new Link(aLink.getRel(), aLink.getHref(), aLink.getType());
        }
        return null;
    }

    /**
     * Converts {@link com.velnenor.cs.ess.dist.representation.file.FileChunkListRepresentation} into
     * {@link ECSFileChunkListRepresentation}
     */
    public static ECSFileChunkListRepresentation create(
            FileChunkListRepresentation aFileChunkListRepresentation) {
        ECSFileChunkListRepresentation fileChunkListRepresentation = new ECSFileChunkListRepresentationImpl();

        // Chunks are added in the order received and are not sorted by chunk number; a chunk
        // without a link gets a null link. The representation carries no MD5, so it is left null.
        for (FileChunkRepresentation file : aFileChunkListRepresentation.getFiles()) {
            Link link = createLink(file.getLink());
            fileChunkListRepresentation.addFileChunkRepresentation(new ECSFileChunkRepresentationImpl(file.getSize(),
                    null, link, file.getChunkNumber()));
        }


        // Content id is set after all chunks are added; the order of these steps does not affect
        // the result.
        fileChunkListRepresentation.setContentId(aFileChunkListRepresentation.getContentId());

        return fileChunkListRepresentation;
    }
}
