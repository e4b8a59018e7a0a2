package com.velnenor.cs.generic.progress;

/**
 * Formats byte counts, and work units of {@link BytesToProgress}, as sizes to show to the user.
 */
public final class ProgressToBytesUtil
{
    private static final long KILOBYTE = 1024L;
    private static final long MEGABYTE = KILOBYTE * 1024L;
    private static final long GIGABYTE = MEGABYTE * 1024L;

    private ProgressToBytesUtil()
    {
        // Only static methods.
    }

    /**
     * Formats a number of bytes with the largest unit that fits, for example "512 Bytes",
     * "1.5 KB", "700.0 MB" or "2.3 GB".
     *
     * @param pBytes the number of bytes
     * @return the size as text
     */
    public static String bytesToSizeString(long pBytes)
    {
        if (pBytes < KILOBYTE)
        {
            return pBytes + " Bytes";
        }
        else if (pBytes < MEGABYTE)
        {
            return String.format("%.1f KB", Double.valueOf((double) pBytes / KILOBYTE));
        }
        else if (pBytes < GIGABYTE)
        {
            return String.format("%.1f MB", Double.valueOf((double) pBytes / MEGABYTE));
        }
        else
        {
            return String.format("%.1f GB", Double.valueOf((double) pBytes / GIGABYTE));
        }
    }

    /**
     * Formats a number of work units, as counted by {@link BytesToProgress}, as a size.
     *
     * @param pWorkUnits the number of work units
     * @return the size as text
     */
    public static String workUnitsToBytesString(int pWorkUnits)
    {
        return bytesToSizeString((long) pWorkUnits * BytesToProgress.BYTES_PER_WORK_UNIT);
    }
}
