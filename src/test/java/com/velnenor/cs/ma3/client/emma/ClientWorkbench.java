package com.velnenor.cs.ma3.client.emma;

import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.client.ClientVersion;
import com.velnenor.cs.ma3.client.emma.ui.Perspective;
import com.velnenor.cs.osgi.util.FrameworkRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.startlevel.FrameworkStartLevel;

/**
 * Runs the client's workbench with its perspective in the program's bundles (FrameworkRunner), started as the client's
 * configuration starts them: the framework runs the platform and com.velnenor.cs.osgi, and the client's Activator
 * starts the other bundles on the display's thread. A subclass does a job in the opened window and gives what it saw.
 */
public abstract class ClientWorkbench implements Function<String, String> {

    /**
     * @param pTmp a temporary folder for the framework's configuration, the workspace and the licences folder that
     *        the client's preferences name (with one licence text)
     * @param pJob the job, with a public no-argument constructor
     * @return what the job gives
     */
    public static String run(TemporaryFolder pTmp, Class<? extends Function<String, String>> pJob) throws Exception {
        File vLicenses = pTmp.newFolder("licenses");
        Files.write(new File(vLicenses, "library-licence.txt").toPath(), "Licence text".getBytes(StandardCharsets.UTF_8));
        System.setProperty("osgi.instance.area", pTmp.newFolder("workspace").toURI().toString());
        try (FrameworkRunner vFramework = new FrameworkRunner(pTmp.newFolder("framework"),
            "emma.ui/licenses.folder=" + vLicenses.getPath().replace("\\", "/"), 4)) {
            return vFramework.run("com.velnenor.cs.ma3.client.emma", pJob, null);
        } finally {
            System.clearProperty("osgi.instance.area");
        }
    }

    /**
     * @param pWindow the workbench window, on the display's thread
     * @return what the job saw
     */
    protected abstract String doJob(IWorkbenchWindow pWindow) throws Exception;

    /**
     * Starts the client's bundles as the client's configuration and Activator do, on this thread, which becomes the
     * display's, and sets the client info as the client's start does.
     *
     * @return the display
     */
    public static Display startClient() throws Exception {
        Display vDisplay = Display.getDefault();
        BundleContext vContext = FrameworkUtil.getBundle(Platform.class).getBundleContext();
        for (Bundle vBundle : vContext.getBundles()) {
            if (vBundle.getHeaders().get("Emma-StartLevel") != null
                && !"com.velnenor.cs.osgi".equals(vBundle.getSymbolicName())) {
                vBundle.stop();
            }
        }
        CountDownLatch vStarted = new CountDownLatch(1);
        vContext.getBundle(0).adapt(FrameworkStartLevel.class).setStartLevel(10, pEvent -> vStarted.countDown());
        vStarted.await();
        FrameworkUtil.getBundle(EmmaApplication.class).start(Bundle.START_TRANSIENT);
        ClientInfoHelper.setClientInfo(new ClientInfo("cs.ma3.client.emma", new ClientVersion("1.2.3"), true, false,
            "Emma", "emma", "emma", "emma", null, null, null));
        return vDisplay;
    }

    /**
     * @return the first control below the parent, depth first, that is the one wanted; null if none is
     */
    public static Control find(Composite pParent, Predicate<Control> pWanted) {
        for (Control vChild : pParent.getChildren()) {
            Control vFound = pWanted.test(vChild) ? vChild
                : vChild instanceof Composite ? find((Composite) vChild, pWanted) : null;
            if (vFound != null) {
                return vFound;
            }
        }
        return null;
    }

    @Override
    public String apply(String pIgnored) {
        Display vDisplay;
        try {
            vDisplay = startClient();
        } catch (Exception pEx) {
            return pEx.toString();
        }
        // The workbench looks for the context of the application that runs on the main thread.
        Hashtable<String, String> vMainThread = new Hashtable<>();
        vMainThread.put("eclipse.application.type", "main.thread");
        FrameworkUtil.getBundle(Platform.class).getBundleContext().registerService(IApplicationContext.class,
            (IApplicationContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IApplicationContext.class}, (pProxy, pMethod, pArgs) -> "getArguments"
                    .equals(pMethod.getName()) ? Collections.singletonMap("application.args", new String[0]) : null),
            vMainThread);
        String[] vResult = new String[1];
        PlatformUI.createAndRunWorkbench(vDisplay, new WorkbenchAdvisor() {
            @Override
            public String getInitialWindowPerspectiveId() {
                return Perspective.PERSPECTIVE_ID;
            }

            @Override
            public void postStartup() {
                vDisplay.asyncExec(() -> {
                    try {
                        vResult[0] = doJob(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                    } catch (Exception pEx) {
                        vResult[0] = pEx.toString();
                    } finally {
                        PlatformUI.getWorkbench().close();
                    }
                });
            }
        });
        return vResult[0];
    }
}
