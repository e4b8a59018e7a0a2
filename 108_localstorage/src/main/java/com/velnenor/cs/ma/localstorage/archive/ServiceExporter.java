/*
 * Packs selected locally stored services into an archive file, or copies their files into a folder
 * tree built from a path pattern, and can preview that tree without writing anything. All three
 * public operations begin with getFacts, which walks the services once and gathers their local
 * files, model ids, total byte size and a factory-download container describing each file. export
 * serializes that container together with the services, their products and the security states as
 * JSON entries next to the raw files. extract and preview read the file descriptions back out of
 * the container and map each one to a destination path; extract then copies the files and returns
 * a text log.
 */
package com.velnenor.cs.ma.localstorage.archive;

import com.velnenor.cs.ess.shared.service.ServiceCategory;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.api.factorydownload.FactoryDownloadContainer;
import com.velnenor.cs.ma.client.api.factorydownload.ProductService;
import com.velnenor.cs.ma.client.api.factorydownload.SalesItem;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateContainer;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.domain.factorydownload.FactoryDownloadContainerFactory;
import com.velnenor.cs.ma.fc.domain.factorydownload.FileImpl;
import com.velnenor.cs.ma.fc.domain.factorydownload.ProductServiceImpl;
import com.velnenor.cs.ma.fc.domain.factorydownload.SalesItemImpl;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceUtils;
import com.velnenor.cs.ma.fc.domain.product.ProductContainerFactory;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.internal.Messages;
import com.velnenor.cs.ma.localstorage.service.LocalEssService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds no state between calls apart from the two storages, so each call rebuilds its facts from
 * the services passed in.
 */
public class ServiceExporter {

    /**
     * Read only by export, which narrows the stored products to the exported model ids and writes
     * the full security-state container into the archive.
     */
    private final ProductStorage aProductStorage;
    private final SecurityStateStorage aSecurityStateStorage;

    public ServiceExporter(ProductStorage pProductStorage, SecurityStateStorage pSecurityStateStorage) {
        aProductStorage = pProductStorage;
        aSecurityStateStorage = pSecurityStateStorage;
    }

    /**
     * The disk-space check runs before any entry is added, so a failing check leaves the archive
     * unwritten. The progress monitor and the writer's stream are finished in the finally block,
     * whether writing completes, is canceled or fails.
     */
    public void export(Collection<EssService> pServices,
                       File pDestFile,
                       String pServiceExportDialogText,
                       ProgressMonitor pProgress)
            throws IOException, UserCanceledException, DiskSpaceException {

        pProgress.beginTask(pServiceExportDialogText, -1, true);

        ArchiveFileWriter vArchiveWriter = new ArchiveFileWriter(pDestFile);
        // Supplies the local files, the model ids for the product filter and the summed size of
        // all service files.
        PreviewCollection vPreviewCollection = getFacts(pServices);

        FactoryDownloadContainer vFactoryDownloadContainer = vPreviewCollection.aFactoryDownloadContainer;
        Set<File> vServiceFiles = vPreviewCollection.aServiceFiles;
        Set<String> vModelIds = vPreviewCollection.aModelIds;
        long vTotalSize = vPreviewCollection.aTotalSize;

        try {
            List<ArchiveFileWriter.ByteArrayEntry> vIconEntries = new ArrayList<>();

            ProductContainer vProductContainer = ProductContainerFactory.createProductContainerFromModelIds(aProductStorage.getProductContainer(), vModelIds);
            SecurityStateContainer vSecurityStateContainer = aSecurityStateStorage.getSecurityStateContainer();

            byte[] vServicesAsBytes = ArchiveJsonUtil.toBytes(pServices);
            byte[] vProductsAsBytes = ArchiveJsonUtil.toBytes(vProductContainer);
            byte[] vSecurityStatesAsBytes = ArchiveJsonUtil.toBytes(vSecurityStateContainer);
            byte[] vFactoryDownloadAsBytes = ArchiveJsonUtil.toBytes(vFactoryDownloadContainer);

            // The required space is the summed size of the service files plus the four JSON
            // payloads. For example, 500 MB of files and 40 KB of JSON are checked as about 500.04
            // MB at the destination.
            vTotalSize += vServicesAsBytes.length
                    + vProductsAsBytes.length
                    + vSecurityStatesAsBytes.length
                    + vFactoryDownloadAsBytes.length;
            DiskSpaceUtils.checkDiskSpace(vTotalSize, pDestFile.toPath());

            // The four JSON entries use fixed names and are added before any service file.
            vArchiveWriter.addEntry(new ArchiveFileWriter.ByteArrayEntry("exported_services.json", vServicesAsBytes));
            vArchiveWriter.addEntry(new ArchiveFileWriter.ByteArrayEntry("exported_products.json", vProductsAsBytes));
            vArchiveWriter.addEntry(new ArchiveFileWriter.ByteArrayEntry("exported_secstate.json", vSecurityStatesAsBytes));
            vArchiveWriter.addEntry(new ArchiveFileWriter.ByteArrayEntry("factory_download.json", vFactoryDownloadAsBytes));

            for (ArchiveFileWriter.ByteArrayEntry vIconEntry : vIconEntries) {
                vArchiveWriter.addEntry(vIconEntry);
            }

            // Each local file is added once, because getFacts gathers them in a set.
            for (File vFile : vServiceFiles) {
                vArchiveWriter.addEntry(vFile);
            }

            vArchiveWriter.writeArchiveFile(pProgress);
        } finally {
            pProgress.done();
            vArchiveWriter.closeStream();
        }
    }

