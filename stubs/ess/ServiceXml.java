/*
 * Stand-in for the ESS server: the XML of the device service representations that its
 * distribution web service answers with.
 */
package ess;

import com.velnenor.cs.ess.shared.service.DeviceProblem;

import ess.ServiceCatalog.FileResource;
import ess.ServiceCatalog.Service;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes services as the distribution representations: the lists of service infos
 * ({@code device-service-infos}), the match response, a whole software or product service with its
 * file resources, and the chunks of a file. Links are paths of the server below a base path (the
 * web-service path and the access area of the request).
 */
class ServiceXml {

    private final String aBase;

    /**
     * @param pBase the path that the links of services and files start with
     */
    ServiceXml(String pBase) {
        aBase = pBase;
    }

    byte[] infos(List<Service> pServices) throws IOException {
        return DistributionHandler.xml(pWriter -> writeInfos(pWriter, pServices));
    }

    byte[] matchResponse(List<Service> pServices, DeviceProblem pProblem) throws IOException {
        return DistributionHandler.xml(pWriter -> {
            pWriter.writeStartElement("match-response");
            DistributionHandler.element(pWriter, "device-problem", pProblem.name());
            writeInfos(pWriter, pServices);
            pWriter.writeEndElement();
        });
    }

    /**
     * A whole service, with its file resources; a software service with its components and
     * customization.
     */
    byte[] service(Service pService) throws IOException {
        return DistributionHandler.xml(pWriter -> {
            boolean vSoftware = pService.isSoftwareService();
            pWriter.writeStartElement(vSoftware ? "software-device-service" : "product-device-service");
            writeInfo(pWriter, pService);
            if (vSoftware) {
                pWriter.writeStartElement("software-components");
                for (String vComponent : pService.getList("software-components")) {
                    String[] vValues = vComponent.split("\\s+");
                    pWriter.writeStartElement("software-component");
                    DistributionHandler.element(pWriter, "part-id", vValues[1]);
                    DistributionHandler.element(pWriter, "type", vValues[0]);
                    DistributionHandler.element(pWriter, "version", vValues[2]);
                    pWriter.writeEndElement();
                }
                pWriter.writeEndElement();
            }
            writeFiles(pWriter, pService);
            pWriter.writeStartElement("service-config-entries");
            for (Map.Entry<String, String> vEntry : pService.getPrefixed("config.").entrySet()) {
                pWriter.writeStartElement("service-config-entry");
                DistributionHandler.element(pWriter, "stringvaluekey", vEntry.getKey());
                DistributionHandler.element(pWriter, "value", vEntry.getValue());
                pWriter.writeEndElement();
            }
            pWriter.writeEndElement();
            if (vSoftware) {
                pWriter.writeStartElement("hw-customization-keys");
                for (String vKey : pService.getList("hw-customization-keys")) {
                    DistributionHandler.element(pWriter, "hw-customization-key", vKey);
                }
                pWriter.writeEndElement();
                optional(pWriter, "hw-setup-key", pService.get("hw-setup-key"));
                optional(pWriter, "security-state-type", pService.get("security-state-type"));
            }
            pWriter.writeEndElement();
        });
    }

    /**
     * The chunks of a file, each with its size and the link that gives its bytes.
     *
     * @param pLinks the link of each chunk
     * @param pSizes the size of each chunk
     */
    static byte[] chunks(long pContentId, List<String> pLinks, List<Long> pSizes) throws IOException {
        return DistributionHandler.xml(pWriter -> {
            pWriter.writeStartElement("file-chunks");
            pWriter.writeAttribute("content-id", String.valueOf(pContentId));
            for (int vI = 0; vI < pLinks.size(); vI++) {
                pWriter.writeStartElement("file-chunk");
                pWriter.writeAttribute("number", String.valueOf(vI));
                DistributionHandler.element(pWriter, "size", String.valueOf(pSizes.get(vI)));
                link(pWriter, "link", "chunk", pLinks.get(vI), "application/octet-stream");
                pWriter.writeEndElement();
            }
            pWriter.writeEndElement();
        });
    }

    private void writeInfos(XMLStreamWriter pWriter, List<Service> pServices) throws XMLStreamException {
        pWriter.writeStartElement("device-service-infos");
        for (Service vService : pServices) {
            pWriter.writeStartElement(vService.isSoftwareService() ? "software-device-service-info"
                : "product-device-service-info");
            writeInfo(pWriter, vService);
            pWriter.writeEndElement();
        }
        pWriter.writeEndElement();
    }

