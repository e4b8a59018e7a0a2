package com.velnenor.cs.ma3.client.emma.login;

import com.velnenor.cs.ma3.client.emma.ClientWorkbench;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the login and the log-out and restart: Cancel on the login window, at the first start as after a
 * log-out, ends the client, whose end disposes the window with the focus on the Cancel button; the login form then
 * must not take the focus back into its disposed fields ("Widget is disposed", "An error has occurred").
 */
public class StartupWindowCancelTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testCancelClosesTheLoginWindowQuietly() throws Exception {
        // The login window shows the client's product (its name and window images).
        System.setProperty("eclipse.product", "com.velnenor.cs.ma3.client.emma.product");
        try {
            Assert.assertEquals("cancelled, window closed", ClientWorkbench.run(aTmp, CancelAtLogin.class));
        } finally {
            System.clearProperty("eclipse.product");
        }
    }

    /**
     * Shows the login form as the login handler does, presses Cancel, and closes the window as the client's end does.
     */
    public static class CancelAtLogin implements Function<String, String> {
        @Override
        public String apply(String pIgnored) {
            boolean[] vCancelled = new boolean[1];
            try {
                Display vDisplay = ClientWorkbench.startClient();
                StartupWindow vWindow = new StartupWindow(vDisplay);
                vWindow.open();
                // The form's callback and methods are of the login package only.
                Class<?> vCallback = Class.forName(StartupWindow.class.getPackage().getName() + ".LoginUICallback",
                    false, StartupWindow.class.getClassLoader());
                invoke(vWindow, "createLoginUI", new Class<?>[] {boolean.class, String.class}, false, "1.2.3");
                invoke(vWindow, "showLoginScreen", new Class<?>[] {vCallback}, Proxy.newProxyInstance(
                    vCallback.getClassLoader(), new Class<?>[] {vCallback}, (pProxy, pMethod, pArgs) -> {
                        vCancelled[0] |= "cancelSelected".equals(pMethod.getName());
                        return null;
                    }));
                Button vCancel = (Button) ClientWorkbench.find(vDisplay.getShells()[0],
                    pControl -> pControl instanceof Button && "Cancel".equals(((Button) pControl).getText()));
                vCancel.setFocus();
                vCancel.notifyListeners(SWT.Selection, new Event());
                while (vDisplay.readAndDispatch()) {
                    // Lets the focus settle on the button.
                }
                vWindow.closeWindow();
            } catch (SWTException pEx) {
                return pEx.getMessage();
            } catch (Exception pEx) {
                return pEx.toString();
            }
            return (vCancelled[0] ? "cancelled" : "not cancelled") + ", window closed";
        }

        private static void invoke(Object pObject, String pMethod, Class<?>[] pTypes, Object... pArgs)
            throws ReflectiveOperationException {
            Method vMethod = pObject.getClass().getDeclaredMethod(pMethod, pTypes);
            vMethod.setAccessible(true);
            vMethod.invoke(pObject, pArgs);
        }
    }
}
