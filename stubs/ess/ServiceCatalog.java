/*
 * Stand-in for the ESS server: the device services that its distribution web service searches,
 * matches and lists, and their file resources, read from the data folder.
 */
package ess;

import com.velnenor.cs.ess.shared.identifier.DeviceIdentifierNames;
import com.velnenor.cs.ess.shared.identifier.HwIdentifierNames;
import com.velnenor.cs.ess.shared.identifier.SWIdentifierNames;
import com.velnenor.cs.ess.shared.identifier.SecIdentifierNames;
import com.velnenor.cs.ess.shared.service.DeviceMatch;
import com.velnenor.cs.ess.shared.service.DeviceMatchElement;
import com.velnenor.cs.ess.shared.service.DeviceProblem;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ServiceCategory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The services of the data folder: {@code services/<id>.properties}, one file per service, whose
 * model ({@code model-id}) ties it to its hardware variant and product in {@code products.xml}; its
 * files ({@code file.<file key>=<name>, <file id>, <file version>}) name the file resources of
 * {@code files/}. A file resource is a plain file, a file {@code <name>.hex} that holds its bytes
 * as hex digits, or a folder {@code <name>} whose entries (the same way) make a zip file. The id
 * of a file's content is taken from its SHA-256 digest, so that services sharing a content share
 * its id.
 * <p>
 * A software service matches a device by the elements of its device match ({@code device-match},
 * a {@link DeviceMatch} name); a product service by its product, model and security state type.
 * Each element compares one identifier of the request with the values that the service gives for
 * it; an element for which the service gives no value does not restrict it.
 */
class ServiceCatalog {

    /** The service property and identifier of each element of a device match. */
    private static final Map<DeviceMatchElement, String[]> ELEMENTS = new EnumMap<>(DeviceMatchElement.class);
    static {
        ELEMENTS.put(DeviceMatchElement.PRODUCT, new String[] {"product-id", DeviceIdentifierNames.PRODUCT_OBJECT_ID});
        ELEMENTS.put(DeviceMatchElement.MODEL, new String[] {"model-id", DeviceIdentifierNames.MODEL_OBJECT_ID});
        ELEMENTS.put(DeviceMatchElement.HW_VARIANT_ID, new String[] {"hw-variant-id", HwIdentifierNames.HW_VARIANT_ID});
        ELEMENTS.put(DeviceMatchElement.CUSTOMIZATION, new String[] {"cdf-id", SWIdentifierNames.CDF_ID});
        ELEMENTS.put(DeviceMatchElement.SECURITY_STATE_TYPE,
            new String[] {"security-state-type", SecIdentifierNames.SECURITY_STATE_TYPE});
        ELEMENTS.put(DeviceMatchElement.HW_SETUP, new String[] {"hw-setup-key", HwIdentifierNames.HW_SETUP_KEY});
        ELEMENTS.put(DeviceMatchElement.HARDWARE_CUSTOMIZATION,
            new String[] {"hw-customization-keys", HwIdentifierNames.HW_CUSTOMIZATION_KEY});
        ELEMENTS.put(DeviceMatchElement.SALES_ITEM,
            new String[] {"sales-item-codes", SWIdentifierNames.SONY_PRODUCT_CODE});
        ELEMENTS.put(DeviceMatchElement.SOFTWARE_CERTIFICATE_TYPE_SONY,
            new String[] {"software-certificate-type", SecIdentifierNames.SOFTWARE_CERTIFICATE_TYPE});
    }

    private static final Set<DeviceMatchElement> PRODUCT_SERVICE_MATCH = EnumSet.of(DeviceMatchElement.PRODUCT,
        DeviceMatchElement.MODEL, DeviceMatchElement.SECURITY_STATE_TYPE);

    private static final String HEX = ".hex";
    private static final String PLAIN_NAME = "[A-Za-z0-9_.-]+";
    /** The time of the entries of the zip files made from folders, so that their bytes stay the same. */
    private static final LocalDateTime ZIP_ENTRY_TIME = LocalDateTime.of(2026, 1, 1, 0, 0);

