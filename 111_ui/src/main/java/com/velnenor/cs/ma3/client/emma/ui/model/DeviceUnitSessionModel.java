package com.velnenor.cs.ma3.client.emma.ui.model;

import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.Optional;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.swt.custom.StyleRange;

/**
 * This class contains information about the device and the progress of an Installation Service
 */
public class DeviceUnitSessionModel extends PlatformObject
{
    /**
     * Device, progress and session ID are fixed at construction. All other fields are mutable and
     * carry no synchronization.
     */
    private final DeviceUnitModel aDevice;

    private final ProgressModel aProgress;

    private final String aSessionId;

    /**
     * The Optional stays empty until a style is set, so getters never return null. The paired
     * color defaults to 0 until then.
     */
    private Optional<StyleRange> aIntermediateInfoStyle = Optional.empty();
    private int aIntermediateStyleColor;

    private Optional<StyleRange> aActivationInfoStyle = Optional.empty();
    private int aActivationStyleColor;

    private boolean aActivationNeeded;
    private boolean aIsIntermediate;

    /** Possible states for a running installation service. */
    public enum ServiceState
    {
        /** Connected unit is being identified */
        IDENTIFYING,

        /** User selects what service to run */
        SELECT_SERVICE,

        /** Used for downloading service image */
        DOWNLOAD_SERVICE,

        /** Used at first when a service is in execution */
        RUNNING,

        /** Used when a service waits for user input */
        ATTENTION_NEEDED,

        /** Used when a service is completed successfully. */
        COMPLETED_SUCCESSFULLY,

        /** Used when a service has been aborted. No point continuing. */
        ABORTED,

        /** Used when a service has failed. A retry could give a different result. */
        FAILED
    }

    private EssService aCurrentService;

    private StringBuilder aLog = new StringBuilder();

    /**
     * Every new session starts in IDENTIFYING; only setState and setFailed change it.
     */
    private ServiceState aState = ServiceState.IDENTIFYING;

    private String aTitle;

    private String aMainInfoText;
    private String aSecondInfoText;

    public DeviceUnitSessionModel(DeviceUnitModel pDevice, String pSessionId)
    {
        aDevice = pDevice;
        aSessionId = pSessionId;
        // Each session owns its own ProgressModel; it is final and never replaced, so callers may
        // keep the reference for the session's lifetime.
        aProgress = new ProgressModel();
    }

