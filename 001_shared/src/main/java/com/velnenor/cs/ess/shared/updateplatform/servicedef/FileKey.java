package com.velnenor.cs.ess.shared.updateplatform.servicedef;

/**
 * Key naming one file in an update; each enum supplies its own set.
 */
public interface FileKey {

    /**
     * Get value of file key
     *
     * @return the value of the file key
     */
    public String getValue();

    /**
     * True only for the key marking an MS-CDF file.
     */
    public boolean isMsCdf();
}
