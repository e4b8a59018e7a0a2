/*
 * Extends the common S1 identification with one more identifier. While the MSN is read, a further
 * TA unit is read too. Its first byte is kept as a decimal string and later published as "HWId"
 * after the common identifiers, and the hardware platform is reported as a fixed name.
 */
package com.velnenor.cs.device.io.s1.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;

import java.nio.charset.Charset;
import java.util.Optional;

/**
 * Special handling of S1 PNX4910. Adds HW Id as additional identifier.
 *
 */
public class S1PNX4910Identification extends S1Identification {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final Charset CHARSET = StandardCharset.UTF_8_CHARSET;
    private static final int TA_UNIT_HWID = 3110;

    private String aHwId;

    @Override
    public String getName() {
        return "S1PNX4910Identification";
    }

    /**
     * Sets HW ID on top of common identifiers
     */
    @Override
    protected void setIdentifiers() {
        super.setIdentifiers();
        // aHwId is only set by setMSN, so this relies on readIdentifiers having run first.
        setIdentifier("HWId", aHwId);
    }

    /** {@inheritDoc} */
    @Override
    protected void setMSN() {
        super.setMSN();
        // The HW Id read rides on the MSN step, so it happens inside readIdentifiers while TA is
        // open, before setIdentifiers publishes it.
        aHwId = parseHWId(readTaString(TA_UNIT_HWID, CHARSET));
        aLogger.info("HW Id: " + aHwId);
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.device.io.generic.identification.GenericIdentification#getHWPlatform(String)
     */
    @Override
    public Optional<String> getHWPlatform(String pPlatform) {
        return Optional.of("HW_PLATFORM_S1_PNX4910");
    }

    private String parseHWId(String hwId) {
        if (hwId == null || hwId.length() < 1) {
            return "None";
        } else {
            // Only element 0 of the bytes ByteUtils makes from the string is kept, printed as a
            // signed decimal, so a byte 0x85 would read "-123".
            return new Byte(ByteUtils.stringToBytes(hwId, 1, CHARSET, false)[0]).toString();
        }
    }

}
