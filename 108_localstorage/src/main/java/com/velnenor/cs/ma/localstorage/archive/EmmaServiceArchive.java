/*
 * Reads an export archive of services through ArchiveFileReader and merges what it holds into
 * local storage. A caller first calls getAllServices to list the archived services, after a disk
 * space check. It then passes a chosen subset to importServices, which does the rest in order: it
 * reconciles loaders, extracts missing content files, merges product and security state data by
 * date, and saves the storages. Loader versions are compared as dot-separated integers, and
 * whichever side has the older loader receives the newer one. The reader stays open for the
 * object's lifetime and is released by close, so the object fits try-with-resources.
 */
package com.velnenor.cs.ma.localstorage.archive;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateContainer;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceUtils;
import com.velnenor.cs.ma.fc.domain.securitystate.SecurityStateContainerFactory;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.localstorage.internal.LocalStorageErrorCodes;
import com.velnenor.cs.ma.localstorage.internal.Messages;
import com.velnenor.cs.ma.localstorage.service.FileStorage;
import com.velnenor.cs.ma.localstorage.service.LocalEssService;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class EmmaServiceArchive implements Closeable {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    public static final String FILE_EXTENSION = "eesa";
    /**
     * This is a regular expression for String.split, so the dot is escaped. An unescaped "." would
     * match every character, and each split would return an empty array.
     */
    private static final String VERSION_SPLIT_CHAR = "\\.";

    /**
     * Every entry lookup and extraction goes through this reader, and close() closes it.
     */
    private final ArchiveFileReader aArchiveReader;

    public EmmaServiceArchive(File pArchiveFile) throws IOException {
        aArchiveReader = new ArchiveFileReader(pArchiveFile);
    }

    /**
     * Uses an already opened reader as given instead of opening a file; close() still closes it.
     */
    EmmaServiceArchive(ArchiveFileReader pArchiveReader) throws IOException {
        aArchiveReader = pArchiveReader;
    }

    /**
     * Only the services list entry is parsed here; content files are untouched until
     * importServices. The disk space check uses the total uncompressed size of the whole archive,
     * not only the services that will later be chosen, and any DiskSpaceException propagates to
     * the caller.
     */
    public Collection<EssService> getAllServices() throws IOException, DiskSpaceException {
        ZipArchiveEntry vEntry = aArchiveReader.getEntry("exported_services.json");
        if (vEntry == null) {
            throw new IOException(
                "The file is not a valid Emma Service Archive (missing required "
                + "exported_services.json" + " entry).");
        }

        // With no configuration area known, the space check is skipped and only logged, and
        // reading goes on.
        Optional<Path> vConfigurationArea = DiskSpaceUtils.getConfigurationAreaPath();
        if (vConfigurationArea.isPresent()) {
            DiskSpaceUtils.checkDiskSpace(aArchiveReader.getTotalUncompressedSize(), vConfigurationArea.get());
        } else {
            aLogger.error("Couldn't check disk space. No config area found. Continuing anyway.");
        }

        byte[] vServiceEntryData = aArchiveReader.readContents(vEntry);
        return ArchiveJsonUtil.toServices(vServiceEntryData);
    }

    @Override
    public void close() throws IOException {
        aArchiveReader.close();
    }


    /**
     * The products entry is required, unlike the security state entry, so a missing one aborts the
     * import with an IOException before any content file is written.
     */
    private ProductContainer getImportedProductContainer() throws IOException {
        ZipArchiveEntry vEntry = aArchiveReader.getEntry("exported_products.json");
        if (vEntry == null) {
            throw new IOException(
                "The file is not a valid Emma Service Archive (missing required "
                + "exported_products.json" + " entry).");
        }
        byte[] vProductEntryData = aArchiveReader.readContents(vEntry);

        return ArchiveJsonUtil.toProductContainer(vProductEntryData);
    }


    /**
     * Problems with single services are reported through the returned Optional instead of being
     * thrown, so the other services still get imported. It modifies its inputs: a rejected service
     * is removed from the caller's pServices and its stored copy is removed from pServiceStorage.
     * Loader infos of already stored services may also be changed by updateLoaders.
     */
    public Optional<ServiceSynchronizationException> importServices(
        Collection<EssService> pServices,
        ProductStorage pProductStorage,
        SecurityStateStorage pSecurityStateStorage,
        LocalServiceStorage pServiceStorage,
        ProgressMonitor pProgress) throws IOException, UserCanceledException {

        // Stays empty unless a service is rejected below; each rejection overwrites it, so at most
        // one exception is returned however many services fail.
        Optional<ServiceSynchronizationException> vImportException = Optional.empty();
        String vTaskName = MessageFormat.format(Messages.ImportServiceArchiveDialog_ImportingServices, pServices.size());
        aLogger.debug(vTaskName);
        // The total work is unknown (-1) at this point; it is set once the bytes to extract have
        // been summed.
        pProgress.beginTask(vTaskName, -1, true);

        try {
            ProductContainer vImportedProductContainer = getImportedProductContainer();
            SecurityStateContainer vImportedSecurityStateContainer = getImportedSecurityStateContainer();

            // A LinkedHashSet keeps each archive entry once even when several services share a
            // content file, and extraction then follows discovery order.
            Set<ZipArchiveEntry> vFileEntries = new LinkedHashSet<>();
            long vTotalSize = 0;
            List<EssService> vAddedServices = new ArrayList<>();
            FileStorage vLocalFileStorage = pServiceStorage.getLocalFileStorage();
            // The loop iterates a copy because rejected services are removed from pServices inside
            // it; removing from the collection being iterated would break the iteration for
            // standard collections.
            Collection<EssService> vImportServices = new ArrayList<>(pServices);
            for (EssService vService : vImportServices) {
                // Only LocalEssService instances carry file infos and loaders, so any other kind
                // is ignored and left in pServices.
                if (!(vService instanceof LocalEssService)) {
                    continue;
                }
                LocalEssService vImportService = (LocalEssService) vService;

                ServiceId vId = vImportService.getId();
                LocalEssService vStorageService = (LocalEssService) pServiceStorage.get(vId);
                List<ServiceFileInfo> vFileInfos = vImportService.getFileInfos();

                // New services are only queued here; they are added to storage at the end, after
                // their content files exist locally.
                if (vStorageService == null) {
                    vAddedServices.add(vImportService);
                } else {
                    // An already stored service is accepted only if the imported copy lists every
                    // file info the stored one has. For example, stored {A,B} with imported
                    // {A,B,C} passes, but imported {A} fails and the service is dropped from both
                    // the storage and pServices.
                    if (!vFileInfos.containsAll(vStorageService.getFileInfos())) {
                        aLogger.debug("Files in imported service is not the same as remote. Skip import");
                        pServiceStorage.remove(vId);
                        pServices.remove(vImportService);
                        vImportException = Optional.of(new ServiceSynchronizationException(null, -1));
                        continue;
                    }
                }

                aLogger.debug("Importing service with id: " + vId);
                for (ServiceFileInfo vFileInfo : vFileInfos) {
                    // Loader reconciliation looks up stored services in the product container as
                    // it is before the merge below, so products arriving with this archive are not
                    // yet visible to it.
                    if (vFileInfo.getFileKeyString().equals(FileKey.LOADER.name())) {
                        updateLoaders(vImportService, pServiceStorage, pProductStorage.getProductContainer(),
                                vImportedProductContainer);
                    }
                    FileContentId vImportFileContentId = vFileInfo.getFileContentId();
                    // Content already in local storage, checked by content id, is not extracted
                    // again; only missing entries are collected and their sizes summed.
                    if (!vLocalFileStorage.hasFile(vImportFileContentId)) {
                        File vLocalFile = vFileInfo.getLocalFile();
                        // The archive entry is looked up by the local file's name, and that same
                        // name is later parsed back into a FileContentId.
                        String vEntryName = vLocalFile.getName();
                        ZipArchiveEntry vZipEntry = aArchiveReader.getEntry(vEntryName);

                        vFileEntries.add(vZipEntry);
                        vTotalSize += vZipEntry.getSize();
                    }
                }
            }

            // Turns the summed byte count into progress units, so each extraction below reports
            // against a known total.
            int vWork = BytesToProgress.bytesToWorkUnits(vTotalSize);
            pProgress.setWorkRemaining(vWork);

            for (ZipArchiveEntry vFileEntry : vFileEntries) {
                String vFileName = vFileEntry.getName();
                // The destination file is created from the id parsed from the entry name, so each
                // extracted file lands under the content id it was found by.
                FileContentId vFileContentId = FileContentId.parseFromFileName(vFileName);

                File vDestFile = vLocalFileStorage.createNewFile(vFileContentId);

                aArchiveReader.readContents(vFileEntry, vDestFile, pProgress);
            }

            aLogger.debug("Updating product storage");
            // Product and security state storages are saved only when their merge reports a
            // change.
            if (updateLocalContainer(pProductStorage, vImportedProductContainer)) {
                pProductStorage.save();
            }

            aLogger.debug("Updating Security State Container");
            if (updateLocalSecurityContainer(pSecurityStateStorage, vImportedSecurityStateContainer)) {
                pSecurityStateStorage.save();
            }

            // The service storage is saved on every run, which also persists loader infos changed
            // on already stored services.
            vAddedServices.stream().forEach(pServiceStorage::add);
            pServiceStorage.save();

            return vImportException;
        } finally {
            // done() runs on success, on any exception and on user cancellation alike.
            pProgress.done();
        }

    }

    /**
     * The security state container is replaced as a whole, never merged, and only when the
     * imported synchronization date is later. A missing local container counts as date 0. For
     * example, no local container with imported 1500 is replaced; local 2000 with imported 1500 is
     * kept, and equal dates are kept too.
     */
    private boolean updateLocalSecurityContainer(SecurityStateStorage pLocalSecurityStateStorage,
                                                 SecurityStateContainer pImportedSecurityStateContainer) {

        boolean vUpdated = false;
        long vLocalSecContainerSync = 0;
        SecurityStateContainer vLocalSecStateContainer = pLocalSecurityStateStorage.getSecurityStateContainer();
        if (vLocalSecStateContainer != null) {
            vLocalSecContainerSync = vLocalSecStateContainer.getSynchronizationDate();
        }

        if (isModified(vLocalSecContainerSync, pImportedSecurityStateContainer.getSynchronizationDate())) {
            pLocalSecurityStateStorage.set(pImportedSecurityStateContainer);
            vUpdated = true;
            aLogger.info(String.format(
                "Updated the security state container due to the local container synchronization date was: %s"
                    + "\nAnd the imported container had the synchronization date: %s",
                vLocalSecContainerSync,
                pImportedSecurityStateContainer.getSynchronizationDate()));
        } else {
            aLogger.info(String.format(
                "Will not update the local security state container with the imported one."
                    + "\nThe imported container synchronization date was: %s"
                    + "\nAnd the local container synchronization date was: %s",
                pImportedSecurityStateContainer.getSynchronizationDate(),
                vLocalSecContainerSync));
        }

        return vUpdated;
    }

    /**
     * A missing security state entry is tolerated: a warning is logged and a new container from
     * the factory is returned. That container then competes by synchronization date like any
     * imported one.
     */
    private SecurityStateContainer getImportedSecurityStateContainer() throws IOException {
        ZipArchiveEntry vEntry = aArchiveReader.getEntry("exported_secstate.json");
        if (vEntry == null) {
            aLogger.warn(LocalStorageErrorCodes.EC_B5_312,
                "The file is not a valid Emma Service Archive (missing required "
                    + "exported_secstate.json" + " entry).\n" +
                    "will create an empty security state container");

            return SecurityStateContainerFactory.createSecurityStateContainer();
        }

        byte[] vSecurityStateEntryData = aArchiveReader.readContents(vEntry);
        return ArchiveJsonUtil.toSecurityStateContainer(vSecurityStateEntryData);
    }

    /**
     * Uses |= rather than ||, so products, hardware variants and models are all merged even after
     * an earlier step has already reported a change.
     */
    private boolean updateLocalContainer(ProductStorage pProductStorage, ProductContainer pImportedProductContainer) {

        boolean vUpdated = false;
        ProductContainer vContainer = pProductStorage.getProductContainer();

        vUpdated = updateProducts(vContainer, pImportedProductContainer.getProducts());
        vUpdated |= updateHWVariants(vContainer, pImportedProductContainer.getHardwareVariants());
        vUpdated |= updateModels(vContainer, pImportedProductContainer.getModels());

        return vUpdated;
    }

    /**
     * Returns null when the key is null, empty or unknown to SecurityStateType, and logs an error
     * in each of those cases; callers then skip the service.
     */
    private SecurityStateType getSecurityType(EssService pService) {
        String vSecurityStateTypeKey = pService.getSecurityStateTypeKey();
        SecurityStateType vSecurityStateType = vSecurityStateTypeKey == null || vSecurityStateTypeKey.isEmpty() ?
            null :
            SecurityStateType.getByKey(vSecurityStateTypeKey);
        if (vSecurityStateType == null) {
            aLogger.error(LocalStorageErrorCodes.EC_B5_310, String.format("Failed to update loader for service %s (%s)" +
                    " Version = %s, security state type could not be found",
                    pService.getName(), pService.getLogicType(), pService.getVersion()));
        }
        return vSecurityStateType;

    }

    /**
     * Syncs the LOADER file info between the imported service and each stored service with the
     * same ESS product id, model id and security state type. The side with the older loader
     * receives the other side's info. For example, a local "1.4" with an imported "1.10" compares
     * as -1, so the stored service receives the imported loader.
     */
    private void updateLoaders(
        EssService pImportedService,
        LocalServiceStorage pServiceStorage,
        ProductContainer pLocalProductContainer,
        ProductContainer pImportedProductContainer) {

        // The imported service's model and product are resolved in the imported container, while
        // each stored service is resolved in the local container below.
        Model vModel = pImportedProductContainer.getModel(pImportedService.getModelId());
        Product vImportServiceProduct = pImportedProductContainer.getProduct(vModel);
        SecurityStateType pImportedSecType = getSecurityType(pImportedService);
        ServiceFileInfo vImportedServiceFileInfo = getLoaderFileInfo((LocalEssService) pImportedService);

        // An unknown security type also ends the method here, after getSecurityType has already
        // logged it.
        if (vImportedServiceFileInfo == null || pImportedSecType == null) {
            aLogger.debug(String.format("No file info for LOADER found in imported service %s", pImportedService.getName()));
            return;
        }
        aLogger.debug(String.format("Updating loaders from imported service %s (%s, %s). Loader version = %s",
            pImportedService.getName(), pImportedSecType.getDisplayName(), pImportedService.getLogicType(),
            vImportedServiceFileInfo.getVersion()));

        for (EssService vLocalService : pServiceStorage.getAll()) {
            Model pLocalServiceModel = pLocalProductContainer.getModel(vLocalService.getModelId());
            // Stored services whose model is not in the local container are skipped without
            // logging.
            if (pLocalServiceModel == null) {
                continue;
            }

            Product vLocalServiceProduct = pLocalProductContainer.getProduct(pLocalServiceModel);
            if (vLocalServiceProduct == null) {
                aLogger.warn(LocalStorageErrorCodes.EC_B5_311, "Could not retrieve an Product from the LocalStorage for " +
                        "the following model: " + pLocalServiceModel.toString());
                continue;
            }

            // Check that productId match
            if (!vImportServiceProduct.getMetadata().getEssProductId().equals(
                    vLocalServiceProduct.getMetadata().getEssProductId())) {
                continue;
            }
            // Check that modelId match
            if (!vLocalService.getModelId().equals(pImportedService.getModelId())) {
                continue;
            }

            // Check it is the same security type
            SecurityStateType vLocalServiceSecType = getSecurityType(vLocalService);
            if (vLocalServiceSecType == null || !pImportedSecType.equals(vLocalServiceSecType)) {
                continue;
            }

            ServiceFileInfo vLocalLoaderFileInfo = getLoaderFileInfo((LocalEssService) vLocalService);
            if (vLocalLoaderFileInfo == null) {
                aLogger.info(String.format("No file info for LOADER found in local service %s", vLocalService.getName()));
                continue;
            }

            // compareVersions returns only -1, 0 or 1, so these three cases cover every result.
            int vVersionCompare = compareVersions(vLocalLoaderFileInfo.getVersion(), vImportedServiceFileInfo.getVersion());
            switch (vVersionCompare) {
                case -1:
                    aLogger.debug(
                        String.format(
                            "Updating loader of local service %s (%s, %s) from version %s to version %s",
                            vLocalService.getName(), vLocalServiceSecType.getDisplayName(),
                            vLocalService.getLogicType(), vLocalLoaderFileInfo.getVersion(),
                            vImportedServiceFileInfo.getVersion()));
                    setNewLoaderInfo(vLocalService, vImportedServiceFileInfo);
                    break;
                case +1:
                    aLogger.debug(
                        String.format(
                            "Updating loader of imported service %s (%s, %s) from version %s to version %s",
                            pImportedService.getName(), pImportedSecType.getDisplayName(),
                            pImportedService.getLogicType(), vImportedServiceFileInfo.getVersion(),
                            vLocalLoaderFileInfo.getVersion()));
                    // The imported service, which may not be in storage yet, takes the stored
                    // loader info, so it ends up with the newer loader already present locally.
                    setNewLoaderInfo(pImportedService, vLocalLoaderFileInfo);
                    break;
                default:
                    aLogger.debug(
                        String.format(
                            "Loader not updated for local service %s (%s, %s). Loader version = %s",
                            vLocalService.getName(), vLocalServiceSecType.getDisplayName(),
                            vLocalService.getLogicType(), vLocalLoaderFileInfo.getVersion()));
                    break;
            }
        }
    }


    /**
     * Replaces only the first LOADER entry; the break ends the loop right after the list has been
     * changed.
     */
    private void setNewLoaderInfo(EssService pService, ServiceFileInfo pNewLoaderServiceFileInfo) {
        for (ServiceFileInfo vServiceFileInfo : ((LocalEssService) pService).getFileInfos()) {
            if (vServiceFileInfo.getFileKeyString().equals(FileKey.LOADER.name())) {
                ((LocalEssService) pService).replace(vServiceFileInfo, pNewLoaderServiceFileInfo);
                break;
            }
        }
    }

    // Returns -1 if v1<v2, 1 if v1 > v2, and 0 otherwise
    protected int compareVersions(String pVersion, String pVersion2) {
        // Parts are compared as integers, not text, so "1.10" is newer than "1.9": [1,10] against
        // [1,9] differ at index 1 and give 1. A version with a non-numeric part counts as older
        // than any numeric one, and two such versions are equal.
        int[] vVersions1 = getIntValues(pVersion.split(VERSION_SPLIT_CHAR));
        int[] vVersions2 = getIntValues(pVersion2.split(VERSION_SPLIT_CHAR));
        if (vVersions1 == null || vVersions2 == null) {
            return vVersions1 == null ? vVersions2 == null ? 0 : -1 : 1;
        }
        // Returns before indexing past the shorter array when the first version has extra parts;
        // for example, "1.2.3" against "1.2" gives 1.
        for (int i = 0; i < vVersions1.length; i++) {
            if (i == vVersions2.length) {
                return 1;
            }
            int vCompare = vVersions1[i] - vVersions2[i];
            if (vCompare != 0) {
                return vCompare < 0 ? -1 : 1;
            }
        }
        // When all shared parts match, the longer version is newer: "1.2" against "1.2.0" gives
        // -1.
        if (vVersions2.length > vVersions1.length) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns null if any part fails Integer.parseInt, as "0-beta" in "1.0-beta" does, or if the
     * split produced no parts at all, as for ".".
     */
    private int[] getIntValues(String[] pStringValues) {
        if (pStringValues.length == 0) {
            return null;
        }
        int[] vReturn = new int[pStringValues.length];

        for (int i = 0; i < pStringValues.length; ++i) {
            try {
                vReturn[i] = Integer.parseInt(pStringValues[i]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return vReturn;
    }

    /**
     * Returns the first file info whose key string equals the LOADER constant's name, or null when
     * there is none.
     */
    private ServiceFileInfo getLoaderFileInfo(LocalEssService pService) {
        for (ServiceFileInfo vFileInfo : pService.getFileInfos()) {
            if (vFileInfo.getFileKeyString().equals(FileKey.LOADER.name())) {
                return vFileInfo;
            }
        }
        return null;
    }

    /**
     * Products are matched by ESS product id. A missing local product, or a local one with an
     * older modified date, is replaced by the imported one: local date 100 with imported 200 is
     * replaced, while local 200 with imported 100 is kept. remove is called with null when no
     * local product exists.
     */
    private boolean updateProducts(ProductContainer pLocalProductContainer, List<Product> pProductsToUpdate) {
        boolean vUpdated = false;

        for (Product vProductToUpdate : pProductsToUpdate) {

            Product vLocalProduct = pLocalProductContainer.getProduct(vProductToUpdate.getMetadata().getEssProductId());
            if (vLocalProduct == null || isModified(vLocalProduct.getModifiedDate(), vProductToUpdate.getModifiedDate())) {
                pLocalProductContainer.remove(vLocalProduct);
                pLocalProductContainer.add(vProductToUpdate);
                vUpdated = true;
                aLogger.info(String.format(
                    "Updated the local model: %s"
                        + "\nWith: %s",
                    vLocalProduct != null ? vLocalProduct.toString() : "none",
                    vProductToUpdate.toString()));
            } else {
                aLogger.info(String.format(
                    "Will not update the local product with the imported one."
                        + "\nThe imported product was: %s and"
                        + "\nThe local product was: %s",
                    vProductToUpdate.toString(),
                    vLocalProduct.toString()));
            }

        }

        return vUpdated;
    }

    /**
     * Follows the same replacement rule as updateProducts, but matches by hardware variant id.
     */
    private boolean updateHWVariants(ProductContainer pLocalProductContainer, List<HardwareVariant> pHardwareVariantsToUpdate) {
        boolean vUpdated = false;

        for (HardwareVariant vHardwareVariantToUpdate : pHardwareVariantsToUpdate) {

            HardwareVariant vLocalHardwareVariant =
                pLocalProductContainer.getHardwareVariant(vHardwareVariantToUpdate.getHardwareVariantId());
            if (vLocalHardwareVariant == null || isModified(vLocalHardwareVariant.getModifiedDate(),
                                                            vHardwareVariantToUpdate.getModifiedDate())) {
                pLocalProductContainer.remove(vLocalHardwareVariant);
                pLocalProductContainer.add(vHardwareVariantToUpdate);
                vUpdated = true;
                aLogger.info(String.format(
                    "Updated the local model: %s"
                        + "\nWith: %s",
                    vLocalHardwareVariant != null ? vLocalHardwareVariant.toString() : "none",
                    vHardwareVariantToUpdate.toString()));
            } else {
                aLogger.info("Will not update the local HardwareVariant with the imported one."
                        + "\nThe imported HardwareVariant was: " + vHardwareVariantToUpdate.toString() + " and"
                        + "\nThe local HardwareVariant was: " + vLocalHardwareVariant.toString());
            }

        }

        return vUpdated;
    }

    /**
     * Follows the same replacement rule as updateProducts, but matches by model id.
     */
    private boolean updateModels(ProductContainer pLocalProductContainer, List<Model> pModelsToUpdate) {
        boolean vUpdated = false;

        for (Model vModelToUpdate : pModelsToUpdate) {

            Model vLocalModel = pLocalProductContainer.getModel(vModelToUpdate.getModelId());
            if (vLocalModel == null || isModified(vLocalModel.getModifiedDate(), vModelToUpdate.getModifiedDate())) {
                pLocalProductContainer.remove(vLocalModel);
                pLocalProductContainer.add(vModelToUpdate);
                vUpdated = true;
                aLogger.info(String.format(
                    "Updated the local model: %s"
                        + "\nWith: %s",
                    vLocalModel != null ? vLocalModel.toString() : "none",
                    vModelToUpdate.toString()));
            } else {
                aLogger.info(String.format(
                    "Will not update the local model with the imported one."
                        + "\nThe imported model was: %s and"
                        + "\nThe local model was: %s",
                    vModelToUpdate.toString(),
                    vLocalModel.toString()));
            }

        }

        return vUpdated;
    }

    /**
     * Decides whether the imported data should win. A null local date always loses, a null
     * imported date never wins, and otherwise only a strictly later imported date wins, so equal
     * dates keep the local data.
     */
    private boolean isModified(Long pModifiedDate, Long pModifiedDateNew) {
        if (pModifiedDate == null) {
            return true;
        }

        if (pModifiedDateNew == null) {
            return false;
        }

        if (pModifiedDate < pModifiedDateNew) {
            return true;
        }

        return false;
    }

}
