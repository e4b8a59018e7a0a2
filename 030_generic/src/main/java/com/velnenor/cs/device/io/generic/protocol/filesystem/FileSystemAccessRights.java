package com.velnenor.cs.device.io.generic.protocol.filesystem;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolErrorCodes;

/**
 * Defines which access rights a file system object has.
 *
 */
public class FileSystemAccessRights {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * These are bit flags that combine by OR, e.g. read+write = 4|2 = 6.
     */
    private static long ACCESS_RIGHT_EXECUTE = 1;
    private static long ACCESS_RIGHT_WRITE = 2;
    private static long ACCESS_RIGHT_READ = 4;

    /**
     * 7 is all three flags set. Values above 7 would need a bit that is not defined.
     */
    private static long ACCESS_RIGHTS_MAXIMUM_VALUE = 7;

    private boolean aAllowedToExecute;
    private boolean aAllowedToWrite;
    private boolean aAllowedToRead;

    /**
     * Create a new instance, defining the access rights.
     *
     * @param pAllowedToExecute whether execution is allowed
     * @param pAllowedToWrite whether writing is allowed
     * @param pAllowedToRead whether reading is allowed
     */
    public FileSystemAccessRights(boolean pAllowedToExecute, boolean pAllowedToWrite,
        boolean pAllowedToRead) {
        aAllowedToExecute = pAllowedToExecute;
        aAllowedToWrite = pAllowedToWrite;
        aAllowedToRead = pAllowedToRead;
    }

    /**
     * Create a new instance, defining the access rights.
     * <p>
     * Note that pAccessRights is expected to be in the range [0-7]. If the integer value does not
     * map to a valid rights representation an {@link IllegalArgumentException} IS thrown.
     *
     * @param pAccessRights the access rights in integer form.
     * @throws IllegalArgumentException if pAccessRights represents invalid access rights.
     */
    public FileSystemAccessRights(long pAccessRights) {
        // The flags are decoded before the range check, so an out-of-range value is still rejected
        // after decoding. For example, 9 decodes as execute-only but then throws.
        this((pAccessRights & ACCESS_RIGHT_EXECUTE) != 0,
             (pAccessRights & ACCESS_RIGHT_WRITE) != 0,
             (pAccessRights & ACCESS_RIGHT_READ) != 0);

        // Negative values have high bits set and are rejected here as well.
        if (pAccessRights < 0 || pAccessRights > ACCESS_RIGHTS_MAXIMUM_VALUE) {
            String vMessage = "Access rights out of range: " + pAccessRights;
            aLogger.warn(ProtocolErrorCodes.EC_F4_00B, vMessage);
            throw new IllegalArgumentException(vMessage);
        }
    }

    /**
     * Returns true if the file system object is allowed to be executed, and false if not.
     *
     * @return true if the file system object is allowed to be executed, and false if not.
     */
    public boolean isAllowedToExecute() {
        return aAllowedToExecute;
    }

    /**
     * Returns true if the file system object is allowed to be read from, and false if not.
     *
     * @return true if the file system object is allowed to be read from, and false if not.
     */
    public boolean isAllowedToRead() {
        return aAllowedToRead;
    }

    /**
     * Returns true if the file system object is allowed to be write to, and false if not.
     *
     * @return true if the file system object is allowed to be write to, and false if not.
     */
    public boolean isAllowedToWrite() {
        return aAllowedToWrite;
    }

    /**
     * Returns the access rights as an integer representation.
     *
     * @return access rights as an integer representation
     */
    public long toIntegerRepresentation() {
        // This reverses the long constructor. For example, read+execute gives 4|1 = 5, and passing
        // 5 back gives the same rights.
        long vResult = 0;
        vResult |= (aAllowedToExecute ? ACCESS_RIGHT_EXECUTE : 0);
        vResult |= (aAllowedToWrite ? ACCESS_RIGHT_WRITE : 0);
        vResult |= (aAllowedToRead ? ACCESS_RIGHT_READ : 0);

        return vResult;
    }

    @Override
    public String toString() {
        StringBuilder vResult = new StringBuilder();
        if (aAllowedToExecute) {
            vResult.append("execute ");
        }
        if (aAllowedToWrite) {
            vResult.append("write ");
        }
        if (aAllowedToRead) {
            vResult.append("read ");
        }
        long vRightsAsInteger = toIntegerRepresentation();
        // An empty flag set would otherwise print only "(0)".
        if (vRightsAsInteger == 0) {
            vResult.append("no rights ");
        }
        vResult.append("(");
        vResult.append(toIntegerRepresentation());
        vResult.append(")");
        return vResult.toString();
    }

}
