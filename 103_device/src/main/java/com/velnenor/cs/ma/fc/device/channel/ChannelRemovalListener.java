package com.velnenor.cs.ma.fc.device.channel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lets you listen when a channel is removed.
 *
 */
public abstract class ChannelRemovalListener {

    private static List<ChannelRemovalListener> aRemovalListenerList
        = new ArrayList<ChannelRemovalListener>();

    /**
     * New class should add themselves to the internal list when the class is created.
     */
    protected ChannelRemovalListener() {
        // Every instance registers itself in one static list shared by all subclasses and is never
        // removed from it.
        aRemovalListenerList.add(this);
    }

    /**
     * Notifies all implementing classes that a channel has been removed.
     * @param pChannel The {@link GenericChannel} that has been removed.
     */
    public static void removeChannel(GenericChannel pChannel) {

        // Listeners are called in the order they were created; an exception from one stops the
        // rest.
        Iterator<ChannelRemovalListener> vIterator = aRemovalListenerList.iterator();
        while (vIterator.hasNext()) {
            vIterator.next().channelRemovedEvent(pChannel);
        }
    }

    /**
     * The event will come here when a channel is removed.
     * @param pChannel the removed channel.
     */
    protected abstract void channelRemovedEvent(GenericChannel pChannel);

}
