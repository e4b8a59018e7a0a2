package com.velnenor.cs.ma.fc.core.adapter;

import com.velnenor.cs.generic.os.OsTools;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientVersion;
import com.velnenor.cs.ma.client.api.client.OptionalFunction;
import com.velnenor.cs.ma.fc.core.adapter.preferences.AdapterPreferences;
import com.velnenor.cs.ma.fc.core.startup.ApplicationCloser;
import com.velnenor.cs.ma.fc.core.startup.CoreStarter;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiBundleUtil;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Factory class for Adapter instances
 */
public final class AdapterFactory {

    /**
     * Only static factory methods; no instances.
     */
    private AdapterFactory() {
        // Do nothing
    }

    /**
     * Builds the starter for the repair client; an empty optional function array means none of the
     * optional features are offered.
     */
    public static CoreStarter getRepairClientAdapter(ApplicationCloser pApplicationCloser,
                                                     String pMainBundle, OsTools.OS pOs) {
        ClientVersion vVersion = getClientVersion(pMainBundle);
        ClientInfo vClientInfo = new ClientInfo("com.velnenor.swup.ma.client.repair",
                vVersion,
                true,
                false,
                "Xperia Companion",
                "XperiaCompanion",
                "xperia-companion",
                pOs.isWindows() ? "Xperia Companion.exe" : "XperiaCompanion.app",
                "https://app.updates.example/xperia-companion/installers/latest/Xperia_Companion.exe",
                "https://app.updates.example/xperia-companion/installers/latest/Xperia_Companion.pkg",
                pOs,
                // This is the only client that doesn't have the feature to disable cell network
                // radio:s.
                new OptionalFunction[0]);

        // Service lookup bound to the adapter bundle
        OSGiServiceLookUp vServiceLookUp = createOSGiServiceLookUp();
        // All three factory methods pass true for both flags; they differ only in the ClientInfo.
        return new CoreStarterImpl(vClientInfo, true, true, pApplicationCloser, vServiceLookUp);
    }

    /**
     * Builds the starter for Emma, which has no mac installer, so the mac URL is null.
     */
    public static CoreStarter getEmmaAdapter(ApplicationCloser pApplicationCloser,
                                             String pMainBundle, OsTools.OS pOs) {
        ClientVersion vClientVersion = getClientVersion(pMainBundle);
        ClientInfo vClientInfo = new ClientInfo("cs.ma3.client.emma",
                                                vClientVersion,
                                                true,
                                                true,
                                                "Emma",
                                                "Service Client",
                                                "emma",
                                                "Emma.exe",
                                                "https://app.updates.example/emma/installers/latest/Emma_Setup.exe",
                                                null, // No mac
                                                pOs,
                                                new OptionalFunction[]{OptionalFunction.RESET_STARTUP_FLAGS,
                                                               OptionalFunction.DIAGNOSTICS_COLLECTION,
                                                               OptionalFunction.DISABLE_CELL_NETWORK_RADIO});

        // Service lookup bound to the adapter bundle
        OSGiServiceLookUp vServiceLookUp = createOSGiServiceLookUp();
        return new CoreStarterImpl(vClientInfo, true, true, pApplicationCloser, vServiceLookUp);
    }

    /**
     * Builds the starter for the flash tool; like Emma it has no mac installer.
     */
    public static CoreStarter getFlashToolAdapter(ApplicationCloser pApplicationCloser,
                                                   String pMainBundle, OsTools.OS pOs) {
        ClientVersion vClientVersion = getClientVersion(pMainBundle);
        ClientInfo vClientInfo = new ClientInfo("cs.ma3.client.xft",
                vClientVersion,
                true,
                true,
                "Xperia Flash Tool",
                "Xperia Flash Tool",
                "xft",
                "Xperia Flash Tool.exe",
                "https://app.updates.example/xft/installers/latest/Xperia_Flash_Tool_Setup.exe",
                null, // No mac
                pOs,
                new OptionalFunction[]{OptionalFunction.RESET_STARTUP_FLAGS,
                        OptionalFunction.DISABLE_CELL_NETWORK_RADIO});

        // Service lookup bound to the adapter bundle
        OSGiServiceLookUp vServiceLookUp = createOSGiServiceLookUp();
        return new CoreStarterImpl(vClientInfo, true, true, pApplicationCloser, vServiceLookUp);
    }

    /**
     * Builds the starter for the update service, a Windows wizard for end users: it has no
     * installers to point at and closes itself, so no application closer is given.
     */
    public static CoreStarter getUSAdapter(String pMainBundle) {
        ClientVersion vClientVersion = getClientVersion(pMainBundle);
        ClientInfo vClientInfo = new ClientInfo(pMainBundle,
                vClientVersion,
                true,
                false,
                "Update Service",
                "Update Service",
                "updateservice",
                "Update Service.exe",
                null,
                null,
                OsTools.OS.WINDOWS);

        // Service lookup bound to the adapter bundle
        OSGiServiceLookUp vServiceLookUp = createOSGiServiceLookUp();
        return new CoreStarterImpl(vClientInfo, true, true, null, vServiceLookUp);
    }

    /**
     * Get the client version.
     *
     * @param pMainBundle The SymbolicName of the main Eclipse Bundle.
     * @return The client version.
     */
    private static ClientVersion getClientVersion(final String pMainBundle) {
        /*
         * First, check if there is a forced version.
         */
        String vForceVersionString =
                PreferenceStorageProvider.getStorageService()
                        .getStringValue(AdapterPreferences.FORCE_VERSION);
        // A non-empty FORCE_VERSION preference wins over both the bundle version and the VERSION
        // file.
        if (vForceVersionString != null && !vForceVersionString.isEmpty()) {
            return new ClientVersion(vForceVersionString);
        }

        // The bundle version is the fallback when no VERSION file can be read or it holds only
        // whitespace.
        Bundle vBundle = Platform.getBundle(pMainBundle);
        String vVersionString = OSGiBundleUtil.getVersion(vBundle);
        // Looked up relative to the working directory, so the result depends on where the process
        // was launched.
        String vVersionFile =
                System.getProperty("user.dir") + "/VERSION";
        /*
         *  Remove the MacOS path segment so that the VERSION file is looked up
         *  outside of the MacOS folder.
         */
        vVersionFile = vVersionFile.replace(File.separator + "MacOS", "");
        // A missing or unreadable file reads as "", and trim drops a trailing newline, e.g.
        // "1.2.3\n" gives "1.2.3".
        String vVersion = readAllBytesToString(vVersionFile).trim();
        if (vVersion.length() > 0) {
            vVersionString = vVersion;
        }
        return new ClientVersion(vVersionString);
    }

    /**
     * Read the given file and return it as a string.
     *
     * @param filePath path to the file to be read.
     * @return the read string if successful. otherwise "" is returned.
     */
    private static String readAllBytesToString(String filePath) {
        // Stays "" on any IOException, which callers treat as no file.
        String content = "";
        try {
            // Bytes are decoded with the platform default charset.
            content = new String(Files.readAllBytes(Paths.get(filePath)));
        } catch (IOException e) {
            // do nothing
        }
        return content;
    }

    /**
     * Create and return a {@code OSGiServiceLookUp} instance.
     *
     * @return a {@code OSGiServiceLookUp} instance
     */
    private static OSGiServiceLookUp createOSGiServiceLookUp() {
        // Bound to the adapter bundle's own context rather than the main bundle's.
        Bundle vBundle = Platform.getBundle("com.velnenor.cs.ma.fc.core.adapter");
        return new OSGiServiceLookUpUtil(vBundle.getBundleContext());
    }


}
