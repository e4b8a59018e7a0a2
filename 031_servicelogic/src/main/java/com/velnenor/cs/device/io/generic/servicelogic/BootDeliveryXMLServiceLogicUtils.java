package com.velnenor.cs.device.io.generic.servicelogic;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses the boot delivery meta data of a service and finds the boot configuration that applies
 * to the connected device. The meta data reads:
 *
 * <pre>
 * &lt;BOOT_DELIVERY VERSION="..."&gt;
 *   &lt;CONFIGURATION NAME="..."&gt;
 *     &lt;ATTRIBUTES VALUE='KEY1="value1";KEY2="value2"'/&gt;
 *     &lt;BOOT_IMAGES&gt;&lt;FILE PATH="..."/&gt;...&lt;/BOOT_IMAGES&gt;
 *     &lt;BOOT_CONFIG&gt;&lt;FILE PATH="..."/&gt;...&lt;/BOOT_CONFIG&gt;
 *   &lt;/CONFIGURATION&gt;
 *   ...
 * &lt;/BOOT_DELIVERY&gt;
 * </pre>
 *
 * A configuration applies when every KEY="value" entry of one of its ATTRIBUTES is found in the
 * device information (the version response or system and boot info of the device); the first
 * configuration that applies is used.
 */
public class BootDeliveryXMLServiceLogicUtils {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String ELEMENT_BOOT_DELIVERY = "BOOT_DELIVERY";
    private static final String ELEMENT_CONFIGURATION = "CONFIGURATION";
    private static final String ELEMENT_ATTRIBUTES = "ATTRIBUTES";
    private static final String ELEMENT_BOOT_IMAGES = "BOOT_IMAGES";
    private static final String ELEMENT_BOOT_CONFIG = "BOOT_CONFIG";
    private static final String ELEMENT_FILE = "FILE";
    private static final String ATTRIBUTE_VERSION = "VERSION";
    private static final String ATTRIBUTE_VALUE = "VALUE";
    private static final String ATTRIBUTE_PATH = "PATH";
    private static final String ATTRIBUTE_NAME = "NAME";
    private static final String ENTRY_SEPARATOR = ";";

    private String aVersion;
    private boolean aValid;
    private List<String> aBootFiles = new ArrayList<>();
    private List<String> aBootConfigFiles = new ArrayList<>();

    /**
     * Parses the boot delivery meta data and selects the configuration that applies to the
     * device. The result of an earlier call is discarded.
     *
     * @param pInputStream
     *            the boot delivery meta data
     * @param pDeviceInfo
     *            the device information that the configuration attributes are matched against
     * @return true if the meta data could be read, false if it is not boot delivery meta data
     * @throws ParserConfigurationException
     *             if no XML parser can be created
     * @throws SAXException
     *             if the meta data is not well formed XML
     * @throws IOException
     *             if the meta data cannot be read
     */
    public boolean parse(InputStream pInputStream, String pDeviceInfo)
            throws ParserConfigurationException, SAXException, IOException {
        aVersion = null;
        aValid = false;
        aBootFiles = new ArrayList<>();
        aBootConfigFiles = new ArrayList<>();

        final DocumentBuilder vBuilder = newSecureBuilderFactory().newDocumentBuilder();
        final Document vDocument = vBuilder.parse(pInputStream);
        final Element vRoot = vDocument.getDocumentElement();

        if (!ELEMENT_BOOT_DELIVERY.equals(vRoot.getTagName()) || vRoot.getAttribute(ATTRIBUTE_VERSION).isEmpty()) {
            aLogger.debug("Not boot delivery meta data, root element: " + vRoot.getTagName());
            return false;
        }
        aVersion = vRoot.getAttribute(ATTRIBUTE_VERSION);

        NodeList vConfigurations = vRoot.getElementsByTagName(ELEMENT_CONFIGURATION);
        for (int i = 0; i < vConfigurations.getLength() && !aValid; i++) {
            Element vConfiguration = (Element) vConfigurations.item(i);
            if (isApplicable(vConfiguration, pDeviceInfo)) {
                aLogger.debug("Boot configuration applies: " + vConfiguration.getAttribute(ATTRIBUTE_NAME));
                aBootFiles = getFilePaths(vConfiguration, ELEMENT_BOOT_IMAGES);
                aBootConfigFiles = getFilePaths(vConfiguration, ELEMENT_BOOT_CONFIG);
                aValid = true;
            }
        }
        return true;
    }

    /**
     * @return true if the last parse found a configuration that applies to the device
     */
    public boolean isValid() {
        return aValid;
    }

    /**
     * @return the boot version of the last parsed meta data
     */
    public String getVersion() {
        return aVersion;
    }

    /**
     * @return the boot image files of the applicable configuration
     */
    public List<String> getBootFiles() {
        return aBootFiles;
    }

    /**
     * @return the boot configuration files of the applicable configuration
     */
    public List<String> getBootConfigFiles() {
        return aBootConfigFiles;
    }

    private static boolean isApplicable(Element pConfiguration, String pDeviceInfo) {
        NodeList vAttributesList = pConfiguration.getElementsByTagName(ELEMENT_ATTRIBUTES);
        for (int i = 0; i < vAttributesList.getLength(); i++) {
            String vAttributes = ((Element) vAttributesList.item(i)).getAttribute(ATTRIBUTE_VALUE);
            boolean vAllFound = true;
            for (String vEntry : vAttributes.split(ENTRY_SEPARATOR)) {
                String vTrimmedEntry = vEntry.trim();
                if (!vTrimmedEntry.isEmpty() && !pDeviceInfo.contains(vTrimmedEntry)) {
                    vAllFound = false;
                    break;
                }
            }
            if (vAllFound) {
                return true;
            }
        }
        return false;
    }

    private static List<String> getFilePaths(Element pConfiguration, String pGroupName) {
        List<String> vPaths = new ArrayList<>();
        NodeList vGroups = pConfiguration.getElementsByTagName(pGroupName);
        for (int i = 0; i < vGroups.getLength(); i++) {
            NodeList vFiles = ((Element) vGroups.item(i)).getElementsByTagName(ELEMENT_FILE);
            for (int j = 0; j < vFiles.getLength(); j++) {
                vPaths.add(((Element) vFiles.item(j)).getAttribute(ATTRIBUTE_PATH));
            }
        }
        return vPaths;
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
