package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.device.io.mgmnt.DeviceManagerController;
import com.velnenor.cs.device.io.s1.identification.PhoneIdentification;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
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
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma.fc.domain.service.RemoteProductEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.function.Function;

import org.osgi.framework.FrameworkUtil;

/**
 * Runs in the program's bundles (FrameworkRunner): the attached FxTool phone of the SM6375 platform is identified
 * (PhoneIdentification, and the identifiers of its platform), and a product service of its model is executed on it,
 * as PhoneFlashing does a software service. The argument is the service's logic type, then the session's SPC (the
 * SonyProductCode that identifier editing set), if any. Gives the service's result code.
 */
public class PhoneProductService implements Function<String, String> {

    @Override
    public String apply(String pArgument) {
        String[] vArguments = pArgument.split(" ");
        PhoneIdentification vPhone = new PhoneIdentification();
        try {
            if (!vPhone.identify()) {
                return "no phone";
            }
            ClientInfoHelper.setClientInfo(new ClientInfo("cs.ma3.client.emma", new ClientVersion("1.2.3"), true,
                false, "Emma", "emma", "emma", "emma", null, null, null, OptionalFunction.DIAGNOSTICS_COLLECTION));
            CollectedDeviceUnitSessionTracking vTracking = (CollectedDeviceUnitSessionTracking) create(
                "com.velnenor.cs.ma.fc.core.adapter.devicesession.state.TrackingCollector", "session",
                vPhone.getDevice().getUniqueDeviceId(),
                FrameworkUtil.getBundle(ServiceExecutorFactoryImpl.class).getBundleContext());
            ServiceContext vServiceContext = (ServiceContext) create(
                "com.velnenor.cs.ma.fc.core.adapter.devicesession.state.ServiceContextImpl", vPhone.getDevice(),
                vTracking);
            vServiceContext.setIdentifiers(vPhone.getResult().getIdentifiers());
            // What the identification calculates from the phone's product, then reads of its platform.
            vServiceContext.setIdentifier(new Identifier("HWPlatform", "HW_PLATFORM_FXT_SM6375", false));
            vServiceContext.setIdentifier(new Identifier("SecurityStateType", "COMMERCIAL", false));
            vServiceContext.setIdentifiers(vPhone.getRunner().readPlatformSpecificIdentifiers("HW_PLATFORM_FXT_SM6375")
                .getIdentifiers());
            if (vArguments.length > 1) {
                vServiceContext.setIdentifier(new Identifier("SonyProductCode", vArguments[1], true));
            }
            vServiceContext.setMatchingDeviceInformation(new DeviceMatchResult.DeviceMatchResultBuilder(false)
                .withProduct((Product) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {Product.class}, (pProxy, pMethod, pArgs) -> null))
                .build());
            LogicType vType = LogicType.valueOf(vArguments[0]);
            RemoteProductEssService vService = new RemoteProductEssService(new ServiceIdImpl("4712"), null,
                ServiceType.valueOf(vType.name()), vType, vType.name(), "M3004", new ModelName("FX-6375"),
                ReleaseState.RELEASED, new HashSet<>());
            // A user who confirms and picks the default.
            ExecutionCallback vCallback = (ExecutionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ExecutionCallback.class}, (pProxy, pMethod, pArgs) -> pMethod.getName()
                    .equals("createFinalizeProgress") ? new NullProgressMonitor()
                        : pMethod.getReturnType() == boolean.class ? Boolean.TRUE : null);
            try {
                new ServiceExecutorFactoryImpl().createServiceExecutor(vService, vServiceContext, vTracking)
                    .executeService(vCallback, new NullProgressMonitor(), false, null, false, false);
            } catch (ServiceFailedException pEx) {
                // The message that the client's error dialog shows; the code tells the result.
            }
            return String.valueOf(vTracking.getResult());
        } catch (Exception pEx) {
            throw new IllegalStateException(pEx);
        } finally {
            DeviceManagerController.deactivate();
        }
    }

    /**
     * Creates an object of a class of the core adapter, which only the device session creates.
     */
    private static Object create(String pClass, Object... pArguments) throws ReflectiveOperationException {
        Constructor<?> vConstructor = Class.forName(pClass).getDeclaredConstructors()[0];
        vConstructor.setAccessible(true);
        return vConstructor.newInstance(pArguments);
    }
}
