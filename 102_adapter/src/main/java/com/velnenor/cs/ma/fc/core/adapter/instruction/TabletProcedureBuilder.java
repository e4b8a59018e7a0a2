/*
 * Builds the Android tablet update procedure from localized InstructionMessages texts. The
 * volume-down button is held during the hold phase and released afterwards. The summary is longer
 * than the start phase: it adds cable disconnection, battery and 5-second wait steps.
 */
package com.velnenor.cs.ma.fc.core.adapter.instruction;

import static com.velnenor.cs.ma.fc.core.adapter.instruction.InstructionMessages.*;

import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;

import java.util.List;

/**
 * Builds update procedures for Android tablets.
 *
 */
class TabletProcedureBuilder {

    private TabletProcedureBuilder() {
        // do not allow instances
    }

    /**
     * Tablet procedure, holding the volume down button.
     */
    static UpdateProcedure createTabletProcedure() {
        List<Step> startSteps = StepListBuilder.build(MakeSureProductIsOff, ConnectMicroUsbCableToPc,
                PressVolumeDownAndConnectProduct);

        List<Step> holdSteps = StepListBuilder.build(ReleaseVolumeButton);

        List<Step> disconnectSteps = StepListBuilder.build(DisconnectProduct, StartProductAfterUpdate);

        // The summary uses a plain USB cable step where the start list uses the micro USB step.
        List<Step> summarySteps = StepListBuilder.build(DisconnectCableProductAndPC, MakeSureBatteryIsHalfFull,
                TurnOffProductAndWait5s, ConnectUsbCableToPc, PressVolumeDownAndConnectProduct);

        return new UpdateProcedureImpl(startSteps, holdSteps, disconnectSteps, summarySteps);
    }

}
