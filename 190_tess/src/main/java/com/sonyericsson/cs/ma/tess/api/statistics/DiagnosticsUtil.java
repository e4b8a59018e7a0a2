package com.sonyericsson.cs.ma.tess.api.statistics;

import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.velnenor.cs.ma.domain.ta.TAUnit;

import java.util.List;

/**
 * Stores diagnostic data read from a device during a service.
 */
public interface DiagnosticsUtil {

    /**
     * Tells whether diagnostics are collected; if not, stored diagnostics are discarded.
     *
     * @return true if diagnostics are collected
     */
    boolean isDiagnosticsEnabled();

    /**
     * Stores diagnostic data.
     *
     * @param pDiagnosticsType
     *            the type of the diagnostics
     * @param pCategory
     *            the category of the data
     * @param pDescription
     *            a description of the data
     * @param pData
     *            the data
     * @param pExtension
     *            the file extension of the data
     * @throws ServiceRuntimeException
     *             if the data cannot be stored
     */
    void storeDiagnostic(String pDiagnosticsType, String pCategory, String pDescription, byte[] pData,
            String pExtension) throws ServiceRuntimeException;

    /**
     * Creates diagnostic data of TA units.
     *
     * @param pUnits
     *            the units
     * @return the units as diagnostic data
     * @throws ServiceRuntimeException
     *             if the data cannot be created
     */
    byte[] createDiagnosticData(List<TAUnit> pUnits) throws ServiceRuntimeException;
}
