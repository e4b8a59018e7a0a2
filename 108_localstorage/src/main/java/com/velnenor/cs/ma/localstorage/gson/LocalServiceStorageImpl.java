/*
 * Holds services in a map keyed by ServiceId, persisted as one JSON file through
 * ServiceGsonConverter, and registers each service's file infos in a FileStorageImpl over the
 * storage directory. load replaces the map and the file index with the file's contents, dropping
 * incomplete services older than the keep time. add, get, getAll and remove then work on the map
 * under the object's lock. shutdown saves the map, collects the files of every remaining service
 * and has the file storage delete the other FILE_ files. After that, add, get, getAll, remove and
 * getLocalFileStorage throw IllegalStateException.
 */
package com.velnenor.cs.ma.localstorage.gson;

import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.service.FileStorage;
import com.velnenor.cs.ma.localstorage.service.LocalEssService;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service information storage which is stored into local folder using a GSON based file.
 */
public class LocalServiceStorageImpl implements LocalServiceStorage
{

    /**
     * The unit is minutes, because checkService multiplies by 60*1000: 10080 minutes becomes
     * 604,800,000 ms.
     */
    private final static Long DEFAULT_MAX_KEEP_PARTIALLY_DOWNLOAD_TIME = 7l*24l*60l;  // A week

    private final Map<ServiceId, EssService> aIdToServiceMap;

    private final ServiceGsonConverter aReaderWriter;

    private final FileStorageImpl aFileStorage;

    private final File aServiceInfoFile;

    private boolean aIsShutdown;
    /**
     * Minutes an incomplete service is kept after its synchronization date. Null means the default
     * is used, and it is filled in on first read.
     */
    private Long aKeepIncompleteTime;

    /**
     * Creates new instance of LocalServiceStorageImpl using the given source.
     *
     * @param pServiceInfoFile local service info file
     * @param pFileStorageDir local storage directory
     */
    public LocalServiceStorageImpl(final File pServiceInfoFile, final File pFileStorageDir)
    {
        this(pServiceInfoFile, new ServiceGsonConverter(), new FileStorageImpl(pFileStorageDir));
    }

    /**
     * Creates new instance using the given source.
     *
     * @param pServiceInfoFile local service info file
     * @param pServiceReaderWriter object to write and read services to and from json file
     * @param pFileStorage file storage that manages located files
     */
    LocalServiceStorageImpl(final File pServiceInfoFile,
                                   final ServiceGsonConverter pServiceReaderWriter,
                                   final FileStorageImpl pFileStorage)
    {
        aServiceInfoFile = pServiceInfoFile;
        aReaderWriter = pServiceReaderWriter;
        aIdToServiceMap = new HashMap<ServiceId, EssService>();
        aFileStorage = pFileStorage;
        aIsShutdown = false;
    }

    @Override
    public synchronized void load() throws IOException
    {
        // Both indexes are cleared first, so a reload keeps nothing from before. Every stored
        // service is cast to LocalEssService, so the file must hold only that type.
        aIdToServiceMap.clear();
        aFileStorage.clear();
        Collection<EssService> vServiceList = aReaderWriter.read(aServiceInfoFile);
        for (EssService vLocalService: vServiceList)
        {
            // A service that fails the age check is left out of both the map and the file index,
            // so its files are not kept at the next shutdown.
            if (checkService((LocalEssService) vLocalService))
            {
                aIdToServiceMap.put(vLocalService.getId(), vLocalService);
                Iterable<ServiceFileInfo> vFileInfos = ((LocalEssService) vLocalService).getFileInfos();
                aFileStorage.addFilesInfos(vFileInfos);
            }
        }
    }

    private boolean checkService(final LocalEssService pLocalEssService)
    {
        long vTime = System.currentTimeMillis();
        // The Long is unboxed and multiplied as a long, so minutes become milliseconds without int
        // overflow.
        long vKeep = getKeepIncompleteTime() * 60*1000;  // offset in milliseconds

        // Example with the default: a service synchronized at time T and still incomplete is
        // dropped once now >= T + 604,800,000 ms. A complete service always passes.
        if ((!pLocalEssService.isComplete()) && vTime >= (pLocalEssService.getSynchronizationDate().getTime() + vKeep))  // Too long time have passed, skip this one
        {
            return false;
        }
        return true;
    }

