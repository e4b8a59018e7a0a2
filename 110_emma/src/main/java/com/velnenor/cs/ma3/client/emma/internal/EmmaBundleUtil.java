package com.velnenor.cs.ma3.client.emma.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.util.OSGiBundleUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Static utility to expose information about the Host-OSGi bundle.
 */
public class EmmaBundleUtil {
    /**
     * One logger shared by every static call of this class.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Private so the class is used only through its static methods.
     */
    private EmmaBundleUtil() {
    }

    /**
     * Returns the version of this bundle. If a non-empty VERSION file exists in the
     * working directory, its content is returned instead.
     * 
     * @return the version of this bundle
     */
    public static String getVersion() {
        Bundle vBundle = Platform.getBundle(EmmaConstants.BUNDLE_SYMBOLIC_NAME);
        String vVersionString = OSGiBundleUtil.getVersion(vBundle);
        // A null bundle version short-circuits to the unknown marker, so the VERSION file is only
        // consulted when the bundle reports a version.
        if (vVersionString != null) {
            String vVersionFile = System.getProperty("user.dir") + "/VERSION";
            // Surrounding whitespace and a trailing newline are trimmed; a file holding only
            // whitespace counts as empty and keeps the bundle version.
            String vVersion = readAllBytesToString(vVersionFile).trim();
            if (vVersion.length() > 0) {
                vVersionString = vVersion;
            }
            return vVersionString;
        } else {
            aLogger.warn(EmmaErrorCodes.EC_B0_00A, "Failed to read Bundle-Version from plug-in, returning version <unknown>.");
            return "<unknown>";
        }
    }

    /**
     * Returns the file decoded with the platform default charset, or an empty string when the file
     * is missing or unreadable; it never throws an IOException.
     */
    private static String readAllBytesToString(String filePath) {
        String content = "";

        try {
            content = new String ( Files.readAllBytes(Paths.get(filePath)) );
        } catch (IOException e) {
        }

        return content;
    }
}
