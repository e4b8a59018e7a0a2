/*
 * Static factories build Windows Mobile phone update procedures from localized InstructionMessages
 * texts. There is no hold phase: null is passed in place of a hold list. The button press happens
 * inside the start steps, and the summary repeats the start steps with a battery check added.
 */
package com.velnenor.cs.ma.fc.core.adapter.instruction;

import static com.velnenor.cs.ma.fc.core.adapter.instruction.InstructionMessages.*;

import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;

import java.util.List;

/**
 * Builds update procedures for Windows Mobile phones.
 *
 */
class WinMobileProcedureBuilder {

    /**
     * X1 procedure.
     */
    static UpdateProcedure createX1Procedure() {
        // The whole button sequence, including holding the buttons while the cable is connected to
        // the phone, sits in the start phase.
        List<Step> startSteps = StepListBuilder.build(
                InstallActiveSync,
                ConnectMiniUsbCableToPc,
                TurnOffPhone,
                RemoveAndReinsertBattery,
                PressVolumeAndPowerButtons,
                ContinueHoldingButtons,
                ConnectMiniUsbCableToPhone
                );

        List<Step> disconnectSteps = StepListBuilder.build(
                DisconnectPhone,
                StartPhoneAfterUpdate);

        // Full summary
        List<Step> summarySteps = StepListBuilder.build(
                InstallActiveSync,
                ConnectMiniUsbCableToPc,
                MakeSureBatteryIsHalfFull,
                TurnOffPhone,
                RemoveAndReinsertBattery,
                PressVolumeAndPowerButtons,
                ContinueHoldingButtons,
                ConnectMiniUsbCableToPhone);

        // The hold list is null here, whereas other builders pass an empty list.
        return new UpdateProcedureImpl(startSteps, null, disconnectSteps, summarySteps);
    }

    /**
     * X2 procedure.
     */
    static UpdateProcedure createX2Procedure() {
        // Unlike X1, there is no ActiveSync step, a micro USB cable is used, and the procedure
        // waits for the logo instead of holding the buttons.
        List<Step> startSteps = StepListBuilder.build(
                ConnectMicroUsbCableToPc,
                TurnOffPhone,
                RemoveAndReinsertBattery,
                PressVolumeAndPowerButtons,
                WaitForLogo,
                ConnectMicroUsbCableToPhone
                );

        List<Step> disconnectSteps = StepListBuilder.build(
                DisconnectPhone,
                StartPhoneAfterUpdate);

        // Full summary
        List<Step> summarySteps = StepListBuilder.build(
                ConnectMicroUsbCableToPc,
                MakeSureBatteryIsHalfFull,
                TurnOffPhone,
                RemoveAndReinsertBattery,
                PressVolumeAndPowerButtons,
                WaitForLogo,
                ConnectMicroUsbCableToPhone);

        // As in X1, null is passed for the hold list.
        return new UpdateProcedureImpl(startSteps, null, disconnectSteps, summarySteps);
    }

}
