package com.velnenor.cs.device.io.fxtool;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Added to keep track of virtual partitions, e.g. to send files that only applies to a virtual partitions.
 */
public interface VirtualPartitions {
    /**
     * A list of virtual partitions
     *
     * @return the list of virtual partitions
     */
    default Collection<String> getVirtualPartitions() {
        // A new empty list is returned on each call, so by default there are no virtual partitions
        // and callers get a mutable list of their own.
        return new ArrayList<>();
    }
}
