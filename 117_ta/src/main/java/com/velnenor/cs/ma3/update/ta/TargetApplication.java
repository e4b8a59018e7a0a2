package com.velnenor.cs.ma3.update.ta;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * A TargetApplication represents an element in the target-application.xml on the server that targets the 
 * Update::Application. It contains a list of all the file names with their version and path, as well as the total
 * application version.
 * </p>
 */
@XStreamAlias("target-application")
public class TargetApplication {

    /**
     * Written and read as the "version" element; a null value reads back as an empty string
     * through getVersion.
     */
    @XStreamAlias("version")
    private String aVersion;
    
    /**
     * Implicit collection: each entry appears as a "file" element directly under
     * target-application, with no wrapping list element.
     */
    @XStreamImplicit(itemFieldName="file")
    private List<TargetApplicationFile> aTargetApplicationFileList;
    
    /**
     * Creates a target application representation.
     * 
     * @param aVersion the total application version
     * @param aTargetApplicationFileList the application file list
     */
    public TargetApplication(String aVersion, List<TargetApplicationFile> aTargetApplicationFileList) {
        super();
        this.aVersion = aVersion;
        this.aTargetApplicationFileList = aTargetApplicationFileList;
    }
    
    /**
     * Sets the target application file list.
     * 
     * @param aTargetApplicationFileList the application file list
     */
    public void setTargetDataApplicationFileList(List<TargetApplicationFile> aTargetApplicationFileList) {
        this.aTargetApplicationFileList = aTargetApplicationFileList;
    }

    /**
     * Gets the application file version.
     * 
     * @return the application file version, or an empty string if it's null
     */
    public String getVersion() {
        return (aVersion == null) ? "" : aVersion;
    }

    public void setVersion(String aVersion) {
        this.aVersion = aVersion;
    }
    
    /**
     * A null list, as in a skeleton, yields a fresh empty list; adding to that list does not
     * change this object.
     */
    public List<TargetApplicationFile> getFileList() {
        return (aTargetApplicationFileList == null) ? new ArrayList<TargetApplicationFile>()
                : aTargetApplicationFileList;
    }
}
