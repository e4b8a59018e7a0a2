package com.velnenor.cs.ma.fc.core.adapter.service;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFilePresentation;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynch;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacade;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacadeImpl;
import com.velnenor.cs.ma.fc.localdb.extension.vo.ServiceVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for inspecting a service.
 */
public class TessServiceInspector {
    private final ServiceVO aService;
    private final DataScriptWrapper aDataScript;
    private final LocalDbFacade aLocalDbFacade;

    private TessServiceInspector(final ServiceVO aService, final DataScriptWrapper aDataScript, final LocalDbFacade aLocalDbFacade) {
        this.aService = aService;
        this.aDataScript = aDataScript;
        this.aLocalDbFacade = aLocalDbFacade;
    }

    /**
     * Inspects a service with the given data script.
     * @param aDataScript The data script of the service
     * @return An instance that can be used to retrieve information about the service
     * @throws SQLException If the database fails
     */
    public static TessServiceInspector inspect(final DataScriptWrapper aDataScript) throws SQLException {
        LocalDbFacade localDbFacade = LocalDbFacadeImpl.getInstance();
        // The service comes from the local database, looked up by the script's service id.
        ServiceVO service = localDbFacade.getService(aDataScript.getServiceId());
        return new TessServiceInspector(service, aDataScript, localDbFacade);
    }

    /**
     * Returns the list of file presentations for the service.
     * @return the list of file presentations for the service
     * @throws SQLException If the database fails
     */
    @SuppressWarnings("unchecked")
    public List<DataFilePresentation> getFilePresentations() throws SQLException {
        // One presentation is created per file-synch attribute, in the map's iteration order,
        // which is not sorted here.
        Iterator<DataFileSynch> files = aService.getConfiguration().getFileSynchAttributes().values().iterator();
        List<DataFilePresentation> filePresentations = new ArrayList<DataFilePresentation>();
        while (files.hasNext()) {
            DataFileSynch fileSync = files.next();
            // Each file is loaded from the database separately, so a service with n files costs n
            // lookups.
            DataFile file = aLocalDbFacade.getFile(fileSync);
            String filePresentation = file.getFilePresentation();
            // Create filePresentation
            DataFilePresentation dataFilePresentation = new DataFilePresentation(
                    aDataScript.getScriptDomainId(),
                    filePresentation,
                    file.getFileName(),
                    file.getFileDescription(),
                    file.getFileTypeTag(),
                    file.getFileVersionName(),
                    fileSync.aFileReleaseStatus,
                    file.getFileProperties(),
                    file.getFileContentLength());
            filePresentations.add(dataFilePresentation);
        }
        return filePresentations;
    }

}