    private final List<Service> aServices = new ArrayList<>();
    private final Path aFilesFolder;

    /**
     * Reads the services and the catalog of the data folder.
     *
     * @throws IOException if a file cannot be read or a service names no known model
     */
    ServiceCatalog(EssData pData) throws IOException {
        aFilesFolder = pData.getFile("files");
        Map<String, Map<String, String>> vModels = readModels(pData.getFile(EssData.PRODUCTS));
        Path vServicesFolder = pData.getFile("services");
        if (!Files.isDirectory(vServicesFolder)) {
            return;
        }
        try (Stream<Path> vFiles = Files.list(vServicesFolder)) {
            for (Path vFile : vFiles.sorted().collect(Collectors.toList())) {
                String vName = vFile.getFileName().toString();
                if (vName.endsWith(".properties")) {
                    aServices.add(new Service(vName.substring(0, vName.length() - ".properties".length()),
                        EssData.load(vFile), vModels));
                }
            }
        }
    }

    /**
     * @return the service of that id, or null
     */
    Service get(String pId) {
        return aServices.stream().filter(pService -> pService.getId().equals(pId)).findFirst().orElse(null);
    }

    /**
     * Services of a model and of a free text: a service is found if it is for the model (when one
     * is given) and if each word of the text is part of its name, software version, customer,
     * customization, product or model name (when a text is given).
     */
    List<Service> search(String pModelId, String pText) {
        List<String> vWords = Arrays.stream(pText.toLowerCase(Locale.ROOT).split("\\s+"))
            .filter(pWord -> !pWord.isEmpty()).collect(Collectors.toList());
        List<Service> vFound = new ArrayList<>();
        for (Service vService : aServices) {
            String vText = String.join(" ", vService.get("name"), vService.get("software-version"),
                vService.get("customer"), vService.get("cdf-id"), vService.get("product-name"),
                vService.get("model-name")).toLowerCase(Locale.ROOT);
            if ((pModelId.isEmpty() || pModelId.equals(vService.get("model-id")))
                && vWords.stream().allMatch(vText::contains)) {
                vFound.add(vService);
            }
        }
        return vFound;
    }

    /**
     * The services that a device of the given identifiers may get.
     *
     * @param pIdentifiers the identifiers of the request, among them the product
     *            ({@link DeviceIdentifierNames#PRODUCT_OBJECT_ID})
     * @param pPredownload true for a device that is not at hand: the elements of the match whose
     *            identifier the request lacks do not restrict the services then
     */
    List<Service> match(Map<String, String> pIdentifiers, boolean pPredownload) {
        List<Service> vMatching = new ArrayList<>();
        for (Service vService : aServices) {
            if (vService.matches(pIdentifiers, pPredownload)) {
                vMatching.add(vService);
            }
        }
        return vMatching;
    }

    /**
     * What the server finds wrong with the customization of a device: the customization (CDF)
     * that it reports is given by no service, or only by services of another product, hardware
     * variant or model.
     */
    DeviceProblem getDeviceProblem(Map<String, String> pIdentifiers) {
        String vCdfId = pIdentifiers.get(SWIdentifierNames.CDF_ID);
        if (vCdfId == null || vCdfId.isEmpty()) {
            return DeviceProblem.NO_PROBLEM;
        }
        List<Service> vGiving = aServices.stream().filter(pService -> vCdfId.equals(pService.get("cdf-id")))
            .collect(Collectors.toList());
        if (vGiving.isEmpty()) {
            return DeviceProblem.CDF_UNKNOWN;
        }
        if (vGiving.stream().noneMatch(pService -> pService.has("product-id", pIdentifiers))) {
            return DeviceProblem.CDF_FROM_OTHER_PRODUCT;
        }
        if (pIdentifiers.containsKey(HwIdentifierNames.HW_VARIANT_ID)
            && vGiving.stream().noneMatch(pService -> pService.has("hw-variant-id", pIdentifiers))) {
            return DeviceProblem.CDF_FROM_OTHER_HW_VARIANT;
        }
        if (pIdentifiers.containsKey(DeviceIdentifierNames.MODEL_OBJECT_ID)
            && vGiving.stream().noneMatch(pService -> pService.has("model-id", pIdentifiers))) {
            return DeviceProblem.CDF_FROM_OTHER_MODEL;
        }
        return DeviceProblem.NO_PROBLEM;
    }

