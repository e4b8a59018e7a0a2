package com.velnenor.cs.ma3.serviceclient.core.service.localrepo;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.client.api.ProductMetadataService;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.domain.product.ModelImpl;
import com.velnenor.cs.ma.fc.domain.product.ProductContainerFactory;
import com.velnenor.cs.ma.fc.domain.product.ProductImpl;
import com.velnenor.cs.ma.localstorage.factory.LocalStorageFactory;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.osgi.util.BundleClassLoader;
import com.velnenor.swup.ma.client.product.metadata.service.Activator;

import java.io.File;
import java.util.*;

import org.easymock.Capture;
import org.easymock.EasyMock;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.*;

/**
 * Guards the finding and choosing of a service in the local repo: a service saved in the local storage of 108 is found again,
 * after the storage is reopened and loaded as CoreStarterImpl does, by the repo of LocalServiceRepoFactory for a
 * device of its product, model and security state, and not for another product or security state. The repo classes
 * run in a class loader that stands for their bundle, so the matcher finds the ProductMetadataService through OSGi:
 * the one that 165's Activator registers, which reads the product storage that the login registers (offline, the
 * products synchronized before).
 */
public class LocalServiceRepoTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void testStoredServiceIsFoundOnlyForMatchingDevice() throws Exception {
        File vDir = aTmp.newFolder("localstorage");
        LocalStorageFactory vFirst = new LocalStorageFactory(vDir);
        vFirst.getServiceStorage().add(new LocalSoftwareEssService(new ServiceIdImpl("4711"), "Update X",
            ServiceType.UPDATE, "M1", new ModelName("Model One"), LogicType.SOFTWARE_UPDATE_CONTENT_ERASE, null, null,
            "owner", "1.2.3", "cat", new ArrayList<>(), new ArrayList<>(), "PRE_RELEASE_SUCE_GEN2", new HashSet<>(),
            new Date(), null, null, null, null, "COMMERCIAL", ReleaseState.RELEASED, null, null, null, null));
        vFirst.getServiceStorage().save();

        ProductContainer vProducts = ProductContainerFactory.createProductContainer();
        vProducts.add(new ProductImpl(new ProductMetadata("P1", false), "Product One", null, null, null, null));
        vProducts.add(new HardwareVariant("HW1", "P1", new ArrayList<>(), null));
        vProducts.add(new ModelImpl("M1", "Model One", "HW1", new ArrayList<>(), null, null, false));
        vFirst.getProductStorage().set(vProducts);
        vFirst.shutdown();

        LocalStorageFactory vStorage = new LocalStorageFactory(vDir);
        vStorage.getProductStorage().load();
        ServiceReference vStorageRef = EasyMock.niceMock(ServiceReference.class);
        ServiceReference vRef = EasyMock.niceMock(ServiceReference.class);
        Capture<ProductMetadataService> vMeta = Capture.newInstance();
        BundleContext vContext = EasyMock.niceMock(BundleContext.class);
        EasyMock.expect(vContext.getServiceReferences(ProductStorage.class.getName(), null))
            .andStubReturn(new ServiceReference[] {vStorageRef});
        EasyMock.expect(vContext.getService(vStorageRef)).andStubReturn(vStorage.getProductStorage());
        EasyMock.expect(vContext.registerService(EasyMock.eq(ProductMetadataService.class), EasyMock.capture(vMeta),
            EasyMock.isNull())).andReturn(null);
        EasyMock.expect(vContext.getServiceReference(ProductMetadataService.class)).andStubReturn(vRef);
        EasyMock.expect(vContext.getService(vRef)).andStubAnswer(() -> vMeta.getValue());
        Bundle vBundle = EasyMock.niceMock(Bundle.class);
        EasyMock.expect(vBundle.getBundleContext()).andStubReturn(vContext);
        EasyMock.replay(vStorageRef, vRef, vContext, vBundle);
        new Activator().start(vContext);

        LocalServiceStorage vServices = vStorage.getServiceStorage();
        vServices.load();
        LocalServiceRepo vRepo = (LocalServiceRepo) new BundleClassLoader(LocalServiceRepoFactory.class, vBundle)
            .loadClass(LocalServiceRepoFactory.class.getName())
            .getMethod("createLocalServiceRepo", LocalServiceStorage.class).invoke(null, vServices);

        List<Identifier> vDevice = Arrays.asList(new Identifier("ModelObjectId", "M1"),
            new Identifier("SecurityStateType", "COMMERCIAL"));
        Collection<?> vFound = vRepo.findServices(new ProductMetadata("P1", false), vDevice);
        Assert.assertEquals(Collections.singletonList(vServices.get(new ServiceIdImpl("4711"))), new ArrayList<>(vFound));
        Assert.assertEquals("Update X", vRepo.getLocalService(new ServiceIdImpl("4711")).get().getName());
        Assert.assertEquals("other product", 0, vRepo.findServices(new ProductMetadata("P2", false), vDevice).size());
        Assert.assertEquals("other security state", 0, vRepo.findServices(new ProductMetadata("P1", false),
            Arrays.asList(new Identifier("ModelObjectId", "M1"), new Identifier("SecurityStateType", "DEVELOPMENT")))
            .size());
        // A service matched on hardware variant is skipped, not fatal, for a device that reports no HWVariantId
        vServices.add(new LocalSoftwareEssService(new ServiceIdImpl("4712"), "Update Y", ServiceType.UPDATE, "M1",
            new ModelName("Model One"), LogicType.SOFTWARE_UPDATE_CONTENT_ERASE, null, null, "owner", "1.2.3", "cat",
            new ArrayList<>(), new ArrayList<>(), "COMMERCIAL_SUCE_GEN2", new HashSet<>(), new Date(), null, null, null,
            null, "COMMERCIAL", ReleaseState.RELEASED, null, null, null, null));
        Assert.assertEquals(Collections.singletonList(vServices.get(new ServiceIdImpl("4711"))),
            new ArrayList<>(vRepo.findServices(new ProductMetadata("P1", false), vDevice)));
        vStorage.shutdown();
    }
}
