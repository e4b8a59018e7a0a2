package com.velnenor.cs.ma.localstorage.archive;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.factory.LocalStorageFactory;
import com.velnenor.cs.ma.localstorage.gson.LocalServiceStorageImpl;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the management of local services: a local service exported with its file to an .eesa archive
 * (ServiceExporter) imports back through EmmaServiceArchive into another local storage, which keeps
 * the service list it saved and the file contents; its files also extract by a folder pattern.
 */
public class EmmaServiceArchiveTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testExportedServiceImportsBackWithItsFile() throws Exception {
        ProgressMonitor vProgress = EasyMock.niceMock(ProgressMonitor.class);
        EasyMock.replay(vProgress);
        byte[] vContent = "software image bytes".getBytes(StandardCharsets.UTF_8);

        ServiceFileInfo vFile = new ServiceFileInfo(new FileContentId(42), "1234-5678", "APP_SW", "app.sin", "1.0",
            vContent.length);
        LocalStorageFactory vSource = storeService("4711", "Update X", null, vFile, vContent);
        File vArchiveFile = new File(aTmp.getRoot(), "services." + EmmaServiceArchive.FILE_EXTENSION);
        new ServiceExporter(vSource.getProductStorage(), vSource.getSecurityStateStorage())
            .export(vSource.getServiceStorage().getAll(), vArchiveFile, "Exporting", vProgress);
        vSource.shutdown();

        File vTargetDir = aTmp.newFolder("target");
        LocalStorageFactory vTarget = new LocalStorageFactory(vTargetDir);
        try (EmmaServiceArchive vArchive = new EmmaServiceArchive(vArchiveFile)) {
            Collection<EssService> vArchived = new ArrayList<>(vArchive.getAllServices());
            Assert.assertEquals(1, vArchived.size());
            Assert.assertFalse(vArchive.importServices(vArchived, vTarget.getProductStorage(),
                vTarget.getSecurityStateStorage(), vTarget.getServiceStorage(), vProgress).isPresent());
        }

        LocalServiceStorage vServices = new LocalServiceStorageImpl(new File(vTargetDir, "services.json"), vTargetDir);
        vServices.load();
        LocalSoftwareEssService vImported = (LocalSoftwareEssService) vServices.get(new ServiceIdImpl("4711"));
        Assert.assertNotNull("imported service was not saved", vImported);
        Assert.assertEquals("Update X", vImported.getName());
        Assert.assertEquals(LogicType.SOFTWARE_UPDATE, vImported.getLogicType());
        Assert.assertEquals(Collections.singletonList(vFile), vImported.getFileInfos());
        File vImportedFile = vImported.getFileInfos().get(0).getLocalFile();
        Assert.assertEquals(new File(vTargetDir, "FILE_42"), vImportedFile);
        Assert.assertArrayEquals(vContent, Files.readAllBytes(vImportedFile.toPath()));
        vTarget.shutdown();
    }

    @Test
    public void testExtractCopiesAFileThatHasNoVersion() throws Exception {
        ProgressMonitor vProgress = EasyMock.niceMock(ProgressMonitor.class);
        EasyMock.replay(vProgress);
        byte[] vContent = "firmware bytes".getBytes(StandardCharsets.UTF_8);

        Customization vCustomization = new Customization("C1", "Customization",
            Collections.singletonList(new SalesItem("1301-1234", "SPC1", "Sales item")));
        LocalStorageFactory vSource = storeService("4712", "Update Y", vCustomization,
            new ServiceFileInfo(new FileContentId(43), "1234-5679", "FW", "fw.sin", "", vContent.length), vContent);
        File vDestDir = aTmp.newFolder("extracted");
        new ServiceExporter(vSource.getProductStorage(), vSource.getSecurityStateStorage())
            .extract(vSource.getServiceStorage().getAll(), vDestDir, "{type}/{file}", "Extracting", vProgress);
        vSource.shutdown();

        Assert.assertArrayEquals(vContent, Files.readAllBytes(new File(new File(vDestDir, "FW"), "fw.sin").toPath()));
    }

    /**
     * Stores one software service with the given file in a new local storage and writes the file's content.
     */
    private LocalStorageFactory storeService(String pId, String pName, Customization pCustomization,
            ServiceFileInfo pFile, byte[] pContent) throws Exception {
        LocalStorageFactory vSource = new LocalStorageFactory(aTmp.newFolder("source"));
        List<ServiceFileInfo> vFiles = new ArrayList<>();
        vFiles.add(pFile);
        vSource.getServiceStorage().add(new LocalSoftwareEssService(new ServiceIdImpl(pId), pName,
            ServiceType.UPDATE, "M1", new ModelName("Model One"), LogicType.SOFTWARE_UPDATE, pCustomization, null,
            "owner", "1.2.3", "cat", new ArrayList<>(), vFiles, "meta", new HashSet<>(), new Date(), null, null, null,
            null, null, ReleaseState.RELEASED, null, null, null, null));
        Files.write(pFile.getLocalFile().toPath(), pContent);
        return vSource;
    }
}