    /**
     * The track of a software service: the software services of the same meta service, model and
     * customization, its versions.
     */
    List<Service> getTrack(Service pService) {
        return aServices.stream().filter(pOther -> pOther.isSoftwareService()
            && pOther.get("meta-service-key").equals(pService.get("meta-service-key"))
            && pOther.get("model-id").equals(pService.get("model-id"))
            && pOther.get("cdf-id").equals(pService.get("cdf-id"))).collect(Collectors.toList());
    }

    /**
     * @return the file resource of that content id among the files of the services, or null
     */
    FileResource getFile(long pContentId) throws IOException {
        for (Service vService : aServices) {
            for (FileResource vFile : vService.getFiles()) {
                if (vFile.getContentId() == pContentId) {
                    return vFile;
                }
            }
        }
        return null;
    }

    /**
     * Model id to the model's name, hardware variant and product id and name, as the catalog gives
     * them.
     */
    private static Map<String, Map<String, String>> readModels(Path pProducts) throws IOException {
        Document vCatalog;
        try {
            vCatalog = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pProducts.toFile());
        } catch (ParserConfigurationException | SAXException pEx) {
            throw new IOException("Cannot read " + pProducts, pEx);
        }
        Map<String, String> vProductNames = new HashMap<>();
        for (Element vProduct : elements(vCatalog, "product")) {
            vProductNames.put(text(vProduct, "id"), text(vProduct, "name"));
        }
        Map<String, String> vProductOfVariant = new HashMap<>();
        for (Element vVariant : elements(vCatalog, "hwvariant")) {
            vProductOfVariant.put(text(vVariant, "Id"), text(vVariant, "productId"));
        }
        Map<String, Map<String, String>> vModels = new HashMap<>();
        for (Element vModel : elements(vCatalog, "model")) {
            Map<String, String> vValues = new HashMap<>();
            vValues.put("model-name", text(vModel, "name"));
            vValues.put("hw-variant-id", text(vModel, "hwVariantId"));
            vValues.put("product-id", vProductOfVariant.get(vValues.get("hw-variant-id")));
            vValues.put("product-name", vProductNames.get(vValues.get("product-id")));
            vModels.put(text(vModel, "Id"), vValues);
        }
        return vModels;
    }

    private static List<Element> elements(Document pDocument, String pName) {
        NodeList vNodes = pDocument.getElementsByTagName(pName);
        List<Element> vElements = new ArrayList<>();
        for (int vI = 0; vI < vNodes.getLength(); vI++) {
            vElements.add((Element) vNodes.item(vI));
        }
        return vElements;
    }

    private static String text(Element pElement, String pChild) {
        NodeList vNodes = pElement.getElementsByTagName(pChild);
        return vNodes.getLength() == 0 ? null : vNodes.item(0).getTextContent().trim();
    }

    /**
     * One service of the data folder, with the product, hardware variant and names of its model.
     */
    class Service {

        private final String aId;
        private final Properties aProperties;
        private final LogicType aLogicType;
        private final List<FileResource> aFiles = new ArrayList<>();

        private Service(String pId, Properties pProperties, Map<String, Map<String, String>> pModels)
            throws IOException {
            aId = pId;
            aProperties = pProperties;
            Map<String, String> vModel = pModels.get(get("model-id"));
            if (vModel == null || vModel.get("product-id") == null) {
                throw new IOException("The service " + pId + " is for a model that products.xml does not hold: "
                    + get("model-id"));
            }
            vModel.forEach(aProperties::setProperty);
            aLogicType = LogicType.valueOf(get("logic-type"));
            // Sorted by file key, so that the service lists its files in the same order each time.
            for (Map.Entry<String, String> vFile : new TreeMap<>(getPrefixed("file.")).entrySet()) {
                String[] vValues = vFile.getValue().split("\\s*,\\s*");
                if (vValues.length != 3 || !vValues[0].matches(PLAIN_NAME)) {
                    throw new IOException("The service " + pId + " names its file " + vFile.getKey()
                        + " not as <name>, <file id>, <file version>: " + vFile.getValue());
                }
                aFiles.add(new FileResource(vFile.getKey(), vValues[0], vValues[1], vValues[2]));
            }
        }

        String getId() {
            return aId;
        }

        /**
         * @return the value of a property, trimmed, or "" if the service has none
         */
        String get(String pKey) {
            return aProperties.getProperty(pKey, "").trim();
        }

        /**
         * @return the comma-separated values of a property
         */
        List<String> getList(String pKey) {
            return EssData.getList(aProperties, pKey);
        }

        /**
         * @return the properties whose key starts with the prefix, by the rest of their key
         */
        Map<String, String> getPrefixed(String pPrefix) {
            Map<String, String> vValues = new TreeMap<>();
            for (String vKey : aProperties.stringPropertyNames()) {
                if (vKey.startsWith(pPrefix)) {
                    vValues.put(vKey.substring(pPrefix.length()), get(vKey));
                }
            }
            return vValues;
        }

        LogicType getLogicType() {
            return aLogicType;
        }

        boolean isSoftwareService() {
            return aLogicType.getServiceCategory() == ServiceCategory.SOFTWARE_SERVICE;
        }

        List<FileResource> getFiles() {
            return aFiles;
        }

        /**
         * A request holds the product always; for the other elements, see {@link #match(Map, boolean)}.
         */
        private boolean matches(Map<String, String> pIdentifiers, boolean pPredownload) {
            if (!has("product-id", pIdentifiers)) {
                return false;
            }
            Set<DeviceMatchElement> vElements = PRODUCT_SERVICE_MATCH;
            if (isSoftwareService()) {
                DeviceMatch vMatch = DeviceMatch.valueOf(get("device-match"));
                vElements = EnumSet.noneOf(DeviceMatchElement.class);
                for (DeviceMatchElement vElement : DeviceMatchElement.values()) {
                    if (vMatch.contains(vElement)) {
                        vElements.add(vElement);
                    }
                }
            }
            for (DeviceMatchElement vElement : vElements) {
                String[] vPropertyAndIdentifier = ELEMENTS.get(vElement);
                boolean vAsked = pIdentifiers.containsKey(vPropertyAndIdentifier[1]);
                if (!getValues(vPropertyAndIdentifier[0]).isEmpty() && (vAsked || !pPredownload)
                    && !has(vPropertyAndIdentifier[0], pIdentifiers)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * @return true if the identifier of the element of that property is one of the values that
         *         the service gives for it
         */
        private boolean has(String pProperty, Map<String, String> pIdentifiers) {
            for (String[] vPropertyAndIdentifier : ELEMENTS.values()) {
                if (vPropertyAndIdentifier[0].equals(pProperty)) {
                    return getValues(pProperty).contains(pIdentifiers.get(vPropertyAndIdentifier[1]));
                }
            }
            throw new IllegalArgumentException(pProperty);
        }

        private List<String> getValues(String pProperty) {
            if ("sales-item-codes".equals(pProperty)) {
                List<String> vCodes = new ArrayList<>();
                for (String vItem : getPrefixed("sales-item.").values()) {
                    vCodes.add(vItem.split("\\s*,\\s*")[0]);
                }
                return vCodes;
            }
            return getList(pProperty);
        }
    }

    /**
     * A file resource of a service: its file key, its name in the files folder, its file id and
     * version, and its content.
     */
    class FileResource {

        private final String aFileKey;
        private final String aName;
        private final String aFileId;
        private final String aVersion;
        private byte[] aContent;

        private FileResource(String pFileKey, String pName, String pFileId, String pVersion) {
            aFileKey = pFileKey;
            aName = pName;
            aFileId = pFileId;
            aVersion = pVersion;
        }

        String getFileKey() {
            return aFileKey;
        }

        String getName() {
            return aName;
        }

        String getFileId() {
            return aFileId;
        }

        String getVersion() {
            return aVersion;
        }

        /**
         * @return the bytes of the file, read, decoded or zipped once
         * @throws IOException if the files folder holds no file of that name
         */
        byte[] getContent() throws IOException {
            if (aContent == null) {
                aContent = read(aFilesFolder.resolve(aName));
                if (aContent == null) {
                    throw new IOException("The files folder holds no " + aName + ", " + aName + HEX
                        + " or folder " + aName);
                }
            }
            return aContent;
        }

        /**
         * @return the content id: the first six bytes of the SHA-256 digest of the content
         */
        long getContentId() throws IOException {
            return new BigInteger(1, Arrays.copyOf(digest("SHA-256", getContent()), 6)).longValue();
        }
    }

    /**
     * @return the bytes of the file, of its hex form, or of the zip file of the folder; null if
     *         there is none of them
     */
    private static byte[] read(Path pPath) throws IOException {
        if (Files.isDirectory(pPath)) {
            ByteArrayOutputStream vBytes = new ByteArrayOutputStream();
            try (ZipOutputStream vZip = new ZipOutputStream(vBytes)) {
                zip(pPath, "", vZip);
            }
            return vBytes.toByteArray();
        }
        if (Files.isRegularFile(pPath)) {
            return Files.readAllBytes(pPath);
        }
        Path vHex = pPath.resolveSibling(pPath.getFileName() + HEX);
        if (Files.isRegularFile(vHex)) {
            return decodeHex(vHex);
        }
        return null;
    }

    private static void zip(Path pFolder, String pPrefix, ZipOutputStream pZip) throws IOException {
        List<Path> vEntries;
        try (Stream<Path> vFiles = Files.list(pFolder)) {
            vEntries = vFiles.sorted().collect(Collectors.toList());
        }
        for (Path vEntry : vEntries) {
            String vName = vEntry.getFileName().toString();
            if (Files.isDirectory(vEntry)) {
                zip(vEntry, pPrefix + vName + "/", pZip);
            } else {
                boolean vHex = vName.endsWith(HEX);
                ZipEntry vZipEntry = new ZipEntry(pPrefix + (vHex ? vName.substring(0, vName.length() - HEX.length())
                    : vName));
                vZipEntry.setTimeLocal(ZIP_ENTRY_TIME);
                pZip.putNextEntry(vZipEntry);
                pZip.write(vHex ? decodeHex(vEntry) : Files.readAllBytes(vEntry));
                pZip.closeEntry();
            }
        }
    }

    /**
     * Reads a hex file: pairs of hex digits, blanks and line breaks between them; a line starting
     * with "#" is a comment.
     */
    private static byte[] decodeHex(Path pFile) throws IOException {
        StringBuilder vDigits = new StringBuilder();
        for (String vLine : Files.readAllLines(pFile, StandardCharsets.US_ASCII)) {
            if (!vLine.trim().startsWith("#")) {
                vDigits.append(vLine.replaceAll("\\s", ""));
            }
        }
        if (!vDigits.toString().matches("([0-9A-Fa-f]{2})*")) {
            throw new IOException(pFile + " holds other characters than pairs of hex digits");
        }
        byte[] vBytes = new byte[vDigits.length() / 2];
        for (int vI = 0; vI < vBytes.length; vI++) {
            vBytes[vI] = (byte) Integer.parseInt(vDigits.substring(2 * vI, 2 * vI + 2), 16);
        }
        return vBytes;
    }

    static byte[] digest(String pAlgorithm, byte[] pBytes) {
        try {
            return MessageDigest.getInstance(pAlgorithm).digest(pBytes);
        } catch (NoSuchAlgorithmException pEx) {
            throw new IllegalStateException(pEx);
        }
    }
}
