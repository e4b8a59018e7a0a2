/*
 * Diagnostics support is switched off here: the enabled check always answers false and storing
 * does nothing. Trim area units can still be packed into one byte array.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess;

import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.sonyericsson.cs.ma.tess.api.statistics.DiagnosticsUtil;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Implementation of the {@link DiagnosticsUtil} interface.
 */
public class DiagnosticsUtilImpl implements DiagnosticsUtil {

    @Override
    public boolean isDiagnosticsEnabled() {
        return false;
    }

    @Override
    public void storeDiagnostic(String diagnosticsType, String category, String description, byte[] data,
            String extension) throws ServiceRuntimeException {
        // Not supported.
    }

    @Override
    public byte[] createDiagnosticData(List<TAUnit> units) throws ServiceRuntimeException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Each unit is written as a 4-byte unit number, then a 4-byte data length, then the data
        // itself. A unit with 3 data bytes therefore adds 11 bytes, and an empty list gives an
        // empty array.
        for (TAUnit unit : units) {
            try {
                // The long unit number is narrowed to int before encoding.
                baos.write(ByteUtils.intToBytes((int) unit.getUnitNumber(), 4, true));
                baos.write(ByteUtils.intToBytes(unit.getUnitData().length, 4, true));
                baos.write(unit.getUnitData());
            } catch (IOException e) {
                throw new ServiceRuntimeException("Failed to create diagnostic data.", e);
            }
        }

        return baos.toByteArray();
    }
}
