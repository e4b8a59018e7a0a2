/*
 * Detects at first use whether the JVM runs on macOS or Windows, and judges whether that system's
 * major version meets a minimum. getInstance builds one shared instance. Its constructor reads
 * os.name and os.version, picks an OS constant and forms a name-and-version string.
 * isOsVerSupported then matches that string against the regex for the detected OS and compares the
 * captured number with its minimum. getOSInfo works apart from that state: it rereads the
 * properties and, on Windows, runs the ver command to get a full build number, caching the pair it
 * returns.
 */
package com.velnenor.cs.generic.os;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for reading operating system related info
 */
public final class OsTools
{
    /**
     * Each constant holds a short OS key string, and its own checks compare that key rather than
     * constant identity.
     */
    public enum OS
    {
        WINDOWS ("windows"),
        MACOS   ("macosx");

        /**
         * Name of the OS this constant represents
         */
        private String aOs;

        public String getOsName()
        {
            return aOs;
        }

        public boolean isWindows()
        {
            return WINDOWS.getOsName ().equals (aOs);
        }

        public boolean isMacOS()
        {
            return MACOS.getOsName ().equals (aOs);
        }

        /**
         * Private constructor for enum class
         * @param pOs OS name to be set for enum
         */
        OS(String pOs)
        {
            aOs = pOs;
        }
    }

    /** regex for MacOSX */
    public static final String MAC_OS_X_REGEX = "^Mac OS X (\\d+)$";

    /** min version on MAC */
    public static final int MAC_OS_X_MIN = 15;

    /** regex for Windows OS */
    public static final String WINDOWS_REGEX = "^Windows (\\d+)$";

    /** min version on Windows */
    public static final int WINDOWS_MIN = 10;

    /**
     * OS to be used/current one
     */
    private OS aOs;

    /**
     * OS name
     */
    private String aSysPropOsName;

    /**
     * OS version
     */
    private String aSysPropOsVersion;

    /**
     * OS name and version, not always used
     */
    private String aOsNameAndVersion;

    /**
     * Set once by getInstance and reused by every later call.
     */
    private static OsTools aInstance;

    /** String osname */
    private String aOSName = null;

    /** String osversion */
    private String aOSVersion = null;

    /**
     * The name is matched upper-cased with Locale.ROOT so the default locale cannot change the
     * test, and the MAC check runs before the WINDOWS one.
     */
    private OsTools() throws UnsupportedOsException
    {
        aSysPropOsName = System.getProperty ("os.name");
        aSysPropOsVersion = System.getProperty ("os.version");
        if (aSysPropOsName == null)
        {
            throw new UnsupportedOsException ("The property 'os.name' does not exist. Not possible to continue.");
        }
        String vOsName = aSysPropOsName.toUpperCase (Locale.ROOT);
        if (vOsName.contains ("MAC"))
        {
            aOs = OS.MACOS;
            if (aSysPropOsVersion == null)
            {
                throw new UnsupportedOsException ("The property 'os.version' does not exist. Not possible to continue.");
            }
            // Keeps only the major part of the version, so a name of "Mac OS X" with version
            // "15.1" yields "Mac OS X 15", the form MAC_OS_X_REGEX expects.
            aOsNameAndVersion = aSysPropOsName + " " + aSysPropOsVersion.substring (0, aSysPropOsVersion.indexOf ('.'));
        }
        else if (vOsName.contains ("WINDOWS"))
        {
            aOs = OS.WINDOWS;
            // The Windows version comes from the name alone, so "Windows 10" matches
            // WINDOWS_REGEX, while a name such as "Windows Server 2019" does not and is later
            // judged unsupported.
            aOsNameAndVersion = aSysPropOsName;
        }
        else
        {
            throw new UnsupportedOsException ("Unsupported OS: " + aSysPropOsName + (aSysPropOsVersion != null ? ", version: " + aSysPropOsVersion : ""));
        }
    }

    /**
     * Creation is synchronized and lazy; if the constructor throws, no instance is stored and the
     * next call tries again.
     */
    public static synchronized OsTools getInstance() throws UnsupportedOsException
    {
        if (aInstance == null)
        {
            aInstance = new OsTools ();
        }
        return aInstance;
    }

