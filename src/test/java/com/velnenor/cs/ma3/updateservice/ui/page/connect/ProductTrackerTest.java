package com.velnenor.cs.ma3.updateservice.ui.page.connect;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.releasenotes.ReleaseNotes;
import com.velnenor.cs.ma.client.releasenotes.ReleaseNotesService;
import com.velnenor.cs.ma.domain.device.ClientDeviceProblem;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.domain.sw.SoftwarePackage;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedureRepository;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.core.service.UpdateRecommendation;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.product.LegacyProductRepository;
import com.velnenor.cs.ma.fc.domain.product.ModelImpl;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.product.ProductImpl;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow.FlowResult;
import com.velnenor.cs.ma3.updateservice.ui.page.NextStepWaiter;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;
import com.velnenor.cs.ma.client.core.osgi.ServicesFramework;
import com.velnenor.cs.osgi.util.InBundleClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.easymock.EasyMock;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Guards that the update wizard identifies the connected phone and offers its service: when a
 * phone connects, the connect page's product tracker identifies it, takes the product of its model
 * from the synchronized products in place of the one the user picked, and chooses from the
 * matching services what the next page offers: the update, the repair alone when the phone is up
 * to date, or the finish page that says there is no update. The tracker runs in the wizard's bundle
 * of the build's Equinox configuration, as the wizard runs it.
 */
public class ProductTrackerTest {

    private static BundleContext sContext;
    private static Class<?> sTracking;

    @BeforeClass
    public static void startFramework() throws Exception {
        sContext = EclipseStarter.startup(new String[] {"-configuration", "target/equinox/configuration"}, null);
        for (Bundle vBundle : sContext.getBundles()) {
            if ("com.velnenor.cs.ma3.updateservice".equals(vBundle.getSymbolicName())) {
                sTracking = new InBundleClassLoader(Tracking.class, vBundle).loadClass(Tracking.class.getName());
            }
        }
    }

    @AfterClass
    public static void stopFramework() throws Exception {
        ServicesFramework.stop(sContext);
    }

    @Test
    public void testUpdateOfTheConnectedPhoneIsOffered() throws Throwable {
        run("offersUpdate");
    }

    @Test
    public void testUpToDatePhoneIsOfferedTheRepairAlone() throws Throwable {
        run("offersRepairWhenUpToDate");
    }

    @Test
    public void testPhoneWithoutServiceGetsTheNoUpdatePage() throws Throwable {
        run("finishesWithoutService");
    }

    @Test
    public void testReleaseNotesWrittenForTheUpdateAreShown() throws Throwable {
        run("keepsReleaseNotesOfTheUpdate");
    }

    @Test
    public void testPhoneIdentifiedBeforeTheWaitGivesItsStep() throws Throwable {
        run("givesStepSetBeforeTheWait");
    }

    private static void run(String pScenario) throws Throwable {
        try {
            sTracking.getMethod(pScenario).invoke(sTracking.getConstructor().newInstance());
        } catch (InvocationTargetException pEx) {
            throw pEx.getCause();
        }
    }

    /**
     * The scenarios, defined in the wizard bundle's class space: a phone of model AX1001 (product
     * "Aurora X1") connects while the user has picked "Borealis M2".
     */
    public static class Tracking {
        private static final SoftwareComponent PHONE_SOFTWARE = new SoftwareComponent("APP_SW", "1276-9999", "23.0.A.2.93");
        private static final SoftwareComponent PHONE_CDF = new SoftwareComponent("CDF", "1277-1111", "R3A");
        private final EssService aUpdate = service(ServiceType.UPDATE);
        private final EssService aRepair = service(ServiceType.UPDATE_CONTENT_REFRESH);
        private final UpdateFlow aFlow = new UpdateFlow(false);
        private ReleaseNotesService aNotes = EasyMock.createNiceMock(ReleaseNotesService.class);
        private NextStepWaiter aTracker;

        public void offersUpdate() throws Exception {
            Assert.assertEquals(FlowStep.Confirm, connect(UpdateRecommendation.UPDATE_AVAILABLE, aUpdate));
            Assert.assertEquals("Aurora X1", aFlow.getProduct().getProductName());
            Assert.assertSame(aUpdate, aFlow.getAvailableUpdateService());
            Assert.assertNull(aFlow.getAvailableRepairService());
        }

