package com.velnenor.cs.ma.fc.localdb;

import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrackingIdentifier;
import com.velnenor.cs.ma.domain.EnumSerializer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serializes/deserializes a list of tracking identifiers in order to store them
 * in the local database in String-format
 *
 */
public class TrackingIdentifierSerializer {

    /**
     * Serializes a list of TrackingIdentifier objects into a map
     * @param trackingIdentifiers - The list of TrackingIdentifiers to serialize
     * @return A map of String values representing the data used to restore the 
     * list of TrackingIdentifiers.
     */
    static Map<String, String> toStringMap(List<TrackingIdentifier> trackingIdentifiers) {

        Map<String, String> map = new HashMap<String, String>();
        String name;
        String value;
        String context;
        int i = 0;

        // Keys carry a running index starting at 0, so two identifiers produce keys ending in _0
        // and _1 for name, value and context.
        for (TrackingIdentifier t : trackingIdentifiers) {
            name = t.getCategory();
            value = t.getValue();
            context = EnumSerializer.serialize(t.getContext());
            map.put("TrackingIdentifierName_" + i, name);
            map.put("TrackingIdentifierValue_" + i, value);
            map.put("TrackingIdentifierContext_" + i, context);
            i++;
        }
        return map;
    }

    /**
     * De-serializes a list of TrackingIdentifiers from a map of String values
     * @param map Map of String values representing the TrackingIdentifiers
     * @return A list of TrackingIdentifier objects
     */
    static List<TrackingIdentifier> toIdentifierList(Map<String, String> map) {
        List<TrackingIdentifier> trackingIdentifiers = new LinkedList<TrackingIdentifier>();
        int i = 0;
        // Reading stops at the first missing name key, so a gap in the indexes drops every entry
        // after it. An empty map gives an empty list.
        while (map.containsKey("TrackingIdentifierName_" + i)) {
            String Category = map.get("TrackingIdentifierName_" + i);
            String value = map.get("TrackingIdentifierValue_" + i);
            // A missing context key gives null here, which is passed to deSerialize as is.
            String contextStr = map.get("TrackingIdentifierContext_" + i);
            DeviceUpdateContext context = EnumSerializer.deSerialize(DeviceUpdateContext.class, contextStr);
            trackingIdentifiers.add(new TrackingIdentifier(Category, value, context));
            i++;
        }
        return trackingIdentifiers;
    }

    private TrackingIdentifierSerializer() {
    }

}