    /**
     * @return Returns System OS.
     */
    public OS getOs()
    {
        return aOs;
    }

    /**
     * @return Return System OS name and version.
     */
    public String getOsNameAndVersion()
    {
        return aOsNameAndVersion;
    }

    /**
     * @return <code>true</code> if OS is Windows.
     */
    public boolean isWindows()
    {
        return OS.WINDOWS.equals (aOs);
    }

    /**
     * @return <code>true</code> if OS is MAC OS X.
     */
    public boolean isMacOS()
    {
        return OS.MACOS.equals (aOs);
    }

    /**
     * checks the supported versions of the OSs
     *
     * @return true if OS version supported
     */
    public boolean isOsVerSupported()
    {
        if (isMacOS ())
        {
            Pattern vPattern = Pattern.compile (MAC_OS_X_REGEX);
            Matcher vMatcher = vPattern.matcher (aOsNameAndVersion);

            // A string that does not fit the pattern falls through to the final false.
            if (vMatcher.find () && vMatcher.groupCount () >= 1)
            {
                int vVersion = Integer.parseInt (vMatcher.group (1));

                // For example, "Mac OS X 14" gives 14, which is below the minimum of 15, so the
                // result is false.
                if (vVersion >= MAC_OS_X_MIN)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        else if (isWindows ())
        {
            Pattern vPattern = Pattern.compile (WINDOWS_REGEX);
            Matcher vMatcher = vPattern.matcher (aOsNameAndVersion);

            if (vMatcher.find () && vMatcher.groupCount () >= 1)
            {
                int vVersion = Integer.parseInt (vMatcher.group (1));

                if (vVersion >= WINDOWS_MIN)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }

        return false;
    }

    public String[] getOSInfo()
    {
        // Values are cached in fields, and the lookup repeats only while either is still null.
        if (aOSName == null || aOSVersion == null)
        {
            aOSName = System.getProperty ("os.name");
            aOSVersion = System.getProperty ("os.version");
            if (aOSName != null && aOSName.contains ("Windows"))
            {
                // Only a name containing "Windows" with that exact casing triggers the ver call; a
                // null result leaves the os.version value in place.
                String vVerResult = execCmd ("cmd.exe" , "/c" , "ver");
                if (vVerResult != null)
                {
                    // Takes the first run of digits and dots, so "Microsoft Windows [Version
                    // 10.0.22631.4169]" gives "10.0.22631.4169".
                    Pattern vPattern = Pattern.compile ("([\\d.]+)");
                    Matcher vMatcher = vPattern.matcher (vVerResult);
                    if (vMatcher.find ())
                    {
                        aOSVersion = vMatcher.group (1);
                        if (aOSVersion.startsWith ("10."))
                        {
                            String[] vSpt = aOSVersion.split ("\\.");
                            try
                            {
                                int vBuild = Integer.parseInt (vSpt[2]);
                                // The third part is the build: in that example 22631 falls between
                                // 21996 and 29999, so the name becomes "Windows 11"; a non-numeric
                                // build leaves the name unchanged.
                                if (vBuild >= 21996 && vBuild < 30000)
                                {
                                    aOSName = "Windows 11";
                                }
                            }
                            catch (NumberFormatException ignored)
                            {
                            }
                        }
                    }
                }
            }
        }
        return new String[]{
                aOSName,
                aOSVersion
        };
    }

    /**
     * Returns the whole standard output of the command, or null when it prints nothing or an I/O
     * error occurs.
     */
    private static String execCmd(String... pCmd)
    {
        String vResult = null;
        final ProcessBuilder vProcBuilder = new ProcessBuilder (pCmd);
        try (InputStream aInputStream = vProcBuilder.start ().getInputStream ();
             Scanner aScanner = new Scanner (aInputStream).useDelimiter ("\\A"))
        {
            // The "\A" delimiter makes next() read the entire stream as one token.
            vResult = aScanner.hasNext () ? aScanner.next () : null;
        }
        catch (final IOException e)
        {
            // No command output, return null
        }
        return vResult;
    }
}
