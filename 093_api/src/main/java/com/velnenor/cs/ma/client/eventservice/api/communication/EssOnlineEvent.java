/*
 * Online counterpart of the offline event, carrying the Online label and no cause.
 */
package com.velnenor.cs.ma.client.eventservice.api.communication;

public class EssOnlineEvent extends AbstractConnectionEvents {

    public EssOnlineEvent() {
        super(Label.Online, null);
    }
}
