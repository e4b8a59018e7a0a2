/*
 * Builds the initial workbench page for the perspective from a layout choice held in the plugin
 * preference store. createInitialLayout reads that setting and delegates to createCompactLayout or
 * createSideBySideLayout. It then marks views moveable or fixed and makes only the progress view
 * closeable. Because a perspective's initial layout is built from the setting when the perspective
 * is created, saveLayoutSetting alone does not rearrange an already open page.
 */
package com.velnenor.cs.ma3.client.emma.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * The EMMA main perspective.
 */
public class Perspective implements IPerspectiveFactory {

    public static final String PERSPECTIVE_ID = "com.velnenor.cs.ma3.client.emma.ui.perspective";
    /**
     * Values stored under VIEW_LAYOUT; SIDE_BY_SIDE is never compared against, since any
     * unrecognised value gets the side-by-side layout.
     */
    public static final String SIDE_BY_SIDE = "SideBySide";
    public static final String COMPACT = "Compact";
    public static final String MOVEABLE = "Moveable";

    /**
     * @return the currently selected layout setting.
     */
    public static String getLayoutSetting() {
        return Activator.getInstance().getPreferenceStore().getString(EmmaPreferenceKeys.VIEW_LAYOUT);
    }

    /**
     * Saves a new layout setting.
     *
     * @param layout the new layout setting.
     */
    public static void saveLayoutSetting(String layout) {
        Activator.getInstance().getPreferenceStore().setValue(EmmaPreferenceKeys.VIEW_LAYOUT, layout);
    }

    /**
     * Creates a compact layout in the specified layout area.
     *
     * @param layout the layout to create the layout in.
     * @param editorArea the editor area the views are placed relative to.
     * @param overrideInitialLayout whether the views show a title.
     */
    void createCompactLayout(IPageLayout layout, String editorArea, boolean overrideInitialLayout) {
        // A LEFT or TOP ratio is the new view's share of the reference part, so the overview takes
        // 30% of the editor area's width.
        layout.addStandaloneView("com.velnenor.cs.ma3.client.emma.ui.connectoroverviewview", overrideInitialLayout, IPageLayout.LEFT, 0.3f, editorArea);
        // With BOTTOM, the ratio is the top part's share, so the overview keeps 25% of its height
        // and the details view below it gets 75%.
        layout.addStandaloneView("com.velnenor.cs.ma3.client.emma.ui.connectordetailsview", overrideInitialLayout, IPageLayout.BOTTOM, 0.25f,
            "com.velnenor.cs.ma3.client.emma.ui.connectoroverviewview");
        // Placed against what remains of the editor area after the overview split, so it takes 70%
        // of that remaining width.
        layout.addStandaloneView("com.velnenor.cs.ma3.client.emma.ui.serviceDetailsview", overrideInitialLayout, IPageLayout.LEFT, 0.7f, editorArea);
        // A placeholder reserves a slot without opening the progress view; it only appears there
        // once opened, and it shows a title.
        layout.addStandaloneViewPlaceholder("org.eclipse.ui.views.ProgressView", IPageLayout.RIGHT, 0.7f, editorArea, true);
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
     */
    @Override
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        // Views are still positioned relative to the hidden editor area, so its id must be fetched
        // before any view is added.
        layout.setEditorAreaVisible(false);
        String layoutSetting = getLayoutSetting();

        // The compact and moveable choices share one builder; they differ only in view titles and
        // in which views may be dragged.
        if (COMPACT.equals(layoutSetting)) {
            createCompactLayout(layout, editorArea, false);
            layout.getViewLayout("org.eclipse.ui.views.ProgressView").setMoveable(false);
        } else if (MOVEABLE.equals(layoutSetting)) {
            createCompactLayout(layout, editorArea, true);
            // Every view is made moveable here, whereas the other branches only fix the progress
            // view.
            IViewLayout okProgressViewLayout = layout.getViewLayout("com.velnenor.cs.ma3.client.emma.ui.connectoroverviewview");
            okProgressViewLayout.setMoveable(true);
            IViewLayout okConnectorDetailsLayout = layout.getViewLayout("com.velnenor.cs.ma3.client.emma.ui.connectordetailsview");
            okConnectorDetailsLayout.setMoveable(true);
            IViewLayout serviceDetailsLayout = layout.getViewLayout("com.velnenor.cs.ma3.client.emma.ui.serviceDetailsview");
            serviceDetailsLayout.setMoveable(true);
            IViewLayout progressViewLayout = layout.getViewLayout("org.eclipse.ui.views.ProgressView");
            progressViewLayout.setMoveable(true);
        } else {
            // Reached for SIDE_BY_SIDE and for any other stored value.
            createSideBySideLayout(layout, editorArea);
            layout.getViewLayout("org.eclipse.ui.views.ProgressView").setMoveable(false);
        }

        // Applied after every branch, so in all three layouts only the progress view can be
        // closed.
        layout.getViewLayout("com.velnenor.cs.ma3.client.emma.ui.connectordetailsview").setCloseable(false);
        layout.getViewLayout("com.velnenor.cs.ma3.client.emma.ui.connectoroverviewview").setCloseable(false);
        layout.getViewLayout("com.velnenor.cs.ma3.client.emma.ui.serviceDetailsview").setCloseable(false);
        layout.getViewLayout("org.eclipse.ui.views.ProgressView").setCloseable(true);
    }

    /**
     * Creates the side-by-side layout (default).
     *
     * @param layout the layout to create the layout in.
     * @param editorArea the editor area the views are placed relative to.
     */
    void createSideBySideLayout(IPageLayout layout, String editorArea) {

        // Each LEFT split cuts from what is left of the editor area: 25% of the full width, then
        // 30% of the remaining 75% (22.5%), then 45% of the remaining 52.5% (about 23.6%).
        layout.addStandaloneView("com.velnenor.cs.ma3.client.emma.ui.connectoroverviewview", false, IPageLayout.LEFT, 0.25f, editorArea);
        layout.addStandaloneView("com.velnenor.cs.ma3.client.emma.ui.connectordetailsview", false, IPageLayout.LEFT, 0.3f, editorArea);
        layout.addStandaloneView("com.velnenor.cs.ma3.client.emma.ui.serviceDetailsview", false, IPageLayout.LEFT, 0.45f, editorArea);
        // Same progress view placeholder as the compact layout, reserving the right 30% of the
        // remaining editor area.
        layout.addStandaloneViewPlaceholder("org.eclipse.ui.views.ProgressView", IPageLayout.RIGHT, 0.7f, editorArea, true);
        
    }
}
