/*
 * Callback for the welcome page: navigation actions, plus reporting license acceptance and the
 * chosen locale.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.welcome;

import com.velnenor.cs.ma3.updateservice.model.ActionCallback;

import java.util.Locale;

interface WelcomeCallback extends ActionCallback<ActionCallback.Navigate>
{
    void setLicenseAccepted(boolean selected);

    void setLocale(Locale currentLocale);
}