    /**
     * The elements that the info of a service and the whole service share.
     */
    private void writeInfo(XMLStreamWriter pWriter, Service pService) throws XMLStreamException {
        boolean vSoftware = pService.isSoftwareService();
        DistributionHandler.element(pWriter, "product-id", pService.get("product-id"));
        DistributionHandler.element(pWriter, "product-name", pService.get("product-name"));
        DistributionHandler.element(pWriter, "model-id", pService.get("model-id"));
        DistributionHandler.element(pWriter, "model-name", pService.get("model-name"));
        DistributionHandler.element(pWriter, "name", pService.get("name"));
        DistributionHandler.element(pWriter, "logic-type", pService.getLogicType().name());
        link(pWriter, "link", "self", aBase + (vSoftware ? "/software-services/" : "/product-services/")
            + pService.getId(), vSoftware ? "software-device-service" : "product-device-service");
        DistributionHandler.element(pWriter, "release-state", pService.get("release-state"));
        DistributionHandler.element(pWriter, "id", pService.getId());
        if (!vSoftware) {
            optional(pWriter, "security-state-type", pService.get("security-state-type"));
            return;
        }
        DistributionHandler.element(pWriter, "meta-service-key", pService.get("meta-service-key"));
        pWriter.writeStartElement("customization");
        DistributionHandler.element(pWriter, "customer", pService.get("customer"));
        for (Map.Entry<String, String> vItem : pService.getPrefixed("sales-item.").entrySet()) {
            String[] vValues = vItem.getValue().split("\\s*,\\s*", 2);
            pWriter.writeStartElement("sales-item");
            DistributionHandler.element(pWriter, "part-id", vItem.getKey());
            DistributionHandler.element(pWriter, "sony-product-code", vValues[0]);
            DistributionHandler.element(pWriter, "description", vValues.length > 1 ? vValues[1] : "");
            pWriter.writeEndElement();
        }
        optional(pWriter, "cdf-id", pService.get("cdf-id"));
        pWriter.writeEndElement();
        DistributionHandler.element(pWriter, "software-version", pService.get("software-version"));
        DistributionHandler.element(pWriter, "owner", pService.get("owner"));
        optional(pWriter, "category", pService.get("category"));
        DistributionHandler.element(pWriter, "simlock-customized", pService.get("simlock-customized"));
        link(pWriter, "track-link", "track", aBase + "/tracks/" + pService.getId(), "device-service-infos");
        optional(pWriter, "android-version", pService.get("android-version"));
        optional(pWriter, "android-version-update-type", pService.get("android-version-update-type"));
    }

    private void writeFiles(XMLStreamWriter pWriter, Service pService) throws XMLStreamException {
        pWriter.writeStartElement("file-resources");
        for (FileResource vFile : pService.getFiles()) {
            try {
                long vContentId = vFile.getContentId();
                pWriter.writeStartElement("file-resource");
                pWriter.writeAttribute("content-id", String.valueOf(vContentId));
                DistributionHandler.element(pWriter, "file-key", vFile.getFileKey());
                DistributionHandler.element(pWriter, "name", vFile.getName());
                DistributionHandler.element(pWriter, "plain-size", String.valueOf(vFile.getContent().length));
                link(pWriter, "link", "chunks", aBase + "/files/" + vContentId + "/chunks", "file-chunks");
                DistributionHandler.element(pWriter, "file-id", vFile.getFileId());
                DistributionHandler.element(pWriter, "file-version", vFile.getVersion());
                DistributionHandler.element(pWriter, "release-state", pService.get("release-state"));
                DistributionHandler.element(pWriter, "gzipped", "false");
                pWriter.writeEndElement();
            } catch (IOException pEx) {
                throw new XMLStreamException(pEx);
            }
        }
        pWriter.writeEndElement();
    }

    private static void link(XMLStreamWriter pWriter, String pElement, String pRel, String pHref, String pType)
        throws XMLStreamException {
        pWriter.writeEmptyElement(pElement);
        pWriter.writeAttribute("rel", pRel);
        pWriter.writeAttribute("href", pHref);
        pWriter.writeAttribute("type", pType);
    }

    /**
     * Writes an element only for a value that is not empty.
     */
    private static void optional(XMLStreamWriter pWriter, String pName, String pText) throws XMLStreamException {
        if (!pText.isEmpty()) {
            DistributionHandler.element(pWriter, pName, pText);
        }
    }
}
