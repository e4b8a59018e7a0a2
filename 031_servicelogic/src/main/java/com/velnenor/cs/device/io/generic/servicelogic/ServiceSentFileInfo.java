/*
 * Holds one record of a file sent to the device during a service execution: container name, file
 * name, size, duration, speed and success flag, all fixed at construction. toString renders it as
 * readable text, while equals and hashCode both compare every field, so two records with the same
 * values are interchangeable in sets and as map keys.
 */
package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * Immutable class that holds information about a file sent to the device during a service execution.
 *
 */
public class ServiceSentFileInfo {
    private final String aContainerName;
    private final String aFileName;
    private final long aFileSize;
    private final long aDuration;
    private final double aSpeed;
    private final boolean aSuccessful;

    public ServiceSentFileInfo(final String containerName, final String fileName, final long fileSize, final long duration,
            final double speed, final boolean successful) {
        aContainerName = containerName;
        aFileName = fileName;
        aFileSize = fileSize;
        aDuration = duration;
        aSpeed = speed;
        aSuccessful = successful;
    }

    public String getContainerName() {
        return aContainerName;
    }

    public String getFileName() {
        return aFileName;
    }

    public long getFileSize() {
        return aFileSize;
    }

    public long getDuration() {
        return aDuration;
    }

    public double getSpeed() {
        return aSpeed;
    }

    public boolean isSuccessful() {
        return aSuccessful;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(aFileName).append(" <").append("file size: ").append(aFileSize).append(", duration (ms): ")
                .append(aDuration).append(", speed (MB/s): ").append(aSpeed).append(", successful: ").append(aSuccessful)
                .append('>');

        // The container suffix, such as " (box)", is added only when a container name is present.
        if (aContainerName != null) {
            sb.append(" (").append(aContainerName).append(')');
        }

        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aContainerName == null) ? 0 : aContainerName.hashCode());
        // Folds the 64-bit long into an int by XOR of its high and low halves, e.g. a duration of
        // 2^32+5 gives (2^32+5)^1 = 2^32+4, which casts to 4.
        result = prime * result + (int) (aDuration ^ (aDuration >>> 32));
        result = prime * result + ((aFileName == null) ? 0 : aFileName.hashCode());
        result = prime * result + (int) (aFileSize ^ (aFileSize >>> 32));
        long temp;
        // Speed is hashed through its bit pattern so that it agrees with equals, which also
        // compares bits: NaN matches NaN, but 0.0 and -0.0 differ.
        temp = Double.doubleToLongBits(aSpeed);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        // 1231 and 1237 are the same constants that Boolean.hashCode uses for true and false.
        result = prime * result + (aSuccessful ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ServiceSentFileInfo other = (ServiceSentFileInfo) obj;
        if (aContainerName == null) {
            if (other.aContainerName != null) {
                return false;
            }
        }
        else if (!aContainerName.equals(other.aContainerName)) {
            return false;
        }
        if (aDuration != other.aDuration) {
            return false;
        }
        if (aFileName == null) {
            if (other.aFileName != null) {
                return false;
            }
        }
        else if (!aFileName.equals(other.aFileName)) {
            return false;
        }
        if (aFileSize != other.aFileSize) {
            return false;
        }
        // Bitwise comparison rather than ==, kept consistent with hashCode.
        if (Double.doubleToLongBits(aSpeed) != Double.doubleToLongBits(other.aSpeed)) {
            return false;
        }
        if (aSuccessful != other.aSuccessful) {
            return false;
        }
        return true;
    }
}
