package com.velnenor.cs.ma3.client.emma.ui.util;

/**
 * Copy Text provider is responsible to provide a widget with
 * the correct copy text data. It is used together with {@link CopyToClipBoard} to
 * configure the copy text menu items.
 * 
 *
 */
public interface CopyTextProvider
{

    /**
     * Is the control enabled or not, if this returns <b>false</b> the
     * copy menu should be insensitive for the user.
     * 
     * @return true if enabled otherwise false.
     */
    boolean isEnabled();

    /**
     * Return text to be placed on the clipboard.
     * 
     * @return The text to be copied to the clip board or null if nothing should be copied.
     */
    String getText();

}