        public void offersRepairWhenUpToDate() throws Exception {
            Assert.assertEquals(FlowStep.Confirm, connect(UpdateRecommendation.PRODUCT_UP_TO_DATE, aUpdate, aRepair));
            Assert.assertNull(aFlow.getAvailableUpdateService());
            Assert.assertSame(aRepair, aFlow.getAvailableRepairService());
        }

        public void finishesWithoutService() throws Exception {
            Assert.assertEquals(FlowStep.Finished, connect(UpdateRecommendation.UNKOWN));
            Assert.assertEquals(FlowResult.NoUpdates, aFlow.getUpdateResult());
        }

        /**
         * The notes are asked for from the phone's software to the update's version: kept when
         * written for this update, left out when they are the general notes of the version.
         */
        public void keepsReleaseNotesOfTheUpdate() throws Exception {
            ReleaseNotes vSpecific = new ReleaseNotes("New", null, null, null, "Thanks", true);
            Assert.assertEquals(FlowStep.Confirm, connectWithNotes(vSpecific, aUpdate));
            Assert.assertSame(vSpecific, aFlow.getReleaseNotes());
            connectWithNotes(new ReleaseNotes("General", null, null, null, null, false), aUpdate);
            Assert.assertNull(aFlow.getReleaseNotes());
        }

        /**
         * The phone is identified before the connect page's thread waits for the next step: the
         * wait still gets the step.
         */
        public void givesStepSetBeforeTheWait() throws Exception {
            connect(UpdateRecommendation.UPDATE_AVAILABLE, aUpdate);
            FutureTask<FlowStep> vWait = new FutureTask<FlowStep>(aTracker::waitForNextStep);
            Thread vThread = new Thread(vWait, "ConnectPage");
            vThread.setDaemon(true);
            vThread.start();
            Assert.assertEquals(FlowStep.Confirm, vWait.get(10, TimeUnit.SECONDS));
        }

        private FlowStep connectWithNotes(ReleaseNotes pNotes, EssService pService) throws Exception {
            aNotes = EasyMock.createMock(ReleaseNotesService.class);
            EasyMock.expect(aNotes.findReleaseNotes(
                new SoftwarePackage(PHONE_SOFTWARE, PHONE_CDF),
                new SoftwarePackage(new SoftwareComponent("APP_SW", "1276-9999", "23.0.A.2.95"), PHONE_CDF),
                USMessages.getLocale())).andReturn(pNotes);
            EasyMock.replay(aNotes);
            FlowStep vStep = connect(UpdateRecommendation.UPDATE_AVAILABLE, pService);
            EasyMock.verify(aNotes);
            return vStep;
        }

