package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.device.io.mgmnt.DeviceManagerController;
import com.velnenor.cs.device.io.s1.identification.PhoneIdentification;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.client.ClientVersion;
import com.velnenor.cs.ma.client.api.client.OptionalFunction;
import com.velnenor.cs.ma.client.api.device.DeviceMatchResult;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma.fc.domain.service.ExecutionInfo;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs in the program's bundles (FrameworkRunner): the attached phone is detected and identified
 * (PhoneIdentification), and a local software update service of its product is executed on it, as the core's device
 * session joins them: the service context and tracking of the device session, the executor of
 * ServiceExecutorFactoryImpl, and the service logic that the executor finds for the phone's hardware platform. The
 * argument is the folder of the service's files as downloaded: FILE_1 the loader, FILE_2 the application software,
 * FILE_3 the factory preloaded files, FILE_4 (a customize service's) the MS CDF; for a customize service followed by
 * ",CUSTOMIZE". Gives the service's result code, and a customize service's activation flags as the execution info
 * tells them to the result page. A subclass executes another service (createService) on a phone of another platform
 * (setPlatformIdentifiers).
 */
public class PhoneFlashing implements Function<String, String> {

    private static final String[] FILE_KEYS = {"LOADER", "APP_SW", "FSP", "MS_CDF"};

    @Override
    public String apply(String pArgument) {
        PhoneIdentification vPhone = new PhoneIdentification();
        try {
            if (!vPhone.identify()) {
                return "no phone";
            }
            // As the client's start sets it.
            ClientInfoHelper.setClientInfo(new ClientInfo("cs.ma3.client.emma", new ClientVersion("1.2.3"), true,
                false, "Emma", "emma", "emma", "emma", null, null, null, OptionalFunction.DIAGNOSTICS_COLLECTION));
            BundleContext vContext = FrameworkUtil.getBundle(ServiceExecutorFactoryImpl.class).getBundleContext();
            CollectedDeviceUnitSessionTracking vTracking = (CollectedDeviceUnitSessionTracking) create(
                "com.velnenor.cs.ma.fc.core.adapter.devicesession.state.TrackingCollector", "session",
                vPhone.getDevice().getUniqueDeviceId(), vContext);
            ServiceContext vServiceContext = (ServiceContext) create(
                "com.velnenor.cs.ma.fc.core.adapter.devicesession.state.ServiceContextImpl", vPhone.getDevice(),
                vTracking);
            vServiceContext.setIdentifiers(vPhone.getResult().getIdentifiers());
            setPlatformIdentifiers(vServiceContext, vPhone, pArgument);
            vServiceContext.setMatchingDeviceInformation(new DeviceMatchResult.DeviceMatchResultBuilder(false)
                .withProduct((Product) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {Product.class}, (pProxy, pMethod, pArguments) -> null))
                .build());

            String vFlags = "";
            try {
                ExecutionInfo vInfo = new ServiceExecutorFactoryImpl().createServiceExecutor(
                    createService(pArgument), vServiceContext, vTracking).executeService(new Callback(),
                        new NullProgressMonitor(), false, null, false, false);
                if (pArgument.endsWith(",CUSTOMIZE")) {
                    vFlags = " " + vInfo.isActivationNeeded() + " " + vInfo.activationWasPerformed();
                }
            } catch (ServiceFailedException pEx) {
                // The message that the client's error dialog shows; the code tells the result.
            }
            return vTracking.getResult() + vFlags;
        } catch (Exception pEx) {
            throw new IllegalStateException(pEx);
        } finally {
            DeviceManagerController.deactivate();
        }
    }

    /**
     * Sets the identifiers of the phone's platform: the product's platform key is the boot of its phones.
     */
    protected void setPlatformIdentifiers(ServiceContext pContext, PhoneIdentification pPhone, String pArgument)
        throws Exception {
        pContext.setIdentifier(new Identifier("HWPlatform",
            pPhone.getRunner().getHWPlatform(pContext.getIdentiferValue("BootSWId")).orElse(null), true));
    }

    /**
     * @return the service to execute: the local software update, or customize, of the files of the folder
     */
    protected EssService createService(String pArgument) {
        boolean vCustomize = pArgument.endsWith(",CUSTOMIZE");
        return new LocalSoftwareEssService(new ServiceIdImpl("4711"), "Update",
            vCustomize ? ServiceType.CUSTOMIZE : ServiceType.UPDATE, "M1", new ModelName("Model One"),
            vCustomize ? LogicType.CUSTOMIZE : LogicType.SOFTWARE_UPDATE, null, null, "owner",
            "23.0.A.2.93", "cat", new ArrayList<>(), files(pArgument.split(",")[0]), "SU", new HashSet<>(), new Date(), null,
            new ArrayList<>(), null, null, "COMMERCIAL", ReleaseState.RELEASED, null, null, null, null);
    }

    /**
     * @return the files that the folder holds as downloaded (FILE_1 the loader, ...)
     */
    protected static List<ServiceFileInfo> files(String pFolder) {
        List<ServiceFileInfo> vFiles = new ArrayList<>();
        for (int vI = 0; vI < FILE_KEYS.length; vI++) {
            File vFile = new File(pFolder, new FileContentId(vI + 1).toFileName());
            if (!vFile.exists()) {
                continue;
            }
            ServiceFileInfo vInfo = new ServiceFileInfo(new FileContentId(vI + 1), "1234-000" + vI, FILE_KEYS[vI],
                FILE_KEYS[vI].toLowerCase(), "R1A", vFile.length());
            vInfo.setLocalStoragePath(new File(pFolder));
            vFiles.add(vInfo);
        }
        return vFiles;
    }

    /**
     * Creates an object of a class of the core adapter, which only the device session creates.
     */
    private static Object create(String pClass, Object... pArguments) throws ReflectiveOperationException {
        Constructor<?> vConstructor = Class.forName(pClass).getDeclaredConstructors()[0];
        vConstructor.setAccessible(true);
        return vConstructor.newInstance(pArguments);
    }

    /**
     * Answers as a user who confirms and picks the default.
     */
    private static class Callback implements ExecutionCallback {

        @Override
        public String makeSelection(String pTitle, String pMessage, List<String> pAlternatives,
            String pDefaultAlternative, boolean pBlockingIO) {
            return pDefaultAlternative;
        }

        @Override
        public void showMessagePrompt(String pTitle, String pMessage) {
        }

        @Override
        public boolean showConfirmPrompt(String pTitle, String pMessage, String pConfirmText, String pCancelText,
            boolean pBlockingIO) {
            return true;
        }

        @Override
        public void log(String pMessage) {
        }

        @Override
        public String getTextInput(String pTitle, String pDescription, String pPreText) {
            return pPreText;
        }

        @Override
        public ProgressMonitor createFinalizeProgress() {
            return new NullProgressMonitor();
        }

        @Override
        public void setDonglePrompting(boolean pPrompting) {
        }
    }
}
