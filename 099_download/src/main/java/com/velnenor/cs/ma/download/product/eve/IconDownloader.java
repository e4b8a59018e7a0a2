/*
 * Fetches icon images through the content facade, either as one zip archive unpacked into an
 * in-memory map or one at a time from a link or URL. downloadIconsInBatch opens the archive and
 * passes it to readBacthIcons, which fills the map that getDownloadedIcon later reads. That map
 * persists across batches on the same instance, so lookups see every icon loaded so far.
 */
package com.velnenor.cs.ma.download.product.eve;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.server.api.BadRequestException;
import com.velnenor.cs.ess.server.api.ESSFacade;
import com.velnenor.cs.ess.server.api.EntityNotFoundException;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class IconDownloader {
    /**
     * Keyed by zip entry name exactly as stored, path included; a repeated name overwrites the
     * earlier bytes.
     */
    private final Map< String, byte[] > aIdToDataMap;
    private final ESSFacade aESSFacade;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    IconDownloader(final ESSFacade essFacade) {
        aESSFacade = essFacade;
        aIdToDataMap = new HashMap< String, byte[] >();
    }

    void downloadIconsInBatch(final Link linkToZipFile, final int requestId)
            throws IOException, EntityNotFoundException, BadRequestException {
        InputStream is = aESSFacade.getContent(linkToZipFile);
        // The finally block closes the fetched stream even when unzipping fails partway.
        try {
            // Get all icons in batch
            readBacthIcons(is);
        } finally {
            StreamUtils.closeQuietly(is);
        }
    }

    void readBacthIcons(final InputStream inputStream) throws IOException {
        byte[] buffer;
        String fileId;
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            int iconCounter = 0;

            // Go through each zipped image and put data in a map
            ZipEntry ze;
            // Directory entries are also counted and stored, with empty byte arrays.
            while ((ze = zipInputStream.getNextEntry()) != null) {
                iconCounter++;
                fileId = ze.getName();
                ByteArrayOutputStream bos = new ByteArrayOutputStream(4000);
                // The zip stream yields only the current entry's bytes, so each transfer stops at
                // that entry's end.
                StreamUtils.transfer(zipInputStream, bos, null, false);
                buffer = bos.toByteArray();

                aIdToDataMap.put(fileId, buffer);

                // Finishes the entry before getNextEntry advances to the next one.
                zipInputStream.closeEntry();
            }

            aLogger.debug("Successfully downloaded " + iconCounter + " icons.");
        } finally {
            StreamUtils.closeQuietly(zipInputStream);
        }
    }

    byte[] getDownloadedIcon(final String iconId) {
        // Returns null for an unknown id, including before any batch has been read.
        return aIdToDataMap.get(iconId);
    }

    /**
     * Reads all bytes from the given URL.
     *
     * @return the read bytes
     * @throws IOException since some streams are used
     */
    static byte[] readBytesFromURL(final URL url, final int initialSize) throws IOException {
        final InputStream is = url.openStream();
        // ByteArrayOutputStream rejects a negative initialSize with IllegalArgumentException.
        final ByteArrayOutputStream os = new ByteArrayOutputStream(initialSize);

        try {
            StreamUtils.transfer(is, os, null, false);
            return os.toByteArray();
        } finally {
            StreamUtils.closeQuietly(is, os);
        }
    }

    byte[] readBytesFromLink(final Link icon, final int initialSize) throws IOException,
            EntityNotFoundException, BadRequestException {
        // The buffer is created before the fetch, so a negative initialSize fails without
        // contacting the facade.
        final ByteArrayOutputStream os = new ByteArrayOutputStream(initialSize);
        final InputStream content = aESSFacade.getContent(icon);

        try {
            StreamUtils.transfer(content, os, null, false);
            return os.toByteArray();
        } finally {
            StreamUtils.closeQuietly(content, os);
        }
    }
}
