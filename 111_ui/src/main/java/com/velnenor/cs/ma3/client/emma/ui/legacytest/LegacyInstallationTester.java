package com.velnenor.cs.ma3.client.emma.ui.legacytest;

import java.nio.file.Paths;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tests whether this is a legacy installation, i.e. no install properties file exists in the
 * working directory.
 */
public class LegacyInstallationTester extends PropertyTester {

    /**
     * Resolved against the process working directory, so the result depends on where the
     * application was started.
     */
    private static final String INSTALL_PROPERTIES_FILE = "install.properties";

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        return isLegacyInstance();
    }

    public static boolean isLegacyInstance() {
        // Only the file's presence counts: an empty or unreadable file still makes this a
        // non-legacy installation.
        return !Paths.get(INSTALL_PROPERTIES_FILE).toFile().exists();
    }
}