    /**
     * Used to check if the service is currently running fully interactive
     *
     * @param pState The service state to check
     * @return true if the service runs fully interactive. For now that means that also the download state
     *         should be checked as particular.
     */
    public static boolean isExecutionState(ServiceState pState)
    {
        // DOWNLOAD_SERVICE counts as execution together with RUNNING and ATTENTION_NEEDED.
        // IDENTIFYING, SELECT_SERVICE and the three finished states return false. A null state
        // throws NullPointerException from the switch.
        switch (pState)
        {
            case DOWNLOAD_SERVICE:
            case RUNNING:
            case ATTENTION_NEEDED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Append the given string to the service log
     *
     * @param pText text to append
     */
    public void appendLineToLog(String pText)
    {
        // Every entry ends in '\n', so a line of 5 characters grows the log length by 6; offsets
        // used with getLogFrom must count that newline.
        aLog.append(pText);
        aLog.append('\n');
    }

    /**
     * Clears the log - removes the old log.
     */
    public void clearLog() {
        // A new builder replaces the old one instead of emptying it. Offsets obtained earlier from
        // getLogLength become stale and can exceed the new length.
        aLog = new StringBuilder();
    }

    /**
     * @return the connected device of this model
     */
    public DeviceUnitModel getConnectedDevice()
    {
        return aDevice;
    }

    /**
     * @return the currently running service
     */
    public EssService getCurrentService()
    {
        return aCurrentService;
    }

    /**
     * @return the main info text
     */
    public String getMainInfoText()
    {
        return aMainInfoText;
    }

    /**
     * @return the secondary info text
     */
    public String getSecondInfoText()
    {
        return aSecondInfoText;
    }

    /**
     * @return the intermediate info style
     */
    public Optional<StyleRange> getIntermediateInfoStyle()
    {
        return aIntermediateInfoStyle;
    }

    /**
     * @return the color associated with the intermediate info style
     */
    public int getIntermediateInfoStyleColor() {
        return aIntermediateStyleColor;
    }

    /**
     * @return the activation info style or {@link Optional#empty()} if no activation message is available.
     */
    public Optional<StyleRange> getActivationInfoStyle()
    {
        return aActivationInfoStyle;
    }

    /**
     * @return the color associated with the activation info style
     */
    public int getActivationInfoStyleColor() {
        return aActivationStyleColor;
    }

    /**
     * @return the service log.
     */
    public String getLog()
    {
        // A new String copy is returned each time, so later appends do not change a log text
        // already handed out.
        return aLog.toString();
    }

    /**
     * This is used for partial logging
     * @param pStart the position of the log to start from
     * @return a substring from the log with the pStart position as start.
     */
    public String getLogFrom(int pStart) { return aLog.substring(pStart);}

    /**
     * @return the length of the current log
     */
    public int getLogLength() { return aLog.length(); }

    /**
     * @return progress model for this entry
     */
    public ProgressModel getProgress()
    {
        return aProgress;
    }

    /**
     * @return the state the installation service is in
     */
    public ServiceState getState()
    {
        return aState;
    }

    /**
     * @return display title for this entry
     */
    public String getTitle()
    {
        return aTitle;
    }

    /**
     * @return true if this session is has reached a finished state
     */
    public boolean isFinished()
    {
        // These three states are exactly the finished ones. isExecutionState never returns true
        // for them, so no state is both executing and finished.
        return aState == ServiceState.COMPLETED_SUCCESSFULLY || aState == ServiceState.FAILED || aState == ServiceState.ABORTED;
    }

    /**
     * Set which service is running on the device.
     *
     * @param pService service that is running
     */
    public void setCurrentService(EssService pService)
    {
        aCurrentService = pService;
    }

    /**
     * Set this installation session as failed.
     */
    public void setFailed()
    {
        // ABORTED is sticky against this call: a later failure report never overwrites it, so an
        // aborted session keeps showing "no point continuing" instead of the retryable FAILED
        // state. setState has no such guard and can overwrite any state.
        if (aState != ServiceState.ABORTED) {
            aState = ServiceState.FAILED;
        }
    }

    /**
     * Set the main info text
     *
     * @param pText info text
     */
    public void setMainInfoText(String pText)
    {
        aMainInfoText = pText;
    }

    /**
     * Set the secondary info text
     *
     * @param pText info text
     */
    public void setSecondInfoText(String pText)
    {
        aSecondInfoText = pText;
    }

    /**
     * Set the intermediate info style, the shown info text is the same as the text associated with the style range
     * @param pStyleRange the style range indicating the style and the info text for rendering
     * @param pStyleColor the color associated with the style
     */
    public void setIntermediateInfoStyle(StyleRange pStyleRange, int pStyleColor)
    {
        // A null range becomes Optional.empty(), which is how callers clear the intermediate
        // message. The color is stored either way and means nothing while the range is empty.
        aIntermediateInfoStyle = Optional.ofNullable(pStyleRange);
        aIntermediateStyleColor = pStyleColor;
    }

    /**
     * Set the activation info style, the shown info text is the same as the text associated with the style range
     * @param pStyleRange the color style range indicating the style and the info text for rendering
     * @param pStyleColor the color associated with the style
     */
    public void setActivationInfoStyle(StyleRange pStyleRange, int pStyleColor)
    {
        // As with the intermediate style, passing null clears the activation message; the color is
        // kept but unused while the style is empty.
        aActivationInfoStyle = Optional.ofNullable(pStyleRange);
        aActivationStyleColor = pStyleColor;
    }

    /**
     * Set the state for this entry.
     *
     * @param pState state to set
     */
    public void setState(ServiceState pState)
    {
        aState = pState;
    }

    /**
     * Set the title for this entry.
     *
     * @param pTitle title to set
     */
    public void setTitle(String pTitle)
    {
        aTitle = pTitle;
    }

    /**
     * @return the session ID for this session.
     */
    public String getSessionId()
    {
        return aSessionId;
    }

    public void setActivationNeeded(boolean pActivationNeeded)
    {
        aActivationNeeded = pActivationNeeded;
    }

    /**
     * @return true if the current service needs activation to complete.
     */
    public boolean isActivationNeeded()
    {
        return aActivationNeeded;
    }

    /**
     * Mark the service as an intermediate type of service. Basically we do not need to show
     * the service log after its completion.
     * @param pIntermediate true if intermediate.
     */
    public void setIntermediate(boolean pIntermediate) { aIsIntermediate = pIntermediate; }

    /**
     * @return true if the current service is marked as intermediate.
     */
    public boolean isIntermediate() { return aIsIntermediate; }

    @Override
    public String toString()
    {
        StringBuilder vStringRepresentation = new StringBuilder();
        vStringRepresentation.append("DeviceUnitSessionModel:\n");
        vStringRepresentation.append("\tCurrentService: ");
        // Collections that may be null are printed as the text "null". aTitle, aMainInfoText and
        // aSessionId are appended directly; StringBuilder also prints null as "null" for those.
        // The secondary text, styles and flags are not included.
        vStringRepresentation.append(aCurrentService != null ? aCurrentService : "null");
        vStringRepresentation.append("\n");
        vStringRepresentation.append("\tLog: ");
        // The whole log is included, so this string grows with the log.
        vStringRepresentation.append(aLog != null ? aLog : "null");
        vStringRepresentation.append("\n");
        vStringRepresentation.append("\tState: ");
        vStringRepresentation.append(aState != null ? aState : "null");
        vStringRepresentation.append("\n");
        vStringRepresentation.append("\tTitle: ");
        vStringRepresentation.append(aTitle);
        vStringRepresentation.append("\n");
        vStringRepresentation.append("\tInfoText: ");
        vStringRepresentation.append(aMainInfoText);
        vStringRepresentation.append("\n");
        vStringRepresentation.append("\tDevice: ");
        vStringRepresentation.append(aDevice != null ? aDevice : "null");
        vStringRepresentation.append("\n");
        vStringRepresentation.append("\tProgress: ");
        vStringRepresentation.append(aProgress != null ? aProgress : "null");
        vStringRepresentation.append("\n");
        vStringRepresentation.append("\tSessionId: ");
        vStringRepresentation.append(aSessionId);

        return vStringRepresentation.toString();
    }
}
