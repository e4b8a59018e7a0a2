package com.velnenor.cs.ma.client.addons.view;

import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierCollection;
import com.velnenor.cs.ma.domain.identifier.IdentifierUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Guards the identifier editing (addons [089]): the identifier editor maps identifier names to its input
 * fields (which ones it offers, which are calculated), and an edit made there is applied to the device's identifiers
 * the way IdentifierComposite.getIdentifierData and IdentifiersAddonService.getModifiedIdentifiers do it (without the
 * SWT dialog): every name of the edited field gets the value, the list is split by createFilteredCollection, and
 * IdentifierUtil.updateIdentifierCollection updates only identifiers the device already had.
 */
public class InputFieldTest {

    @Test
    public void testEditorKnowsWhichIdentifiersAreEditableAndWhichAreCalculated() {
        Assert.assertSame(InputField.HWID, InputField.getInputFieldFromKey("HwId"));
        Assert.assertSame(InputField.HWID, InputField.getInputFieldFromKey("HWId"));
        Assert.assertSame(InputField.SPC, InputField.getInputFieldFromKey("SonyProductCode"));
        Assert.assertFalse(InputField.getInputFieldFromKey("Model").isCalculated());
        Assert.assertFalse(InputField.getInputFieldFromKey("TAC").isCalculated());
        Assert.assertTrue(InputField.getInputFieldFromKey("ModelObjectId").isCalculated());
        Assert.assertTrue(InputField.getInputFieldFromKey("HwSetupKey").isCalculated());
        Assert.assertNull(InputField.getInputFieldFromKey("IMEI"));
        Assert.assertNull(InputField.getInputFieldFromKey("model"));
    }

    @Test
    public void testEditIsAppliedToTheDeviceIdentifiers() {
        IdentifierCollection vDevice = new IdentifierCollection(
                Arrays.asList(new Identifier("TAC", "35123456"), new Identifier("Model", "G8341"),
                        new Identifier("HwId", "1"), new Identifier("ModelObjectId", "111")),
                Arrays.asList(new Identifier("SonyProductCode", "1310-1234")));
        List<Identifier> vEdited = new ArrayList<>(vDevice.getAllIdentifiers());
        edit(vEdited, "Model", "G8342");
        edit(vEdited, "HWId", "2");
        edit(vEdited, "SonyProductCode", "43040185");
        edit(vEdited, "CDFId", "1234-5678"); // the device had none: must not be added
        IdentifierCollection vDialogData = IdentifierCollection.createFilteredCollection(vEdited);
        Assert.assertEquals(Arrays.asList(new Identifier("SonyProductCode", "43040185")),
                vDialogData.getPlatformSpecificIdentifiers());

        IdentifierCollection vResult = IdentifierUtil.updateIdentifierCollection(
                new IdentifierCollection(vDevice.getIdentifiers(), vDevice.getPlatformSpecificIdentifiers()),
                new IdentifierCollection(vDialogData.getIdentifiers(), vDialogData.getPlatformSpecificIdentifiers()));

        Map<String, String> vIds = IdentifierUtil.toKeyValueMap(vResult.getIdentifiers());
        Assert.assertEquals(Map.of("TAC", "35123456", "Model", "G8342", "HwId", "2", "ModelObjectId", "111"), vIds);
        Assert.assertEquals(Arrays.asList(new Identifier("SonyProductCode", "43040185")),
                vResult.getPlatformSpecificIdentifiers());
        Assert.assertEquals(Map.of("TAC", "35123456", "Model", "G8341", "HwId", "1", "ModelObjectId", "111"),
                IdentifierUtil.toKeyValueMap(vDevice.getIdentifiers()));
    }

    @Test
    public void testEditKeepsTheOtherIdentifiersOfTheDevice() {
        IdentifierCollection vDevice = new IdentifierCollection(
                Arrays.asList(new Identifier("TAC", "35123456"), new Identifier("Model", "G8341", true),
                        new Identifier("IMEI", "351234560000001", true), new Identifier("IMEI", "351234560000019", true)),
                Arrays.asList(new Identifier("SonyProductCode", "1310-1234")));

        IdentifierCollection vResult = IdentifierUtil.updateIdentifierCollection(vDevice,
                new IdentifierCollection(Arrays.asList(new Identifier("Model", "G8342")), new ArrayList<>()));

        Assert.assertEquals(Arrays.asList(new Identifier("TAC", "35123456"), new Identifier("Model", "G8342"),
                new Identifier("IMEI", "351234560000001"), new Identifier("IMEI", "351234560000019")),
                vResult.getIdentifiers());
        Assert.assertTrue(vResult.getIdentifiers().get(1).isDeviceIdentifier());
        Assert.assertTrue(vResult.getIdentifiers().get(3).isDeviceIdentifier());
    }

    /** Applies one field edit as IdentifierComposite.getIdentifierData does: all names of the field get the value. */
    private static void edit(List<Identifier> pList, String pName, String pValue) {
        InputField vField = InputField.getInputFieldFromKey(pName);
        for (String vName : vField.getNames()) {
            pList.removeIf(i -> i.getName().equals(vName));
            pList.add(new Identifier(vName, pValue));
        }
    }
}