    @Override
    public synchronized void save() throws IOException
    {
        // Writes every stored service, incomplete ones included, unlike getAll.
        Collection<EssService> vAllServices = aIdToServiceMap.values();
        aReaderWriter.write(vAllServices, aServiceInfoFile);
    }

    @Override
    public synchronized void shutdown() throws IOException
    {
        aIsShutdown = true;
        // Saving first means an IOException stops shutdown before any file is deleted. The flag is
        // already set by then.
        save();

        // Build set of all files that we should keep
        Collection<EssService> vAllServices = aIdToServiceMap.values();
        Set<File> vFilesToKeep = new HashSet<File>();
        for (EssService vService : vAllServices)
        {
            for (ServiceFileInfo vFileInfo : ((LocalEssService) vService).getFileInfos())
            {
                File vLocalFile = vFileInfo.getLocalFile();
                vFilesToKeep.add(vLocalFile);
            }

            // An incomplete service also keeps existing files whose names start with any of its
            // incomplete-file names.
            if (!((LocalEssService) vService).isComplete())
            {
                for (String vName : ((LocalEssService) vService).getIncompleteFiles())
                {
                    List<File> vFiles = aFileStorage.getFiles(vName);
                    for (File vFile : vFiles)
                    {
                        if (vFile.exists())
                        {
                            vFilesToKeep.add(vFile);
                        }
                    }
                }
            }
        }

        // Files of services that were removed, or dropped at load, are absent from this set unless
        // another service lists them. They are deleted if they carry the FILE_ prefix.
        aFileStorage.shutDownAndremoveFilesExcept(vFilesToKeep);
    }

    void throwExceptionIfShutdown() throws IllegalArgumentException
    {
        if (aIsShutdown)
        {
            throw new IllegalStateException("The local service storage cannot be used after it has been shut down.");
        }
    }

    @Override
    public synchronized void add(final EssService pService)
    {
        throwExceptionIfShutdown();
        ServiceId vId = pService.getId();
        aIdToServiceMap.put(vId, pService);
        // The service must be a LocalEssService or the cast throws ClassCastException. A service
        // with an existing id replaces the old one in the map, and its file infos are indexed as
        // well.
        aFileStorage.addFilesInfos(((LocalEssService) pService).getFileInfos());
    }

    @Override
    public synchronized EssService get(final ServiceId pServiceId)
    {
        throwExceptionIfShutdown();
        return aIdToServiceMap.get(pServiceId);
    }

    @Override
    public synchronized Collection<EssService> getAll()
    {
        throwExceptionIfShutdown();
        Collection<EssService> vServices = aIdToServiceMap.values();
        // Builds a new list holding only complete LocalEssService entries; get still returns
        // incomplete ones.
        List<EssService> vServiceList = new ArrayList<EssService>(vServices.size());
        for (EssService vService : vServices)
        {
            if (vService instanceof LocalEssService)
            {
                if (((LocalEssService) vService).isComplete())
                {
                    vServiceList.add(vService);
                }
            }
        }
        return vServiceList;
    }

    @Override
    public synchronized void remove(final ServiceId pServiceId)
    {
        throwExceptionIfShutdown();
        // Only the map entry is removed. Its file infos stay in the file index until the next load
        // or clear.
        aIdToServiceMap.remove(pServiceId);
    }

    @Override
    public FileStorage getLocalFileStorage()
    {
        throwExceptionIfShutdown();
        // Returns the same instance that shutdown later cleans, not a copy.
        return aFileStorage;
    }

    @Override
    public void clear()
    {
        // Clears both indexes without touching the JSON file or the files on disk, and without the
        // shutdown check.
        aIdToServiceMap.clear();
        aFileStorage.clear();
    }

    @Override
    public void setKeepIncompleteTime(final Long pTimeToKeep)
    {
        // Takes effect at the next load. Null restores the one-week default.
        aKeepIncompleteTime = pTimeToKeep;
    }

    private Long getKeepIncompleteTime()
    {
        if (aKeepIncompleteTime == null)
        {
            aKeepIncompleteTime = DEFAULT_MAX_KEEP_PARTIALLY_DOWNLOAD_TIME;
        }
        return aKeepIncompleteTime;
    }

}
