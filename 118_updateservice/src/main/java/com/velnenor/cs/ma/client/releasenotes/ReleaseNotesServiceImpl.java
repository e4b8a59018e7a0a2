package com.velnenor.cs.ma.client.releasenotes;

import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.domain.sw.SoftwarePackage;
import com.velnenor.cs.ma3.serviceclient.core.properties.CorePreferences;
import com.velnenor.cs.network.URLConnectionProvider;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Finds the release notes of a software update among the resources of the NetStorage host (the
 * preference ng/resource.url): the notes of the update from the source version,
 * {@code releasenotes/<part id>/<source version>/<target version>/<locale>.properties}, which are
 * specific to it, else the notes of the target version,
 * {@code releasenotes/<part id>/<target version>/<locale>.properties}. A file holds
 * {@code heading}, {@code feature.1}, {@code feature.2}, ..., {@code operator.heading},
 * {@code operator.feature.1}, ... and {@code thankyou}.
 */
class ReleaseNotesServiceImpl implements ReleaseNotesService {

    @Override
    public ReleaseNotes findReleaseNotes(SoftwarePackage pSource, SoftwarePackage pTarget, Locale pLocale) {
        SoftwareComponent vTarget = pTarget.getSoftware();
        String vFolder = PreferenceStorageProvider.getStorageService().getStringValue(CorePreferences.RESOURCE_URL_ROOT)
                + "/releasenotes/" + vTarget.getPartIdOrEmptyString() + "/";
        String vFile = vTarget.getVersionOrEmptyString() + "/" + pLocale + ".properties";
        Properties vNotes = load(vFolder + pSource.getSoftware().getVersionOrEmptyString() + "/" + vFile);
        boolean vSpecific = vNotes != null;
        if (!vSpecific) {
            vNotes = load(vFolder + vFile);
        }
        if (vNotes == null) {
            return null;
        }
        return new ReleaseNotes(vNotes.getProperty("heading"), getList(vNotes, "feature."),
                vNotes.getProperty("operator.heading"), getList(vNotes, "operator.feature."),
                vNotes.getProperty("thankyou"), vSpecific);
    }

    /**
     * @return the properties of the file, or null when the host has no such file
     * @throws IllegalArgumentException if the address is no URL
     */
    private static Properties load(String pAddress) {
        try (Reader vIn = new InputStreamReader(
                URLConnectionProvider.getInstance().openConnection(new URL(pAddress)).getInputStream(),
                StandardCharsets.UTF_8)) {
            Properties vProperties = new Properties();
            vProperties.load(vIn);
            return vProperties;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid release notes address: " + pAddress, e);
        } catch (IOException e) {
            return null;
        }
    }

    private static List<String> getList(Properties pNotes, String pPrefix) {
        List<String> vLines = new ArrayList<String>();
        for (int vIndex = 1; pNotes.getProperty(pPrefix + vIndex) != null; vIndex++) {
            vLines.add(pNotes.getProperty(pPrefix + vIndex));
        }
        return vLines;
    }
}
