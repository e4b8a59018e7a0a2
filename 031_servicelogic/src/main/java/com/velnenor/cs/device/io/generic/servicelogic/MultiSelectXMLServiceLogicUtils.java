package com.velnenor.cs.device.io.generic.servicelogic;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.zip.ZipUtility;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the multi select values of a service file, for example the colors a device can be set to
 * and the file in the service file to send for each. The values stand in the update.xml of the
 * service file:
 *
 * <pre>
 * &lt;MULTISELECT&gt;
 *   &lt;VALUE NAME="Black"&gt;black.sin&lt;/VALUE&gt;
 *   ...
 * &lt;/MULTISELECT&gt;
 * </pre>
 */
public class MultiSelectXMLServiceLogicUtils {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String ELEMENT_MULTISELECT = "MULTISELECT";
    private static final String ELEMENT_VALUE = "VALUE";
    private static final String ATTRIBUTE_NAME = "NAME";

    /**
     * Fetches the multi select values of a service file.
     *
     * @param pConfig
     *            the execution config that gives access to the file
     * @param pServiceFile
     *            the service file (a zip file holding update.xml)
     * @return the select value names mapped to their file names, in document order; empty if the
     *         file has no update.xml or no multi select values
     * @throws IOException
     *             if the file cannot be read
     * @throws SAXException
     *             if update.xml is not well formed
     * @throws ParserConfigurationException
     *             if no XML parser can be created
     */
    public Map<String, String> getMultiSelectValues(ExecutingServiceConfig pConfig, ServiceFile pServiceFile)
            throws IOException, SAXException, ParserConfigurationException {
        Map<String, String> vValues = new LinkedHashMap<>();

        Optional<ZipFile> vZipFile = pConfig.getZipFile(pServiceFile);
        if (vZipFile.isPresent()) {
            try (ZipFile vFile = vZipFile.get()) {
                Optional<InputStream> vXmlStream = ZipUtility.getInputStreamFromFileInZip(vFile,
                        UpdateXMLServiceLogicUtils.UPDATE_XML_FILE);
                if (vXmlStream.isPresent()) {
                    try (InputStream vInputStream = vXmlStream.get()) {
                        readValues(vInputStream, vValues);
                    }
                }
            }
        } else {
            Optional<ZipInputStream> vXmlStream = ZipUtility.getInputStreamFromFileInZip(
                    pConfig.getInputStreamNoProgress(pServiceFile), UpdateXMLServiceLogicUtils.UPDATE_XML_FILE);
            if (vXmlStream.isPresent()) {
                try (InputStream vInputStream = vXmlStream.get()) {
                    readValues(vInputStream, vValues);
                }
            }
        }

        if (vValues.isEmpty()) {
            aLogger.info("No multi select values found in: " + pServiceFile.getFileName());
        }
        return vValues;
    }

    private static void readValues(InputStream pInputStream, Map<String, String> pValues)
            throws IOException, SAXException, ParserConfigurationException {
        final Document vDocument = newSecureBuilderFactory().newDocumentBuilder().parse(pInputStream);
        NodeList vMultiSelects = vDocument.getElementsByTagName(ELEMENT_MULTISELECT);
        for (int i = 0; i < vMultiSelects.getLength(); i++) {
            NodeList vSelectValues = ((Element) vMultiSelects.item(i)).getElementsByTagName(ELEMENT_VALUE);
            for (int j = 0; j < vSelectValues.getLength(); j++) {
                Element vSelectValue = (Element) vSelectValues.item(j);
                pValues.put(vSelectValue.getAttribute(ATTRIBUTE_NAME), vSelectValue.getTextContent().trim());
            }
        }
    }

    // Parser factory that does not resolve external entities or DTDs
    private static DocumentBuilderFactory newSecureBuilderFactory() throws ParserConfigurationException {
        final DocumentBuilderFactory vBuilderFactory = DocumentBuilderFactory.newInstance();
        vBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        vBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        vBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        vBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        vBuilderFactory.setXIncludeAware(false);
        vBuilderFactory.setExpandEntityReferences(false);
        return vBuilderFactory;
    }
}
