package com.velnenor.cs.ma3.client.emma.ui.view;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.IPartListener;
import org.eclipse.swt.widgets.Composite;

/**
 * A EMMA 'view part' that responds to focus changes by coloring a border around the part.
 */
@SuppressWarnings("restriction")
public abstract class FocusBorderViewPart {

    private FocusBorder aFocusBorder;

    private PartListener aPartActivatedListener;

    private MPart aPart;

    /**
     * Draws the view part.
     *
     * @param pParent
     *            parent component.
     * @param pPart
     *            part.
     */
    public void createPartControl(final Composite pParent, final MPart pPart) {
        // Must be set before the listener exists, since partActivated compares against it.
        aPart = pPart;
        aFocusBorder = FocusBorder.createComposite(pParent);
        updateBorderSetting();
        aPartActivatedListener = new PartListener();
        // Assumes the part has a context that provides an EPartService; otherwise this throws.
        EPartService ePartService = pPart.getContext().get(EPartService.class);
        ePartService.addPartListener(aPartActivatedListener);
    }

    /**
     * @return the frame/border around the content area.
     */
    public Composite getContentComposite() {
        // Returns null if called before createPartControl.
        return aFocusBorder;
    }

    /**
     * Frees resources.
     */
    public void dispose() {
        // Requires createPartControl to have run first, otherwise aPart is null; the same service
        // is used to remove the listener that was added.
        EPartService ePartService = aPart.getContext().get(EPartService.class);
        ePartService.removePartListener(aPartActivatedListener);
    }

    protected void updateBorderSetting() {
        boolean vShowBorder = true;
        aFocusBorder.setBorderVisible(vShowBorder);
    }

    class PartListener implements IPartListener {

        @Override
        public void partActivated(final MPart pPart) {
            // Every activation is checked, so activating another part clears this part's focus
            // colour.
            aFocusBorder.setFocus(pPart == aPart);
        }

        @Override
        public void partDeactivated(final MPart pPart) {
            // Do nothing. To be sure no focus border is drawn, you have to add focus to another part as well.
        }

        @Override
        public void partBroughtToTop(final MPart pPart) {
            // Do nothing.
        }

        @Override
        public void partHidden(final MPart pPart) {
            // Do nothing.
        }

        @Override
        public void partVisible(final MPart pPart) {
            // Do nothing.
        }

    }

}
