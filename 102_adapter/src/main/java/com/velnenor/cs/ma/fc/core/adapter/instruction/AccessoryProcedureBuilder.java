/*
 * Static factories build accessory update procedures. Each one reads localized texts from
 * InstructionMessages, turns them into step lists with StepListBuilder, and wraps start, hold,
 * disconnect and summary lists in an UpdateProcedureImpl. The texts are read when the factory is
 * called, so they follow the locale active at that moment. Newman and Costanza have no hold phase
 * and reuse their start list as the summary.
 */
package com.velnenor.cs.ma.fc.core.adapter.instruction;

import static com.velnenor.cs.ma.fc.core.adapter.instruction.InstructionMessages.*;

import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;

import java.util.Collections;
import java.util.List;

/**
 * Builds update procedures for accessories.
 *
 */
class AccessoryProcedureBuilder {

    private AccessoryProcedureBuilder() {
        // do not allow instances
    }

    /**
     * Create a Newman procedure.
     *
     * The procedure summary will be the start steps.
     */
    static UpdateProcedure createNewmanProcedure() {
        List<Step> startSteps = StepListBuilder.build(MakeSureProductIsOff, ConnectCableToPc,
                PressOnOffWhileConnectingThenRelease,
                IfNormalStartupRetry);
        // No hold phase: an empty list is passed rather than null.
        List<Step> holdSteps = Collections.emptyList();
        List<Step> disconnectSteps = StepListBuilder.build(DisconnectProduct);
        // The start list doubles as the summary, so both refer to one list instance.
        return new UpdateProcedureImpl(startSteps, holdSteps, disconnectSteps, startSteps);
    }

    /**
     * Create a Lance procedure.
     */
    static UpdateProcedure createLanceProcedure() {
        List<Step> startSteps = StepListBuilder.build(MakeSureProductIsOff, ConnectMicroUsbCableToPc,
                PressBackAndConnectProduct);
        List<Step> holdSteps = StepListBuilder.build(ReleaseBackKey);
        List<Step> disconnectSteps = StepListBuilder.build(DisconnectProduct);
        // The summary is the start steps plus the hold step, so the full sequence shows in one
        // list.
        List<Step> summarySteps = StepListBuilder.build(MakeSureProductIsOff, ConnectMicroUsbCableToPc,
                PressBackAndConnectProduct, ReleaseBackKey);
        return new UpdateProcedureImpl(startSteps, holdSteps, disconnectSteps, summarySteps);
    }

    /**
     * Collins type products use the Lance procedure.
     */
    static UpdateProcedure createCollinsTypeProcedure() {
        // Each call builds a new, separate Lance procedure.
        return createLanceProcedure();
    }

    /**
     * Same shape as Newman: empty hold list and the start list reused as the summary, but with a
     * micro USB cable and immediate power-on.
     */
    static UpdateProcedure createCostanzaProcedure() {
        List<Step> startSteps = StepListBuilder.build(MakeSureProductIsOff, ConnectMicroUsbCableToPc,
                ConnectCableToProductAndThenImmediatelyPowerOn);
        List<Step> holdSteps = Collections.emptyList();
        List<Step> disconnectSteps = StepListBuilder.build(DisconnectProduct);
        return new UpdateProcedureImpl(startSteps, holdSteps, disconnectSteps, startSteps);
    }
}
