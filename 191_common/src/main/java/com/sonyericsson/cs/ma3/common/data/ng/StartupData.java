package com.sonyericsson.cs.ma3.common.data.ng;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSecurityOption;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileType;

import java.util.List;

/**
 * The static data in the generated storage, read at startup: the system tags, the server name, the
 * product identification formulas and the deleted scripts.
 */
public class StartupData implements Binarifiable {

    private static final long serialVersionUID = 1L;

    private final List<DataFileSecurityOption> aFileSequrityOptionList;
    private final List<DataFileType> aFileTypeList;
    private final String aServerName;
    private final List<ProductIdentificationFormula> aProductIdentificationFormulaList;
    /** The deleted scripts; the first entry holds them all. */
    private final List<DeletedScript> aDeletedScriptList;

    /**
     * Creates the static data.
     *
     * @param pFileSequrityOptionList the file security options
     * @param pFileTypeList the file types
     * @param pServerName the name of the server
     * @param pProductIdentificationFormulaList the product identification formulas
     * @param pDeletedScriptList the deleted scripts; the first entry holds them all
     */
    public StartupData(List<DataFileSecurityOption> pFileSequrityOptionList,
            List<DataFileType> pFileTypeList, String pServerName,
            List<ProductIdentificationFormula> pProductIdentificationFormulaList,
            List<DeletedScript> pDeletedScriptList) {
        aFileSequrityOptionList = pFileSequrityOptionList;
        aFileTypeList = pFileTypeList;
        aServerName = pServerName;
        aProductIdentificationFormulaList = pProductIdentificationFormulaList;
        aDeletedScriptList = pDeletedScriptList;
    }

    public List<DataFileSecurityOption> getFileSequrityOptionList() {
        return aFileSequrityOptionList;
    }

    public List<DataFileType> getFileTypeList() {
        return aFileTypeList;
    }

    public String getServerName() {
        return aServerName;
    }

    public List<ProductIdentificationFormula> getProductIdentificationFormulaList() {
        return aProductIdentificationFormulaList;
    }

    public List<DeletedScript> getDeletedScriptList() {
        return aDeletedScriptList;
    }
}
