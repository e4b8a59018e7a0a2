/*
 * Renders a StatisticsLog as a fixed REFLASH/UNIT XML document and copies it to the given stream.
 * The XML is first written to a temporary file, which is flushed and closed and then copied to the
 * caller's stream through StreamUtils. After the copy, the temporary file is deleted. The log must
 * contain IMEI, MEID, TIMESTAMP, RESULT and CXCVERSION entries, as ATTServiceLog supplies.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.att;

import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.stats.log.StatisticsEntry;
import com.velnenor.cs.stats.log.StatisticsLog;
import com.velnenor.cs.stats.log.StatisticsWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is responsible to write ATT reflash service statistics to a stream.
 */
public class ATTServiceStatisticWriter implements StatisticsWriter {

    /**
     * Writes ATT reflash service statistics to the specified stream.
     */
    @Override
    public void write(final StatisticsLog attStatisticsLog, final OutputStream outputStream) throws IOException {
        if (attStatisticsLog == null) {
            throw new IllegalArgumentException("att log cannot be null");
        }
        if (outputStream == null) {
            throw new IllegalArgumentException("att destination stream cannot be null");
        }

        // The temporary file is created in the JVM's default temp directory, with the suffix
        // "att".
        final File tmpFile = File.createTempFile("tmpservicelog", "att");
        final FileWriter fw = new FileWriter(tmpFile);
        final BufferedWriter bw = new BufferedWriter(fw);

        bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        bw.newLine();
        bw.write("<REFLASH>");
        bw.newLine();
        bw.write(" <UNIT>");
        bw.newLine();
        // ESN holds the IMEI value and falls back to the MEID entry when the IMEI value is null,
        // matching the identifier choice in ATTServiceLog.
        StatisticsEntry eid = attStatisticsLog.get("IMEI");

        if (eid.getValue() == null) {
            eid = attStatisticsLog.get("MEID");
        }

        bw.write("  <ESN>" + eid.getValue() + "</ESN>");
        bw.newLine();
        bw.write("  <TIMESTAMP>"
                + attStatisticsLog.get("TIMESTAMP").getValue()
                + "</TIMESTAMP>");
        bw.newLine();
        bw.write("  <RESULT>"
                + attStatisticsLog.get("RESULT").getValue()
                + "</RESULT>");
        bw.newLine();
        // The software name and the OEM name are fixed literals; only ESN, TIMESTAMP, RESULT and
        // SOFTWARE_VER come from the log.
        bw.write("  <SOFTWARE_NAME>EMMA</SOFTWARE_NAME>");
        bw.newLine();
        bw.write("  <SOFTWARE_VER>"
                + attStatisticsLog.get("CXCVERSION").getValue()
                + "</SOFTWARE_VER>");
        bw.newLine();
        bw.write("  <OEM_NAME>SonyEricsson</OEM_NAME>");
        bw.newLine();
        bw.write(" </UNIT>");
        bw.newLine();
        bw.write("</REFLASH>");
        bw.newLine();
        // Flushing and closing before the FileInputStream opens makes sure every written line is
        // in the file that is copied.
        bw.flush();
        bw.close();

        fw.close();

        final InputStream inputStream = new FileInputStream(tmpFile);
        StreamUtils.inputToOutput(inputStream, outputStream, 500, true);
        tmpFile.delete();
    }
}
