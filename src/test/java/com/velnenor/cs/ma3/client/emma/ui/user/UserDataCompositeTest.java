package com.velnenor.cs.ma3.client.emma.ui.user;

import com.velnenor.cs.ma.fc.core.user.Country;
import com.velnenor.cs.ma.fc.core.user.State;
import com.velnenor.cs.ma3.client.emma.ClientWorkbench;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the registration of a user: the state chosen in the register dialog's form, below its "select one" entry, is
 * the state that the registration sends.
 */
public class UserDataCompositeTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testTheChosenStateIsRegistered() throws Exception {
        Assert.assertEquals("California, Texas", ClientWorkbench.run(aTmp, ChooseStates.class));
    }

    /**
     * Fills the form's countries as the register dialog does, chooses a country with states, then its first and its
     * last state, as the user does, in a form filled in, and gives the state of the form's registration data for each.
     */
    public static class ChooseStates implements Function<String, String> {
        @Override
        public String apply(String pIgnored) {
            try {
                Display vDisplay = ClientWorkbench.startClient();
                UserDataComposite vForm = new UserDataComposite(new Shell(vDisplay), true, true);
                vForm.setCountries(Arrays.asList(new Country(208, "Denmark", Collections.emptyList()),
                    new Country(840, "United States", Arrays.asList(new State(1, "California"),
                        new State(2, "New York"), new State(3, "Texas")))));
                while (vDisplay.readAndDispatch()) {
                    // Fills the country combo.
                }
                // The e-mail field needs an address; the other fields take it too.
                Arrays.stream(vForm.getChildren()).filter(Text.class::isInstance)
                    .forEach(pText -> ((Text) pText).setText("anna@example.com"));
                Combo[] vCombos = Arrays.stream(vForm.getChildren()).filter(Combo.class::isInstance)
                    .toArray(Combo[]::new);
                choose(vCombos[0], 2);
                choose(vCombos[1], 1);
                String vFirst = vForm.getUserRegistrationData().getState().getName();
                choose(vCombos[1], 3);
                return vFirst + ", " + vForm.getUserRegistrationData().getState().getName();
            } catch (Exception pEx) {
                return pEx.toString();
            }
        }

        private static void choose(Combo pCombo, int pIndex) {
            pCombo.select(pIndex);
            pCombo.notifyListeners(SWT.Selection, null);
        }
    }
}
