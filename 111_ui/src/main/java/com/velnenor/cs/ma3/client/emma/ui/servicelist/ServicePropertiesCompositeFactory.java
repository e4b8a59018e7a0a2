package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.core.service.ServicePropertiesProvider;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.CopyToClipBoard;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Factory class to create the Service Propeties main section.
 */
public class ServicePropertiesCompositeFactory
{

    private ServicePropertiesCompositeFactory()
    {
        // Shall never be instantiated.
    }

    /**
     * Create the service properties component and place it in a section.
     *
     * @param pFormToolkit The toolkit to use when creating the SWT composites.
     * @param pFormBody the parent composite for the created composites.
     * @param pControllerLogic reference to GUI ServiceListLogic handling the flows for the wizard
     * @param pShouldUseCacheTimeLimit whether the cache time limit shall be used
     * @param pShowExtraInfo if true all information else only vital information
     * @param preferredHeight the preferred height of the scrolled area
     * @return created composite
     */
    public static Section createPropertiesSection(final FormToolkit pFormToolkit, final Composite pFormBody,
        final ServiceListLogic pControllerLogic, final boolean pShouldUseCacheTimeLimit, final boolean pShowExtraInfo,
        final int preferredHeight)
    {
        // 450 is passed as the section style bits.
        final Section vPropSection = pFormToolkit.createSection(pFormBody, 450);

        vPropSection.setText(EmmaUIMessages.ServiceListUIHelper_ServiceProperties);
        // Each call creates a new Color resource.
        vPropSection.setToggleColor(new Color(Display.getCurrent(),
            com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil.getDarkBackground()));
        vPropSection.setActiveToggleColor(new Color(Display.getCurrent(),
            com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil.getDarkBackground()));

        final ServicePropertiesProvider vPropertiesProvider =
            CoreAccess.getService(ServicePropertiesProvider.class);
        final ScrolledComposite vScrolledComposite = new FixedHeightScrolledComposite(vPropSection,
            SWT.V_SCROLL | SWT.BORDER, preferredHeight);

        final ServicePropertiesComposite vPropertiesComposite =
            new ServicePropertiesComposite(vScrolledComposite, vPropertiesProvider,
                pControllerLogic, pShouldUseCacheTimeLimit, pShowExtraInfo);

        vPropertiesComposite.addRollbackLinkAdapter(new HyperlinkAdapter()
        {
            @Override
            public void linkActivated(final HyperlinkEvent pE)
            {
                pControllerLogic.markService(EmmaUIMessages.ServiceListTableMetaData_ServiceType,
                    ServiceType.MULTIPLE_LOCK_RESET.getName());
            }
        });
        vScrolledComposite.setContent(vPropertiesComposite);
        vPropSection.setClient(vScrolledComposite);

        // The white background is set only outside dark mode; INHERIT_FORCE then passes the parent
        // background on to child controls.
        if (!com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil.isDarkMode())
        {
            vScrolledComposite.setBackground(pFormBody.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            vPropertiesComposite.setBackground(pFormBody.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        }
        vPropertiesComposite.setBackgroundMode(SWT.INHERIT_FORCE);

        // Redraw the section when it is expanded or collapsed
        vPropSection.addExpansionListener(new ExpansionAdapter()
        {
            @Override
            public void expansionStateChanged(final ExpansionEvent e)
            {
                // The section is updated after an expand or collapse so it is redrawn.
                vPropSection.update();
            }
        });

        pControllerLogic.setPropertiesComposite(vPropertiesComposite);
        final CopyToClipBoard vCopyToClipBoard = new CopyToClipBoard(vScrolledComposite.getDisplay());
        vCopyToClipBoard.createCopyMenu(vScrolledComposite,
            vPropertiesComposite.createCopyTextProvider(), true);

        // The copy helper is disposed together with the scrolled composite it is attached to.
        vScrolledComposite.addDisposeListener(
            event ->
            {
                vCopyToClipBoard.dispose();
            });
        return vPropSection;
    }
}
