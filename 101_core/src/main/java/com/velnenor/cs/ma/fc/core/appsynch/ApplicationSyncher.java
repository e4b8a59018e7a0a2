/*
 * Exposes the URL used for application syncing and the updater that applies updates.
 */
package com.velnenor.cs.ma.fc.core.appsynch;

import com.velnenor.cs.ma3.core.update.ApplicationUpdater;

import java.net.URL;

public interface ApplicationSyncher {

    URL getAppsynchUrl();

    ApplicationUpdater getApplicationUpdater();
}
