package com.sonyericsson.cs.ma3.common.data.ng;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIcon;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScript;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceComposition;

import java.io.Serializable;
import java.util.List;

/**
 * Everything needed to synchronize a service from the generated storage: the service, its
 * scripts, files, icons and the distribution of the file contents.
 */
public class ServiceContent implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The service. */
    private final DataServiceComposition aServiceComposition;

    /** The scripts. */
    private final List<DataScript> aScripts;

    /** The files. */
    private final List<DataFile> aFiles;

    /** The icons. */
    private final List<DataIcon> aIcons;

    /** The distribution of the file contents. */
    private final List<DistributedFileInfo> aDistributedFileInfos;

    /**
     * Creates the content of a service.
     *
     * @param pServiceComposition the service
     * @param pScripts the scripts
     * @param pFiles the files
     * @param pIcons the icons
     * @param pDistributedFileInfos the distribution of the file contents
     */
    public ServiceContent(DataServiceComposition pServiceComposition, List<DataScript> pScripts,
            List<DataFile> pFiles, List<DataIcon> pIcons,
            List<DistributedFileInfo> pDistributedFileInfos) {
        aServiceComposition = pServiceComposition;
        aScripts = pScripts;
        aFiles = pFiles;
        aIcons = pIcons;
        aDistributedFileInfos = pDistributedFileInfos;
    }

    public DataServiceComposition getServiceComposition() {
        return aServiceComposition;
    }

    public List<DataScript> getScripts() {
        return aScripts;
    }

    public List<DataFile> getFiles() {
        return aFiles;
    }

    public List<DataIcon> getIcons() {
        return aIcons;
    }

    public List<DistributedFileInfo> getDistributedFileInfos() {
        return aDistributedFileInfos;
    }
}
