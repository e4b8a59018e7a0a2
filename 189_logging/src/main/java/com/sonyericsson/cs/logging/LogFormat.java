package com.sonyericsson.cs.logging;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The format of an encrypted log file: a header with the key that the rest of the file is
 * encrypted with, then the encrypted entries.
 */
public final class LogFormat {

    /** The first bytes of an encrypted log file. */
    public static final int MAGIC = 0x454D4C47;

    private LogFormat() {
    }

    /**
     * Writes the header of an encrypted log file.
     *
     * @param pOutput The stream of the file.
     * @param pKey The key of the file.
     * @throws IOException if writing fails.
     */
    public static void writeMetadata(OutputStream pOutput, byte[] pKey) throws IOException {
        DataOutputStream vOutput = new DataOutputStream(pOutput);
        vOutput.writeInt(MAGIC);
        vOutput.writeInt(pKey.length);
        vOutput.write(pKey);
        vOutput.flush();
    }
}
