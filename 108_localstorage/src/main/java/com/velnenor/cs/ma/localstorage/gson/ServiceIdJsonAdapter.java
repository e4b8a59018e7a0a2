/*
 * Converts a ServiceId to and from a single JSON string instead of a JSON object. Serializing
 * writes the id's getAsString text as a primitive, and deserializing reads the element as a string
 * and passes it to ServiceIdFactory.parse. ServiceGsonConverter registers this adapter for
 * ServiceId.
 */
package com.velnenor.cs.ma.localstorage.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceIdFactory;

import java.lang.reflect.Type;

/**
 * ServiceId specific implementation of {@link JsonDeserializer} and {@link JsonSerializer}
 *
 */
public class ServiceIdJsonAdapter implements JsonDeserializer<ServiceId>, JsonSerializer<ServiceId> {

    @Override
    public ServiceId deserialize(JsonElement pJsonElement, Type pType, JsonDeserializationContext pCtxt)
            throws JsonParseException {
        // The element must be a primitive or a one-element array; for a JSON object, Gson's
        // getAsString throws UnsupportedOperationException.
        String vServiceIdAsString = pJsonElement.getAsString();
        return ServiceIdFactory.parse(vServiceIdAsString);
    }

    @Override
    public JsonElement serialize(ServiceId pServiceId, Type pType, JsonSerializationContext pCtxt) {
        // The stored form is exactly this text, so it must be something ServiceIdFactory.parse can
        // read back.
        String vIdAsString = pServiceId.getAsString();
        return new JsonPrimitive(vIdAsString);
    }
}
