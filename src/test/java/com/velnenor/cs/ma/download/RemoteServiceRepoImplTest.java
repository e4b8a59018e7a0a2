package com.velnenor.cs.ma.download;

import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.download.file.FileDownloadManager;
import com.velnenor.cs.ma.fc.core.service.ServiceSearchQuery;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.StrategicFileDownloaderFactory;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.localstorage.gson.LocalServiceStorageImpl;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.communication.manager.EssStandInRule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Guards the download of services: a search of the ESS stand-in by model and text finds a
 * service of the stand-in phone's product, whose download fetches its files in chunks into the
 * local storage. And the rules it rests on: the server matches services by the identifiers of a
 * device, and a service whose file the server lacks fails as a missing resource.
 */
public class RemoteServiceRepoImplTest {

    @Rule
    public EssStandInRule aStandIn = new EssStandInRule();

    private LocalServiceStorage aStorage;
    private RemoteServiceRepoImpl aRepo;

    @Before
    public void logIn() throws Exception {
        CommunicationManager vManager = aStandIn.getCommunicationManager();
        vManager.createServerFacade("operator", "Operator-Pass-1", "/restricted", true);
        File vFolder = aStandIn.newFolder("localstorage");
        aStorage = new LocalServiceStorageImpl(new File(vFolder, "services.json"), vFolder);
        // As the client joins it after login: the strategic downloader over HTTP.
        aRepo = new RemoteServiceRepoImpl(new FileDownloadManager(new StrategicFileDownloaderFactory(
            Collections.singletonList(new HttpFileDownloaderFactory()), vManager), aStorage.getLocalFileStorage()),
            aStorage, vManager);
    }

    @Test
    public void testAServiceFoundByModelAndTextIsDownloadedWithItsFiles() throws Exception {
        List<EssService> vFound = aRepo.findServices(new ServiceSearchQuery(false, null, "M3003", "content erase"));
        Assert.assertEquals(Arrays.asList("Cirrus S1 software update content erase 23.0.A.2.95"),
            vFound.stream().map(EssService::getName).collect(Collectors.toList()));

        aRepo.synchronize(vFound.get(0), new NullProgressMonitor());

        LocalSoftwareEssService vLocal = (LocalSoftwareEssService) aStorage.get(vFound.get(0).getId());
        Assert.assertTrue(vLocal.isComplete());
        List<String> vKeys = new ArrayList<>();
        for (ServiceFileInfo vFile : vLocal.getFileInfos()) {
            vKeys.add(vFile.getFileKeyString());
            Assert.assertEquals(vFile.getSize(), vFile.getLocalFile().length());
        }
        Assert.assertEquals(Arrays.asList("APP_SW", "FSP", "LOADER"), vKeys);
        try (ZipFile vAppSw = new ZipFile(vLocal.getFileInfos().get(0).getLocalFile())) {
            Assert.assertTrue(new String(vAppSw.getInputStream(vAppSw.getEntry("update.xml")).readAllBytes(),
                StandardCharsets.UTF_8).contains("<NOERASE>userdata.sin</NOERASE>"));
        }
    }

    @Test
    public void testServicesMatchTheIdentifiersOfTheDevice() throws Exception {
        ProductMetadata vProduct = new ProductMetadata("P1003", false);

        Assert.assertEquals(Arrays.asList("S4001", "S4002"), matching(vProduct, "1277-1111", "COMMERCIAL"));
        Assert.assertEquals(Collections.emptyList(), matching(vProduct, "1277-2222", "COMMERCIAL"));
        Assert.assertEquals(Collections.emptyList(), matching(vProduct, "1277-1111", "DEVELOPMENT"));
    }

    @Test
    public void testAServiceWhoseFileTheServerLacksFailsAsAMissingResource() throws Exception {
        File vService = new File(aStandIn.getRoot(), "data/services/S4999.properties");
        Files.write(vService.toPath(), (new String(Files.readAllBytes(new File(vService.getParentFile(),
            "S4001.properties").toPath()), StandardCharsets.ISO_8859_1) + "\nname=Broken\nfile.APP_SW=lost.zip, 1, R1A\n")
            .getBytes(StandardCharsets.ISO_8859_1));
        EssService vFound = aRepo.findServices(new ServiceSearchQuery(false, null, "M3003", "broken")).get(0);

        try {
            aRepo.synchronize(vFound, new NullProgressMonitor());
            Assert.fail("A service without its file was downloaded");
        } catch (ServiceSynchronizationException pEx) {
            Assert.assertEquals(Integer.valueOf(-114), pEx.getStatusCode());
        }
        Assert.assertNull(aStorage.get(vFound.getId()));
    }

    /**
     * @return the ids of the services that the server matches for the stand-in phone with that
     *         customization and security state type
     */
    private List<String> matching(ProductMetadata pProduct, String pCdfId, String pSecurityStateType)
        throws Exception {
        List<Identifier> vDevice = Arrays.asList(new Identifier("ProductObjectId", "P1003"),
            new Identifier("ModelObjectId", "M3003"), new Identifier("HWVariantId", "HV2003"),
            new Identifier("HwSetupKey", "Default"), new Identifier("CDFId", pCdfId),
            new Identifier("SecurityStateType", pSecurityStateType));
        return aRepo.findServices(pProduct, vDevice).stream().map(pService -> pService.getId().getIdWithoutPrefix())
            .sorted().collect(Collectors.toList());
    }
}
