/*
 * Static factories build Android phone update procedures from localized InstructionMessages texts.
 * Each factory makes start, hold and disconnect lists plus a summary and passes them to
 * UpdateProcedureImpl. The back-button procedures share the summary from createAndroidSummary,
 * while the volume procedure builds its own. Texts are read when a factory runs, so the active
 * locale at that time decides the wording.
 */
package com.velnenor.cs.ma.fc.core.adapter.instruction;

import static com.velnenor.cs.ma.fc.core.adapter.instruction.InstructionMessages.*;

import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;

import java.util.List;

/**
 * Builds update procedures for Android.
 *
 */
class AndroidProcedureBuilder {

    /**
     * Full summary for Android.
     */
    static List<Step> createAndroidSummary() {
        // Builds a fresh list on each call, so the two back-button procedures never share a
        // summary instance.
        return StepListBuilder.build(
                DisconnectCablePhoneAndPC,
                MakeSureBatteryIsHalfFull,
                TurnOffPhoneAndWait5s,
                ConnectUsbCableToPc,
                PressBackAndConnectUsbCable
                );
    }

    /**
     * X10 procedure, holding the back button.
     */
    static UpdateProcedure createX10Procedure() {
        // The start phase ends with the back button still held; the matching release step is the
        // only hold step.
        List<Step> startSteps = StepListBuilder.build(
                TurnOffPhoneAndWait,
                ConnectMicroUsbCableToPc,
                PressBackAndConnectUsbCable,
                ContinueHoldingBackButton
                );

        List<Step> holdSteps = StepListBuilder.build(ReleaseBackKey);

        // The same two disconnect steps are used by all three Android procedures.
        List<Step> disconnectSteps = StepListBuilder.build(
                DisconnectPhone,
                StartPhoneAfterUpdate
                );

        List<Step> summarySteps = createAndroidSummary();

        return new UpdateProcedureImpl(startSteps, holdSteps, disconnectSteps, summarySteps);
    }

    /**
     * X10Mini uses the same steps as X10, with the micro connector.
     */
    static UpdateProcedure createX10MiniProcedure() {
        // The step lists here are identical to those in createX10Procedure, including the micro
        // USB step.
        List<Step> startSteps = StepListBuilder.build(
                TurnOffPhoneAndWait,
                ConnectMicroUsbCableToPc,
                PressBackAndConnectUsbCable,
                ContinueHoldingBackButton
                );

        List<Step> holdSteps = StepListBuilder.build(ReleaseBackKey);

        List<Step> disconnectSteps = StepListBuilder.build(
                DisconnectPhone,
                StartPhoneAfterUpdate
                );

        List<Step> summarySteps = createAndroidSummary();

        return new UpdateProcedureImpl(startSteps, holdSteps, disconnectSteps, summarySteps);
    }


    /**
     * Procedure holding the volume button instead of the back button.
     */
    public static UpdateProcedure createVolumeDownProcedure() {

        List<Step> startSteps = StepListBuilder.build(
                TurnOffPhoneAndWait,
                ConnectMicroUsbCableToPc,
                PressVolumeAndConnectUsbCable
                );

        // The hold phase releases the volume button instead of the back key.
        List<Step> holdSteps = StepListBuilder.build(ReleaseVolumeButton);

        List<Step> disconnectSteps = StepListBuilder.build(
                DisconnectPhone,
                StartPhoneAfterUpdate
                );

        // Same as createAndroidSummary except that the last step presses volume instead of back.
        List<Step> summarySteps = StepListBuilder.build(
                DisconnectCablePhoneAndPC,
                MakeSureBatteryIsHalfFull,
                TurnOffPhoneAndWait5s,
                ConnectUsbCableToPc,
                PressVolumeAndConnectUsbCable
                );

        return new UpdateProcedureImpl(startSteps, holdSteps, disconnectSteps, summarySteps);
    }
}
