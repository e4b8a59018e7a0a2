package com.velnenor.cs.ma3.client.emma.login;

import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma3.client.emma.ClientWorkbench;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the account requests as the login window starts them: "Register a new user" opens the register dialog with the
 * core's user registrator, and "Get a new password" the new password dialog.
 */
public class LoginAccountDialogsTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testTheLoginWindowsAccountCallbacksOpenTheirDialogs() throws Exception {
        // The login window shows the client's product.
        System.setProperty("eclipse.product", "com.velnenor.cs.ma3.client.emma.product");
        try {
            Assert.assertEquals("RegisterUserDialog, NewPasswordDialog",
                ClientWorkbench.run(aTmp, AccountCallbacks.class));
        } finally {
            System.clearProperty("eclipse.product");
        }
    }

    /**
     * Selects the two callbacks of the login window's handler, and tells which dialog each opened.
     */
    public static class AccountCallbacks implements Function<String, String> {
        @Override
        public String apply(String pIgnored) {
            try {
                Display vDisplay = ClientWorkbench.startClient();
                StartupWindow vWindow = new StartupWindow(vDisplay);
                vWindow.open();
                CoreUserRegistrator vRegistrator = (CoreUserRegistrator) Proxy.newProxyInstance(
                    CoreUserRegistrator.class.getClassLoader(), new Class<?>[] {CoreUserRegistrator.class},
                    (pProxy, pMethod, pArgs) -> pMethod.getReturnType() == List.class ? Collections.emptyList() : null);
                ServiceClientLoginHandler vHandler = new ServiceClientLoginHandler(null, vRegistrator, vDisplay, vWindow,
                    null, null);
                String vRegister = opened(vDisplay, vHandler::registerUserSelected);
                String vNewPassword = opened(vDisplay, vHandler::newPasswordSelected);
                vWindow.closeWindow();
                return vRegister + ", " + vNewPassword;
            } catch (Exception pEx) {
                return pEx.toString();
            }
        }

        /**
         * @return the class of the dialog that the callback opened, which is closed after the form has its data
         */
        private static String opened(Display pDisplay, Runnable pCallback) {
            String[] vOpened = {"no dialog"};
            pDisplay.asyncExec(() -> {
                while (pDisplay.readAndDispatch()) {
                    // Lets the dialog fill its form.
                }
                for (Shell vShell : pDisplay.getShells()) {
                    if (vShell.getData() instanceof Window) {
                        vOpened[0] = vShell.getData().getClass().getSimpleName();
                        ((Window) vShell.getData()).close();
                    }
                }
            });
            pCallback.run();
            return vOpened[0];
        }
    }
}
