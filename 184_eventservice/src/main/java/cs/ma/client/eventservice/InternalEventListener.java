/*
 * Holds one subscription, a listener plus the event class it asked for, and decides delivery for
 * it. An event passes when it is an instance of that class, and a passing event is placed on the
 * listener's queue instead of being handled here.
 */
package cs.ma.client.eventservice;

import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;

class InternalEventListener {

    final private EventListener aListener;
    final private Class<? extends Event> aFilter;

    public InternalEventListener(EventListener listener, Class<? extends Event> filter) {
        aListener = listener;
        aFilter = filter;
    }
    
    /**
     * Compares by reference, not equals, so removal finds only entries holding this exact listener
     * object.
     */
    public boolean isMatch(EventListener listener) {
        if (aListener == listener) {
            return true;
        }
        
        return false;
    }

    public boolean filter(Event event) {
        // isInstance also accepts subtypes, so a filter on a supertype lets every subtype event
        // through.
        return aFilter.isInstance(event);
    }

    public void dispatch(Event event) {
        aListener.addEventToQueue(event);
    }

    /**
     * hashCode and equals both use the filter and the listener, which makes each listener and
     * filter pair a single entry in the service's HashSet.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aFilter == null) ? 0 : aFilter.hashCode());
        result = prime * result + ((aListener == null) ? 0 : aListener.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        InternalEventListener other = (InternalEventListener) obj;
        if (aFilter == null) {
            if (other.aFilter != null)
                return false;
        } else if (!aFilter.equals(other.aFilter))
            return false;
        if (aListener == null) {
            if (other.aListener != null)
                return false;
        } else if (!aListener.equals(other.aListener))
            return false;
        return true;
    }

}
