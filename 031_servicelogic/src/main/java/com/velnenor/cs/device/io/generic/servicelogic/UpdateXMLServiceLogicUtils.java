/*
 * Reads the update.xml entry from a service file's archive, parses it into a DOM document and
 * returns the trimmed text of chosen elements. getTagValues fetches the document through
 * getXMLFile, which checks a per-instance cache keyed by file name before opening the archive. The
 * archive is read through a ZipFile when the config can supply one, and otherwise as a stream.
 * Parsed documents stay cached for the life of the instance; the cache is never cleared.
 */
package com.velnenor.cs.device.io.generic.servicelogic;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.zip.ZipUtility;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateXMLServiceLogicUtils {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    public static final String UPDATE_XML_FILE = "update.xml";

    // Cached file
    private Map<String, Document> aUpdateXMLFileCache = new HashMap<>();

    /**
     * Collects values tag by tag in array order and keeps duplicates. For tags {"a","b"}, where
     * "a" occurs twice, the result is a1, a2, b1. When the archive has no update.xml, the result
     * is an empty list.
     */
    public ArrayList<String> getTagValues(
            ExecutingServiceConfig aCfg,
            ServiceFile aServiceFile,
            String[] aTagsArray)
            throws IOException, SAXException, ParserConfigurationException {

        aLogger.debug("Fetching tag values (update.xml)");

        ArrayList<String> toReturn = new ArrayList<>();

        // May be null when update.xml is absent. A null result is not cached, so every later call
        // reads the archive again.
        Document xmlContent = getXMLFile(aCfg, aServiceFile);

        for(int i = 0; i < aTagsArray.length; i++){

            List<String> foundTagValues = getXMLTextContentByTagName(
                    xmlContent,
                    aTagsArray[i]);

            toReturn.addAll(foundTagValues);
        }

        return toReturn;
    }


    /**
     * Returns the parsed update.xml of the given service file, taken from the
     * cache when available.
     *
     * @param aServiceFile that is used
     * @return the parsed document, or null if the archive has no update.xml
     */
    private Document getXMLFile(ExecutingServiceConfig aCfg, ServiceFile aServiceFile)
            throws IOException, SAXException, ParserConfigurationException {

        Document toBeReturned;

        // The cache key is only the file name, so two service files with the same name share one
        // cached document.
        Document cachedFile = getXMLFileFromCache(aServiceFile.getFileName());

        if(cachedFile != null) {
            toBeReturned = cachedFile;
        }
        else {

            // Prefers random access through a ZipFile. When the config offers none, it falls back
            // to reading the archive as a stream.
            Optional<ZipFile> zip = aCfg.getZipFile(aServiceFile);
            if(zip.isPresent()){
                // The ZipFile is closed on leaving this block, after parsing has completed. The
                // document is already fully built in memory by then.
                try(ZipFile aZipFile = zip.get()){
                    Optional<InputStream> im = ZipUtility.getInputStreamFromFileInZip(
                            aZipFile,
                            UPDATE_XML_FILE);

                    if(im.isPresent()) {

                        try (InputStream inputStream = im.get()){

                            final DocumentBuilderFactory builderFactory = newSecureBuilderFactory();
                            final DocumentBuilder builder = builderFactory.newDocumentBuilder();
                            final Document xml= builder.parse(inputStream);
                            toBeReturned = xml;
                            // A document is cached only after a successful parse. A SAXException
                            // or IOException propagates to the caller and leaves the cache
                            // unchanged.
                            aUpdateXMLFileCache.put(aServiceFile.getFileName(), toBeReturned);
                        }
                    }
                    else{
                        aLogger.info("Did not find any: " + UPDATE_XML_FILE);
                        toBeReturned = null;
                    }
                }
            }
            else{
                // The streaming path opens the archive with getInputStreamNoProgress. It then
                // looks up update.xml by the same entry name as the ZipFile path.
                Optional<ZipInputStream> im = ZipUtility.getInputStreamFromFileInZip(
                        aCfg.getInputStreamNoProgress(aServiceFile),
                        UPDATE_XML_FILE);

                if(im.isPresent()) {

                    try (InputStream inputStream = im.get()){

                        final DocumentBuilderFactory builderFactory = newSecureBuilderFactory();
                        final DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        final Document xml= builder.parse(inputStream);
                        toBeReturned = xml;
                        aUpdateXMLFileCache.put(aServiceFile.getFileName(), toBeReturned);
                    }
                }
                else{
                    aLogger.info("Did not find any: " + UPDATE_XML_FILE);
                    toBeReturned = null;
                }
            }
        }
        return toBeReturned;
    }

    // Parser factory that does not resolve external entities or DTDs
    private static DocumentBuilderFactory newSecureBuilderFactory() throws ParserConfigurationException {
        // A fresh factory is built for each parse rather than shared. It turns off external
        // general and parameter entities, external DTD loading, XInclude and entity-reference
        // expansion, and turns on secure processing limits.
        final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        builderFactory.setXIncludeAware(false);
        builderFactory.setExpandEntityReferences(false);
        return builderFactory;
    }

    private Document getXMLFileFromCache(final String key){
        Document toReturn = null;

        if(aUpdateXMLFileCache != null){
            toReturn = aUpdateXMLFileCache.get(key);
        } else {
            aLogger.debug("No cached " + UPDATE_XML_FILE + " found for " + key );
        }

        return toReturn;
    }

    /**
     * Returns an empty list when the document or tag name is null. getElementsByTagName matches
     * every element with exactly this name anywhere in the document, in document order.
     */
    private static List<String> getXMLTextContentByTagName(Document aDoc, String aTagName) {
        List<String> result = new ArrayList<>();

        if(aDoc != null
                && aTagName != null){
            NodeList nodeList = aDoc.getElementsByTagName(aTagName);

            for(int i = 0; i < nodeList.getLength(); i++){
                // getTextContent joins the text of all nested descendants. Trimming strips only
                // the outer whitespace, so "<v>\n 1.2 \n</v>" yields "1.2" and an empty element
                // yields "".
                String toAdd = nodeList.item(i).getTextContent().trim();
                result.add(toAdd);
                aLogger.info("Found matching entry: " + toAdd);

            }
        }
        return result;
    }
}