    /**
     * Returns a log of destination paths. Each copied file is listed plainly. A file skipped
     * because an equal-length copy already exists is shown in parentheses. The log can end with a
     * section listing folders that hold more than one file. Every file is matched to a local
     * source before the first copy, so a missing source aborts with nothing copied.
     */
    public String extract(Collection<EssService> pServices,
                          File pDestFolder,
                          String pPattern,
                          String pServiceExportDialogText,
                          ProgressMonitor pProgress)
        throws IOException, UserCanceledException, DiskSpaceException {

        pProgress.beginTask(pServiceExportDialogText, -1, true);

        PreviewCollection vPreviewCollection = getFacts(pServices);
        FactoryDownloadContainer vFactoryDownloadContainer = vPreviewCollection.aFactoryDownloadContainer;
        Set<File> vServiceFiles = vPreviewCollection.aServiceFiles;
        long vTotalSize = vPreviewCollection.aTotalSize;

        // The check uses the full size of every service file, even files that will later be
        // skipped as already present.
        DiskSpaceUtils.checkDiskSpace(vTotalSize, pDestFolder.toPath());

        // The same file list object is shared by every sales item and product service of one
        // service, so this set keeps each file once.
        Set<com.velnenor.cs.ma.client.api.factorydownload.File> vFileSet = new HashSet<>();

        for (ProductService vItem : vFactoryDownloadContainer.getProductServices()) {
            for (com.velnenor.cs.ma.client.api.factorydownload.File vFile : vItem.getFiles()) {
                vFileSet.add(vFile);
            }
        }

        for (SalesItem vItem : vFactoryDownloadContainer.getSalesItems()) {
            for (com.velnenor.cs.ma.client.api.factorydownload.File vFile : vItem.getFiles()) {
                vFileSet.add(vFile);
            }
        }

        // Forward slashes in the pattern become the platform separator, so java.io.File can split
        // the pattern into a folder part and a file-name part.
        pPattern = pPattern.replace("/", File.separator);
        boolean vContainsOnlyFilePattern = true;
        // Only the folder placeholders count here. A pattern such as "{file}" alone puts
        // everything in one folder, and the multiple-files report is suppressed for it.
        if (pPattern.contains("{type}") || pPattern.contains("{spasId}") || pPattern.contains("{version}")) {
            vContainsOnlyFilePattern = false;
        }

        List<ExtractFile> vExtractFiles = new ArrayList<>();

        // Pattern "{type}/{version}/{file}" with type APP_SW, version 1.2 and repository name
        // app.bin gives folder APP_SW/1.2 under the destination and file name app.bin. A null
        // version is replaced with an empty string.
        for (com.velnenor.cs.ma.client.api.factorydownload.File vFile : vFileSet) {
            String vStructure = pPattern;
            vStructure = vStructure.replace("{type}", vFile.getType());
            vStructure = vStructure.replace("{spasId}", vFile.getPartId());
            vStructure = vStructure.replace("{version}", vFile.getVersion() == null ? "" : vFile.getVersion());

            File vStructureFile = new File(vStructure);
            vStructure = vStructureFile.getParent();
            String vFileName = vStructureFile.getName();

            // {file} is replaced only in the last path segment. The same token inside the folder
            // part stays as literal text.
            vFileName = vFileName.replace("{file}", vFile.getRepoFilename());

            if (vStructure == null) {
                vStructure = "";
            }

            File vFolder = new File(pDestFolder, vStructure);

            boolean vFound = false;
            // Sources are matched by comparing the local file's name with the archive file name
            // derived from the content id. The first match is used.
            for (File vServiceFile : vServiceFiles) {
                if (vServiceFile.getName().equals(vFile.getArchiveFilename())) {
                    vFound = true;

                    File vDestFile = new File(vFolder, vFileName);

                    // A file counts as already extracted only if a file with the same name and the
                    // same length exists. The contents are not compared.
                    boolean vExists = vDestFile.exists() && vServiceFile.length() == vDestFile.length();

                    vExtractFiles.add(new ExtractFile(vServiceFile, vDestFile, vExists));
                    break;
                }
            }

            if (!vFound) {
                throw new IOException(vFile.getArchiveFilename() + " not found on disk!");
            }
        }

        List<String> vLog = new ArrayList<>();
        HashMap<String, Integer> vLogMultipleFiles = new HashMap<>();

        // The order comes from ExtractFile's own ordering.
        Collections.sort(vExtractFiles);

        for (ExtractFile vFile : vExtractFiles) {
            File vSourceFile = vFile.getServiceFile();
            File vDestFile = vFile.getDestinationFile();
            File vFolder = vDestFile.getParentFile();

            // Creates the target folder tree before the copy. REPLACE_EXISTING then overwrites a
            // same-named file whose length differed.
            vFolder.mkdirs();

            if (!vFile.exists()) {
                Files.copy(vSourceFile.toPath(), vDestFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                vLog.add(vDestFile.getAbsolutePath());
            } else {
                vLog.add("(" + vDestFile.getAbsolutePath() + ")");
            }

            // Counts every regular file now in the folder, including files that were there before
            // this extraction. Because the map is keyed by folder, a later count for the same
            // folder replaces the earlier one.
            int vFileCount = Stream.of(vFolder.listFiles()).filter(file -> !file.isDirectory()).map(File::getName).collect(Collectors.toSet()).size();

            if (!vContainsOnlyFilePattern && vFileCount > 1) {
                vLogMultipleFiles.put(vFolder.getAbsolutePath(), vFileCount);
            }

        }

        pProgress.done();

        // '(' sorts before '/' and before letters, so after sorting the parenthesised skipped
        // entries come before the copied paths.
        Collections.sort(vLog);

        // Walks backward to the last skipped entry and appends a line separator to it. This puts a
        // blank line between the skipped group and the copied group. The trim below removes the
        // separator again when no copied path follows.
        ListIterator<String> vListIterator = vLog.listIterator(vLog.size());

        while (vListIterator.hasPrevious()) {
            String vStr = vListIterator.previous();

            if (vStr.startsWith("(") && vStr.endsWith(")")) {
                vStr = vStr + System.lineSeparator();
                vListIterator.set(vStr);
                break;
            }
        }

        String vResult = String.join(System.lineSeparator(), vLog).trim();

        if (vLogMultipleFiles.size() > 0) {
            vResult = vResult + System.lineSeparator() + System.lineSeparator() + Messages.ExtractServiceDialog_MultipleFiles + System.lineSeparator();

            // Each flagged folder is listed as "path (count)". The HashMap gives these lines no
            // fixed order.
            for (String vKey : vLogMultipleFiles.keySet()) {
                int vValue = vLogMultipleFiles.get(vKey);

                vResult = vResult + vKey + " (" + vValue + ")" + System.lineSeparator();
            }
        }

        return vResult.trim();
    }

    /**
     * Every service must be a LocalEssService, or the cast throws ClassCastException. A service's
     * files reach extract and preview only through its sales items or its product-service entry. A
     * service with neither still adds to the size and the file set, but none of its files are
     * described in the container.
     */
    private PreviewCollection getFacts(Collection<EssService> pServices) {
        FactoryDownloadContainer vFactoryDownloadContainer = FactoryDownloadContainerFactory.createFactoryDownloadContainer();

        long vTotalSize = 0;
        Set<String> vModelIds = new HashSet<>();
        Set<File> vServiceFiles = new HashSet<>();

        for (EssService vService : pServices) {
            String modelName = vService.getModelName();
            List<com.velnenor.cs.ma.client.api.factorydownload.File> files = new ArrayList<>();
            String vId = vService.getModelId();
            vModelIds.add(vId);

            // The files list is built per service and then handed unchanged to each of that
            // service's sales items and to its product service.
            Iterable<ServiceFileInfo> vFileInfos = ((LocalEssService) vService).getFileInfos();

            for (ServiceFileInfo vFileInfo : vFileInfos) {
                vTotalSize += vFileInfo.getFileSize();
                File vLocalFile = vFileInfo.getLocalFile();
                vServiceFiles.add(vLocalFile);

                String type = vFileInfo.getFileKeyString();
                String archiveFilename = vFileInfo.getFileContentId().toFileName();
                // An empty version is stored as null, and a missing file id becomes an empty part
                // id. This lets preview tell a missing version apart from an empty part id.
                String version = vFileInfo.getVersion() != null && !vFileInfo.getVersion().isEmpty() ? vFileInfo.getVersion() : null;
                String repoFilename = vFileInfo.getName();
                String partID = vFileInfo.getFileId() == null ? "" : vFileInfo.getFileId();

                // For APP_SW files, the version and part id come from the first APP_SW software
                // component, if there is one.
                if ("APP_SW".equals(type)) {
                    for (SoftwareComponent swComp : vService.getSoftwareComponents()) {
                        if ("APP_SW".equals(swComp.getType())) {
                            version = swComp.getVersion();
                            partID = swComp.getPartIdOrEmptyString();
                            break;
                        }
                    }
                } else if ("FSP".equals(type)) {
                    String vAppSwVersion = null;
                    String vCdfVersion = null;
                    for (SoftwareComponent swComp : vService.getSoftwareComponents()) {
                        if ("APP_SW".equals(swComp.getType())) {
                            vAppSwVersion = swComp.getVersion();
                        }
                        if ("CDF".equals(swComp.getType())) {
                            vCdfVersion = swComp.getVersion();
                            partID = swComp.getPartIdOrEmptyString();
                        }
                    }
                    version = vAppSwVersion == null ? vCdfVersion : vAppSwVersion + "-" + vCdfVersion;
                }

                files.add(new FileImpl(type, archiveFilename, version, repoFilename, partID));
            }

            for (com.velnenor.cs.ma.domain.service.SalesItem salesItem : vService.getSalesItems()) {
                // Empty sales-item ids and SPCs are stored as null, in the same way as empty
                // versions above.
                String id = salesItem.getId() != null && !salesItem.getId().isEmpty() ? salesItem.getId() : null;
                String spc = salesItem.getSpc() != null && !salesItem.getSpc().isEmpty() ? salesItem.getSpc() : null;
                vFactoryDownloadContainer.add(new SalesItemImpl(id, spc, modelName, files));
            }

            // A product-service entry is added only for services whose logic type has the
            // PRODUCT_SERVICE category. Its files are the same list as the sales items'.
            if (ServiceCategory.PRODUCT_SERVICE.equals(vService.getLogicType().getServiceCategory())) {
                vFactoryDownloadContainer.add(new ProductServiceImpl(vService.getType().name(), modelName, vService.getSecurityStateTypeKey(), files));
            }
        }

        return new PreviewCollection(vFactoryDownloadContainer, vServiceFiles, vModelIds, vTotalSize);
    }

    /**
     * Computes the same destination paths as extract, but touches no files, checks no disk space
     * and reports no progress. Files whose pattern needs a value they lack produce a warning line
     * instead of a path.
     */
    public List<String> preview(Collection<EssService> pServices, File pDestFolder, String pPattern) {
        PreviewCollection vPreviewCollection = getFacts(pServices);
        FactoryDownloadContainer vFactoryDownloadContainer = vPreviewCollection.aFactoryDownloadContainer;

        Set<com.velnenor.cs.ma.client.api.factorydownload.File> vFileSet = new HashSet<>();

        for (ProductService vItem : vFactoryDownloadContainer.getProductServices()) {
            for (com.velnenor.cs.ma.client.api.factorydownload.File vFile : vItem.getFiles()) {
                vFileSet.add(vFile);
            }
        }

        for (SalesItem vItem : vFactoryDownloadContainer.getSalesItems()) {
            for (com.velnenor.cs.ma.client.api.factorydownload.File vFile : vItem.getFiles()) {
                vFileSet.add(vFile);
            }
        }

        pPattern = pPattern.replace("/", File.separator);

        List<String> vLog = new ArrayList<>();

        for (com.velnenor.cs.ma.client.api.factorydownload.File vFile : vFileSet) {
            // type, spasId and version are tested in that order, and only the first one missing
            // for the pattern is reported. A missing value matters only when the pattern contains
            // its placeholder. Pattern "{file}" therefore never warns.
            if (
                (vFile.getType() != null && !vFile.getType().isEmpty())
                || !pPattern.contains("{type}")
            ) {
                if (
                    (vFile.getPartId() != null && !vFile.getPartId().isEmpty())
                    || !pPattern.contains("{spasId}")
                ) {
                    if (
                        (vFile.getVersion() != null && !vFile.getVersion().isEmpty())
                        || !pPattern.contains("{version}")
                    ) {
                        String vStructure = pPattern;
                        vStructure = vStructure.replace("{type}", vFile.getType());
                        vStructure = vStructure.replace("{spasId}", vFile.getPartId());
                        vStructure = vStructure.replace("{version}", vFile.getVersion() == null ? "" : vFile.getVersion());

                        File vStructureFile = new File(vStructure);
                        vStructure = vStructureFile.getParent();
                        String vFileName = vStructureFile.getName();

                        vFileName = vFileName.replace("{file}", vFile.getRepoFilename());

                        if (vStructure == null) {
                            vStructure = "";
                        }

                        File vFolder = new File(pDestFolder, vStructure);

                        Path vDestPath = new File(vFolder, vFileName).toPath();
                        vLog.add(vDestPath.toFile().getAbsolutePath());
                    } else {
                        // The "!?!" prefix marks warning lines for the caller. '!' sorts before
                        // '(' and '/', so these lines come first after the sort.
                        vLog.add("!?!" + MessageFormat.format(Messages.ExtractServiceDialog_MissingParameterInformation, "version") + " " + vFile.getRepoFilename());
                    }
                } else {
                    vLog.add("!?!" + MessageFormat.format(Messages.ExtractServiceDialog_MissingParameterInformation, "spasId") + " " + vFile.getRepoFilename());
                }
            } else {
                vLog.add("!?!" + MessageFormat.format(Messages.ExtractServiceDialog_MissingParameterInformation, "type") + " " + vFile.getRepoFilename());
            }
        }

        Collections.sort(vLog);

        return vLog;
    }

    /**
     * Carries getFacts' results to its three callers. The fields are public and mutable, and
     * export adds its JSON sizes to a local copy of the total, not to this field.
     */
    class PreviewCollection {
        public FactoryDownloadContainer aFactoryDownloadContainer;
        public Set<File> aServiceFiles;
        public Set<String> aModelIds;
        public long aTotalSize;

        public PreviewCollection(FactoryDownloadContainer pFactoryDownloadContainer,
                                 Set<File> pServiceFiles,
                                 Set<String> pModelIds,
                                 long pTotalSize) {

            aFactoryDownloadContainer = pFactoryDownloadContainer;
            aServiceFiles = pServiceFiles;
            aModelIds = pModelIds;
            aTotalSize = pTotalSize;
        }
    }
}
