package com.velnenor.cs.ma.fc.core.adapter.instruction;

import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;

/**
 * Guards the steps of the update procedures that the procedure builders give: the start steps
 * connect the phone, the hold steps follow once it is detected, the disconnect steps come after
 * the update, each with its text.
 */
public class ProcedureBuilderTest {

    @Test
    public void testVolumeDownProcedureReleasesTheKeyOnceDetected() {
        UpdateProcedure vProcedure = AndroidProcedureBuilder.createVolumeDownProcedure();

        Assert.assertEquals(Arrays.asList("Turn off the phone and wait until it has shut down.",
            "Connect the micro USB cable to the computer.",
            "Press and hold the volume key and connect the USB cable to the phone."),
            texts(vProcedure.getConnectPhoneInstruction()));
        Assert.assertEquals(Arrays.asList("Release the volume key."), texts(vProcedure.getPhoneDetectedInstruction()));
        Assert.assertEquals(Arrays.asList("Disconnect the phone.", "Turn on the phone."),
            texts(vProcedure.getPostUpdateInstruction()));
    }

    @Test
    public void testProcedureWithoutHoldStepsHasNoneOnceDetected() {
        UpdateProcedure vProcedure = WinMobileProcedureBuilder.createX2Procedure();

        Assert.assertEquals(6, vProcedure.getConnectPhoneInstruction().size());
        Assert.assertTrue(vProcedure.getPhoneDetectedInstruction().isEmpty());
    }

    private static List<String> texts(List<Step> pSteps) {
        return pSteps.stream().map(Step::getAsString).collect(Collectors.toList());
    }
}
