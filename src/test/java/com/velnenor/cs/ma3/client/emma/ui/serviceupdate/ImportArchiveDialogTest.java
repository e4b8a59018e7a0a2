package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.factory.LocalStorageFactory;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.client.emma.ClientWorkbench;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.FrameworkUtil;

/**
 * Guards the import of a service archive (Manage Local Services > Import...): a service of the archive that is
 * stored already is synchronized, and stays stored when its synchronization is canceled.
 */
public class ImportArchiveDialogTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testCanceledImportKeepsAServiceStoredBefore() throws Exception {
        Assert.assertEquals("stored", ClientWorkbench.run(aTmp, CanceledImport.class));
    }

    /**
     * Imports an archive's service that the local storage holds, with the user canceling its synchronization, and
     * tells whether the service is still stored.
     */
    public static class CanceledImport extends ClientWorkbench {
        @Override
        protected String doJob(IWorkbenchWindow pWindow) throws Exception {
            File vFolder = new File(Platform.getInstanceLocation().getURL().getFile(), "localstorage");
            vFolder.mkdirs();
            LocalServiceStorage vServices = new LocalStorageFactory(vFolder).getServiceStorage();
            EssService vService = new LocalSoftwareEssService(new ServiceIdImpl("4711"), "Update X", ServiceType.UPDATE,
                "M1", new ModelName("Model One"), LogicType.SOFTWARE_UPDATE_CONTENT_ERASE, null, null, "owner", "1.2.3",
                "cat", new ArrayList<>(), new ArrayList<>(), "COMMERCIAL_SUCE_GEN2", new HashSet<>(), new Date(), null,
                null, null, null, "COMMERCIAL", ReleaseState.RELEASED, null, null, null, null);
            vServices.add(vService);
            FrameworkUtil.getBundle(Platform.class).getBundleContext().registerService(LocalServiceStorage.class,
                vServices, null);
            RemoteServiceRepo vRepo = (RemoteServiceRepo) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RemoteServiceRepo.class}, (pProxy, pMethod, pArgs) -> {
                    if ("synchronize".equals(pMethod.getName())) {
                        throw new UserCanceledException();
                    }
                    return null;
                });
            EventService vEvents = (EventService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EventService.class}, (pProxy, pMethod, pArgs) -> null);
            List<EssService> vArchiveServices = Collections.singletonList(vService);

            // The dialog is of its bundle's package alone.
            Class<?> vClass = Platform.getBundle("com.velnenor.cs.ma3.client.emma.ui")
                .loadClass("com.velnenor.cs.ma3.client.emma.ui.serviceupdate.ImportArchiveDialog");
            Constructor<?> vConstructor = vClass.getDeclaredConstructors()[0];
            vConstructor.setAccessible(true);
            Window vDialog = (Window) vConstructor.newInstance(pWindow.getShell(), vRepo, null, vArchiveServices,
                vEvents);
            vDialog.setBlockOnOpen(false);
            vDialog.open();
            Shell vShell = vDialog.getShell();
            Method vImport = vClass.getDeclaredMethod("importServices", List.class);
            vImport.setAccessible(true);
            vImport.invoke(vDialog, vArchiveServices);
            // The import closes the dialog when it has ended.
            Display vDisplay = Display.getCurrent();
            long vEnd = System.currentTimeMillis() + 30000;
            while (!vShell.isDisposed() && System.currentTimeMillis() < vEnd) {
                if (!vDisplay.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            return vServices.get(new ServiceIdImpl("4711")) == null ? "deleted" : "stored";
        }
    }
}
