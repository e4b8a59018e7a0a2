package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * The presentation of a file of a service, shown to the user as information about the service.
 */
public class DataFilePresentation implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The result code of a presentation that could be made. */
    public static final int RESULT_OK = 1;

    /** The script and domain of the service the file belongs to. */
    public DataScriptDomainId aScriptDomainId;

    /** The presentation text of the file. */
    public String aFilePresentation;

    /** The name of the file. */
    public String aFileName;

    /** The description of the file. */
    public String aFileDescription;

    /** The tag of the type of the file. */
    public String aFileTypeTag;

    /** The name of the version of the file. */
    public String aFileVersionName;

    /** The release status of the file in the service. */
    public int aFileReleaseStatus;

    /** The properties of the file. */
    public DataFileProperty[] aFileProperties;

    /** The length of the content of the file, in bytes. */
    public long aFileContentLength;

    /** The result of making the presentation; {@link #RESULT_OK} if it could be made. */
    public int aResultCode;

    /**
     * Creates the presentation of a file; its result code is {@link #RESULT_OK}.
     *
     * @param pScriptDomainId the script and domain of the service the file belongs to
     * @param pFilePresentation the presentation text of the file
     * @param pFileName the name of the file
     * @param pFileDescription the description of the file
     * @param pFileTypeTag the tag of the type of the file
     * @param pFileVersionName the name of the version of the file
     * @param pFileReleaseStatus the release status of the file in the service
     * @param pFileProperties the properties of the file
     * @param pFileContentLength the length of the content of the file, in bytes
     */
    public DataFilePresentation(DataScriptDomainId pScriptDomainId, String pFilePresentation,
            String pFileName, String pFileDescription, String pFileTypeTag, String pFileVersionName,
            int pFileReleaseStatus, DataFileProperty[] pFileProperties, long pFileContentLength) {
        aScriptDomainId = pScriptDomainId;
        aFilePresentation = pFilePresentation;
        aFileName = pFileName;
        aFileDescription = pFileDescription;
        aFileTypeTag = pFileTypeTag;
        aFileVersionName = pFileVersionName;
        aFileReleaseStatus = pFileReleaseStatus;
        aFileProperties = pFileProperties;
        aFileContentLength = pFileContentLength;
        aResultCode = RESULT_OK;
    }
}
