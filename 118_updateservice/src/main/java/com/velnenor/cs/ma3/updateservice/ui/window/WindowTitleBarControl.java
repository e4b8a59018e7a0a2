/*
 * Callbacks from the window contents to the frame: close permission and title text.
 */
package com.velnenor.cs.ma3.updateservice.ui.window;

interface WindowTitleBarControl {
    
    public abstract void setCloseAllowed(boolean pState);
    
    public abstract void updateTitle(String pVersion);
}