        private FlowStep connect(UpdateRecommendation pRecommendation, EssService... pServices) throws Exception {
            ProductRepository vProducts = EasyMock.createNiceMock(ProductRepository.class);
            Model vConnected = new ModelImpl("M1", "AX1001", "HW1", new ArrayList<>(), new Date(), 1L, false);
            Model vPicked = new ModelImpl("M2", "BM2002", "HW2", new ArrayList<>(), new Date(), 1L, false);
            EasyMock.expect(vProducts.getAllModels()).andStubReturn(Arrays.asList(vConnected, vPicked));
            EasyMock.expect(vProducts.findHardwareVariantById("HW1"))
                .andStubReturn(Optional.of(new HardwareVariant("HW1", "P1", new ArrayList<>(), 1L)));
            EasyMock.expect(vProducts.findHardwareVariantById("HW2"))
                .andStubReturn(Optional.of(new HardwareVariant("HW2", "P2", new ArrayList<>(), 1L)));
            EasyMock.expect(vProducts.findProductByProductId("P1")).andStubReturn(
                Optional.of(new ProductImpl(new ProductMetadata("P1", false), "Aurora X1", "K1", "K1", new Date(), 1L)));
            EasyMock.expect(vProducts.findProductByProductId("P2")).andStubReturn(
                Optional.of(new ProductImpl(new ProductMetadata("P2", false), "Borealis M2", "K2", "K2", new Date(), 1L)));
            UpdateProcedure vProcedure = EasyMock.createNiceMock(UpdateProcedure.class);
            EasyMock.expect(vProcedure.getPhoneDetectedInstruction()).andStubReturn(Collections.emptyList());
            UpdateProcedureRepository vProcedures = EasyMock.createNiceMock(UpdateProcedureRepository.class);
            EasyMock.expect(vProcedures.findUpdateProcedure(EasyMock.anyObject())).andStubReturn(vProcedure);
            CoreServices vCore = EasyMock.createNiceMock(CoreServices.class);
            EasyMock.expect(vCore.getDeviceUnitModel()).andStubReturn(EasyMock.createNiceMock(DeviceUnitModel.class));
            EasyMock.expect(vCore.getProductRepository()).andStubReturn(vProducts);
            EasyMock.expect(vCore.getUpdateProcedureRepository()).andStubReturn(vProcedures);

            DeviceUnitDescriptor vPhone = EasyMock.createNiceMock(DeviceUnitDescriptor.class);
            EasyMock.expect(vPhone.getModelName()).andStubReturn(new ModelName("AX1001"));
            EasyMock.expect(vPhone.getAppSoftware()).andStubReturn(PHONE_SOFTWARE);
            EasyMock.expect(vPhone.getCdf()).andStubReturn(PHONE_CDF);
            EasyMock.expect(vPhone.getMatchingProduct()).andStubReturn(Optional.empty());
            DeviceUnit vUnit = EasyMock.createNiceMock(DeviceUnit.class);
            EasyMock.expect(vUnit.getDescriptor()).andStubReturn(vPhone);
            DeviceUnitSession vSession = EasyMock.createNiceMock(DeviceUnitSession.class);
            EasyMock.expect(vSession.identify(EasyMock.anyObject(ProgressMonitor.class))).andStubReturn(vPhone);
            EasyMock.expect(vSession.getMatchingUpdateServices(false, null)).andStubReturn(new MatchingUpdateServices(
                Arrays.asList(pServices), "1.0", pRecommendation, ClientDeviceProblem.NO_PROBLEM));
            EasyMock.expect(vSession.getDeviceUnit()).andStubReturn(vUnit);
            EasyMock.replay(vProducts, vProcedure, vProcedures, vCore, vPhone, vUnit, vSession);

            Product vPickedProduct = new LegacyProductRepository(vProducts).getProductByModelName(new ModelName("BM2002"));
            aFlow.setProduct(vPickedProduct);
            aFlow.setUpdateProcedure(vProcedure);
            // The tracker and its page are not public: they are reached as the presenter of their
            // package reaches them.
            Class<?> vPageClass = Class.forName(getClass().getPackage().getName() + ".ConnectInstructionPage", true,
                UpdateFlow.class.getClassLoader());
            Constructor<?> vPage = vPageClass.getDeclaredConstructor(Product.class);
            vPage.setAccessible(true);
            Constructor<?> vTracker = Class.forName(getClass().getPackage().getName() + ".ProductTracker", true,
                UpdateFlow.class.getClassLoader()).getDeclaredConstructor(USWindowAccess.class, UpdateFlow.class,
                vPageClass, CoreServices.class, ReleaseNotesService.class);
            vTracker.setAccessible(true);
            Object vTrackerObject = vTracker.newInstance(EasyMock.createNiceMock(USWindowAccess.class), aFlow,
                vPage.newInstance(vPickedProduct), vCore, aNotes);
            Method vHandle = vTrackerObject.getClass().getDeclaredMethod("handleProductConnected",
                DeviceUnitSession.class);
            vHandle.setAccessible(true);
            vHandle.invoke(vTrackerObject, vSession);
            aTracker = (NextStepWaiter) vTrackerObject;
            Field vNextStep = NextStepWaiter.class.getDeclaredField("aNextStep");
            vNextStep.setAccessible(true);
            return (FlowStep) vNextStep.get(vTrackerObject);
        }

        private static EssService service(ServiceType pType) {
            EssService vService = EasyMock.createNiceMock(EssService.class);
            EasyMock.expect(vService.getType()).andStubReturn(pType);
            EasyMock.expect(vService.getBlockers()).andStubReturn(Collections.emptyList());
            EasyMock.expect(vService.getSoftwareRevision()).andStubReturn("23.0.A.2.95");
            EasyMock.replay(vService);
            return vService;
        }
    }
}
