/*
 * Finds a localized resource in an OSGi bundle by trying three names in turn and returning the
 * first hit, or null if none exists. For start string "img/banner", suffix "png" and a de_DE
 * locale, it tries img/banner_de_DE.png, then any img/banner_de*.png, then img/banner_en_US.png.
 */
package com.velnenor.cs.ma3.updateservice.ui.util;

import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;

import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class ResourceFinder {

    private final Bundle aBundle;
    private final  String aCountry;
    private final String aLanguage;

    public ResourceFinder(Bundle bundle, Locale locale) {
        this.aBundle = bundle;
        this.aCountry = locale.getCountry();
        this.aLanguage = locale.getLanguage();
    }

    public URL getResource(String startString, String suffix) {
        URL url = getFull(startString, suffix);
        if (url != null) {
            return url;
        }

        url = getWithLanguage(startString, suffix);
        if (url != null) {
            return url;
        }

        return getDefault(startString, suffix);
    }

    private URL getFull(String startString, String suffix) {
        String imageName;
        if (aCountry != null && aLanguage != null) {
            imageName = startString + "_"
                    + aLanguage + "_" + aCountry
                    + "." + suffix;
            // Bundle.getResource searches through the bundle's class loader, while the language
            // step searches the bundle's own entries.
            return aBundle.getResource(imageName);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    URL getWithLanguage(String startString, String suffix) {
        // Path splits the start string, so "img/banner" gives folder "img" and file prefix
        // "banner".
        Path path = new Path(startString);
        String prefix = path.lastSegment();
        String folder = path.removeLastSegments(1).toPortableString();
        String filePattern = prefix + "_" + aLanguage + "*." + suffix;
        // The search is not recursive, and the wildcard can match several files. The first URL the
        // framework returns is used, and no match gives null.
        Enumeration<URL> imgs = aBundle.findEntries(folder, filePattern, false);
        if (imgs == null) {
            return null;
        }
        return imgs.nextElement();
    }

    private URL getDefault(String startString, String suffix) {
        // The fixed en_US fallback is tried last, whatever the locale.
        return aBundle.getResource(startString + "_en_US" + "." + suffix);
    }
}
