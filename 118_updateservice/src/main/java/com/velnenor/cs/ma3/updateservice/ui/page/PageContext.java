package com.velnenor.cs.ma3.updateservice.ui.page;

import com.velnenor.cs.ma3.updateservice.internal.ApplicationName;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;

/**
 * Page context that contains information about the page being displayed.
 * <p>
 * It also manages important actions like navigation between the pages.
 * This makes it easy to forward or backward a page without the page having knowledge
 * about what page and what application is next.
 */
public interface PageContext {

    /**
     * The application for which we are paging at the moment.
     * @return An {@link com.velnenor.cs.ma3.updateservice.internal.ApplicationName} instance.
     */
    ApplicationName getApplicationName();

    /**
     * Update what should be shown in the header part of the UpdateService window (root pane).
     *
     * @param aTitle The title text to show.
     * @param aSubTitle The sub-title text to show.
     * @param aCurrentStep The current UI flow step.
     */
    void setHeaderInfo(String aTitle, String aSubTitle, FlowStep aCurrentStep);

    /**
     * Update the footer buttons shown to the user in the button section of the UpdateService window.
     *
     * @param aButtons Button(s) that should be displayed in the footer.
     */
    void setFooterButtons(USButton... aButtons);

    /**
     * Used to validate and repaint the whole container.
     * <p>Typically used if a panel has changed it's state.</p>
     */
    void validateAndRepaint();

}
