package com.velnenor.cs.ma3.core.update.metadata;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataApplicationFile;
import com.velnenor.cs.ma3.update.ta.TargetApplicationFile;

import java.util.LinkedList;
import java.util.List;

class LocalFileSynchImpl implements ApplicationFileSynchService {

    private final List<DataApplicationFile> aLocalFileList;
    private final List<TargetApplicationFile> aTargetFileList;
    private final String aTargetMetaDataVersion;

    public LocalFileSynchImpl(List<DataApplicationFile> localFiles, List<TargetApplicationFile> targetFiles) {
        aLocalFileList = localFiles;
        aTargetFileList = targetFiles;
        // Without a version argument the version defaults to an empty string, matching the
        // contract in ApplicationFileSynchService.
        aTargetMetaDataVersion = "";
    }

    public LocalFileSynchImpl(List<DataApplicationFile> localFiles, List<TargetApplicationFile> targetFiles, String targetMetaDataVersion) {
        aLocalFileList = localFiles;
        aTargetFileList = targetFiles;
        aTargetMetaDataVersion = targetMetaDataVersion;
    }

    @Override
    public List<TargetApplicationFile> getSynchList() {
        // The diff is rebuilt from the stored lists on every call, so each call returns a new
        // list.
        return createDiff(aTargetFileList);
    }

    @Override
    public long getUpdateSize() {
        long updateSize = 0;
        List<TargetApplicationFile> synchList = getSynchList();

        for (TargetApplicationFile file : synchList) {
            // Entries for removed files are built with only a name and a path, so the size they
            // add depends on the default TargetApplicationFile gives them.
            updateSize += file.getSize();
        }

        return updateSize;
    }

    /**
     * Will check which files that has changed, receiving a list containing files that has changed.
     * Such a file is either a new file, a current local file that needs to be replaced with a downloaded one,
     * or a local file that is no longer among the target files.
     *
     * @param targetFileList List of all the target files.
     * @return Updated files to be downloaded
     */
    List<TargetApplicationFile> createDiff(List<TargetApplicationFile> targetFileList) {
        List<TargetApplicationFile> updatedFiles = new LinkedList<TargetApplicationFile>();

        // A file is matched by both name and path, so the same name under another path counts as a
        // different file.
        for (TargetApplicationFile targetFile : targetFileList) {
            DataApplicationFile localFile = getDataApplicationFile(aLocalFileList, targetFile.getName(), targetFile.getPath());

            if (localFile == null) {
                // A new file
                updatedFiles.add(targetFile);
            } else {
                // A changed file
                if (!localFile.aVersion.equals(targetFile.getVersion())) {
                    updatedFiles.add(targetFile);
                }
            }
        }

        // Local files that are missing from the target list are returned as bare name and path
        // entries, which marks them as removed.
        for (DataApplicationFile localFile : aLocalFileList) {
            TargetApplicationFile updatedFile = getTargetApplicationFile(targetFileList, localFile.aName, localFile.aPath);

            if (updatedFile == null) {
                // A removed file
                updatedFiles.add(new TargetApplicationFile(localFile.aName, localFile.aPath));
            }
        }

        return updatedFiles;
    }

    /**
     * Retrieves the inner model file that has the specified name.
     *
     * @param dataApplicationFileList List of inner model files.
     * @param name Name of the application file to retrieve.
     * @param path Path of the application file to retrieve.
     * @return The inner model file with the specified name or null if not found.
     */
    DataApplicationFile getDataApplicationFile(List<DataApplicationFile> dataApplicationFileList, String name, String path) {
        for (DataApplicationFile appFile : dataApplicationFileList) {
            // Only the first match is returned, so when duplicates share a name and path only the
            // first one is compared.
            if (appFile.aName.equals(name) && appFile.aPath.equals(path)) {
                return appFile;
            }
        }

        return null;
    }

    /**
     * Retrieves the target file that has the specified name.
     *
     * @param targetFileList List of target files.
     * @param name Name of the target file to retrieve.
     * @param path Path of the target file to retrieve.
     * @return The target file with the specified name or null if not found.
     */
    TargetApplicationFile getTargetApplicationFile(List<TargetApplicationFile> targetFileList, String name, String path) {
        for (TargetApplicationFile targetFile : targetFileList) {
            if (targetFile.getName().equals(name) && targetFile.getPath().equals(path)) {
                return targetFile;
            }
        }

        return null;
    }

    @Override
    public String getApplicationMetaDataVersion() {
        return aTargetMetaDataVersion;
    }

}
