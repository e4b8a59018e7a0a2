/*
 * Callback run when the close widget is clicked to close the application.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

public interface WindowCloser {

    void closeApplication();
}
