package com.velnenor.cs.ma3.client.emma.ui.connectordetailsview;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Guards the renaming of connectors: the connector details view renames a connector only to a name that is
 * not blank and that no other connector has; the name the user types is trimmed first.
 */
public class ConnectorNameVerifierTest {

    @Test
    public void testRenameRejectsBlankAndTakenNamesAndAcceptsANewOne() throws Exception {
        List<String> vNames = Arrays.asList("Bench 1", "Bench 2");
        ConnectorNameVerifier vVerifier = new ConnectorNameVerifier();
        vVerifier.verify("  Bench 3 ", "Bench 1", vNames);
        try {
            vVerifier.verify(" Bench 2", "Bench 1", vNames);
            Assert.fail("a taken name was accepted");
        } catch (ConnectorNameVerifier.IllegalConnectorNameException pEx) {
            Assert.assertEquals("The connector Bench 1 cannot be renamed.\nAnother connector already has this name.",
                pEx.getMessage());
        }
        try {
            vVerifier.verify("   ", "Bench 1", vNames);
            Assert.fail("a blank name was accepted");
        } catch (ConnectorNameVerifier.IllegalConnectorNameException pEx) {
            Assert.assertEquals("Enter a connector name.", pEx.getMessage());
        }
    }
}
