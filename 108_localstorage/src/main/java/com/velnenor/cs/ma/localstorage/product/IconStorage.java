/*
 * Declares per-key icon storage: fetching icon bytes or a URL, setting or removing an icon,
 * mapping a key to its file name, and exposing the storage directory.
 */
package com.velnenor.cs.ma.localstorage.product;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public interface IconStorage {

    public byte[] getIconData(final String iconKey);

    public URL getIconURL(final String iconKey);

    public String setIcon(final String iconKey, final byte[] imageBytes) throws IOException;

    public void removeIcon(final String iconKey);

    public File getLocalStoragePath();

    public String toFileName(final String iconKey);
    
}
