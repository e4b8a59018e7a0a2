package com.velnenor.cs.ma.domain.ta;

import java.io.InputStream;

/**
 * Parser of TA files. A TA file holds the units to write to a TA partition, and may name the
 * partition they belong to.
 * <p>
 * Usage: {@link #parse(InputStream)} (or a constructor taking the stream), then
 * {@link #getNextUnit()} and {@link #getUnitData()} for each unit until getNextUnit returns -1.
 *
 */
public interface TAFileParser {

    /**
     * Parse a TA file. Any result of an earlier parse is dropped. The stream is read to its end
     * but not closed.
     *
     * @param pInputStream
     *            the TA file
     * @throws TAFileParseException
     *             if the file can not be read or is malformed
     */
    void parse(InputStream pInputStream) throws TAFileParseException;

    /**
     * @return the partition the units are to be written to
     */
    int getPartition();

    /**
     * @return true if the partition from {@link #getPartition()} is to be opened before the
     *         units are written, false if the units are written to the partition that is open
     */
    boolean overridePartition();

    /**
     * Step to the next unit of the file.
     *
     * @return the unit number of the next unit, or -1 if there are no more units
     * @throws TAFileParseException
     *             if the file could not be parsed
     */
    long getNextUnit() throws TAFileParseException;

    /**
     * @return the data of the unit that {@link #getNextUnit()} stepped to
     * @throws TAFileParseException
     *             if there is no such unit
     */
    byte[] getUnitData() throws TAFileParseException;
}
