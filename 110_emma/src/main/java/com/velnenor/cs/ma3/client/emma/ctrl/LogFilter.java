package com.velnenor.cs.ma3.client.emma.ctrl;

import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;

import java.util.regex.Pattern;

/**
 * Filters device log output before it reaches the session log, dropping repeats and progress
 * noise.
 */
class LogFilter {
    private String aLastLine;
    private Pattern aLoadPartPattern;
    private DeviceUnitSessionModel aServiceExec;

    protected LogFilter(DeviceUnitSessionModel pServiceExec) {
        aServiceExec = pServiceExec;
        // Matches only a single-digit part number, for example "Load. pt 3...", so "Load. pt
        // 12..." still reaches the log.
        aLoadPartPattern = Pattern.compile("Load\\. pt [0-9]\\.\\.\\.");
    }

    /**
     * Adds the log entry to log. The entry is considered garbage and not added if it equals the previous entry or is
     * a progress message.
     *
     * @param pLogLine the log line to add
     * @return true if the line was added else false
     */
    protected boolean addLogEntry(String pLogLine) {
        if (pLogLine == null) {
            return false;
        }
        if (pLogLine.equalsIgnoreCase("Pls wait...")) {
            return false;
        }
        // Only consecutive duplicates are dropped; a line equal to an earlier, non-adjacent one is
        // logged again. Filtered lines never update the last line.
        if (pLogLine.equals(aLastLine)) {
            return false;
        }
        if (aLoadPartPattern.matcher(pLogLine).matches()) {
            return false;
        }

        aServiceExec.appendLineToLog(pLogLine);
        aLastLine = pLogLine;
        return true;
    }
}
