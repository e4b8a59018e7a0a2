package com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive;

import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceIdFactory;
import com.velnenor.cs.ma.fc.core.service.ArchivedServiceInfo;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Contains information about an exported/archived service.
 */
class ArchivedServiceInfoImpl implements ArchivedServiceInfo {

    private static final String SERVICE_ID = "ServiceId";
    private static final String SERVICE_NAME = "ServiceName";
    private static final String FILES = "ServiceFiles";
    
    private final String aName;

    private final ServiceId aId;
    private final List<String> aFileNames;
    
    /**
     * Creates a new archived service info instance.
     * @param id The service id.
     * @param name The name of the service.
     * @param fileNames The names of the archived files originating from the
     *        service.
     * @throws IllegalArgumentException If any parameter is null.
     */
    ArchivedServiceInfoImpl(ServiceId id, String name, List<String> fileNames)
            throws IllegalArgumentException {
        // All three parameters are required because storeInProperties and toString use them
        // without null checks.
        if (id == null || name == null || fileNames == null) {
            throw new IllegalArgumentException("ExportedServiceInfo requires "
                    + "id, name and list of files.");
        }
        aId = id;
        aName = name;
        aFileNames = fileNames;
    }

    public String getName() {
        return aName;
    }

    public ServiceId getServiceId() {
        return aId;
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.ma.fc.core.service.ArchivedServiceInfo#getFileNames()
     */
    @Override
    public List<String> getFileNames() {
        return aFileNames;
    }
    
    /**
     * Saves the archived service information in archive header properties.
     * @param num Used in the property keys to make multiple exported services
     *        distinguishable.
     * @param properties The service archive header properties.
     */
    void storeInProperties(int num, Properties properties) {
        properties.setProperty(SERVICE_NAME + num, aName);
        properties.setProperty(SERVICE_ID + num, aId.getAsString());
        
        StringBuilder fileNames = new StringBuilder();

        // Names are joined with commas, and on read StringTokenizer splits on commas and skips
        // empty tokens. A file name that contains a comma would come back as several names.
        for (String fileName : aFileNames) {
            if (fileNames.length() > 0) {
                fileNames.append(",");
            }
            fileNames.append(fileName);
        }
        properties.setProperty(FILES + num, fileNames.toString());
    }
    
    /**
     * Reads the archived service information from service archive header
     * properties.
     * @param num Used in the property keys to make multiple exported services
     *        distinguishable.
     * @param properties The service archive header properties.
     * @return The archived service information, or null if the indicated
     *         service was not found in the properties.
     * @throws IllegalArgumentException If the service information could not
     *         be created.
     */
    static ArchivedServiceInfoImpl readFromProperties(int num,
            Properties properties) throws IllegalArgumentException {

        String name = properties.getProperty(SERVICE_NAME + num);
        // The id is parsed before the null check, so ServiceIdFactory.parse may be given null when
        // the entry at this index is missing.
        ServiceId id = ServiceIdFactory.parse(properties.getProperty(SERVICE_ID
                + num));
        
        // A missing name or id ends the list. The reader stops at the first index that has no
        // entry, so the indices must run from 0 with no gaps.
        if (name == null || id == null) {
            return null;
        } else {
            List<String> fileNames = new LinkedList<String>();
            // A missing file list is treated as empty, so the service is still returned with no
            // files.
            String namesString = properties.getProperty(FILES + num, "");
            StringTokenizer tokenizer = new StringTokenizer(namesString, ",");
            while (tokenizer.hasMoreTokens()) {
                fileNames.add(tokenizer.nextToken());
            }
            return new ArchivedServiceInfoImpl(id, name, fileNames);
        }
    }
    
    static ArchivedServiceInfoImpl createFromService(Service exportedService,
            Collection<File> exportedFiles) {
        ServiceId id = exportedService.getId();
        String name = exportedService.getName();
        List<String> fileNames = new LinkedList<String>();
        for (File file : exportedFiles) {
            // Only the bare file name is kept. Files from different directories that share a name
            // can then no longer be told apart in the archive.
            fileNames.add(file.getName());
        }
        return new ArchivedServiceInfoImpl(id, name, fileNames);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(aName);
        sb.append(" ").append(aId);
        sb.append(" Files: ").append(aFileNames);
        return sb.toString();
    }
    
}
