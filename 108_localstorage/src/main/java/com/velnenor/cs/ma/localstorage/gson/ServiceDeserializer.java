/*
 * Deserializes a JSON object as the first type argument of the requested type, but only when it
 * has an "aServiceType" member; objects lacking it yield null.
 */
package com.velnenor.cs.ma.localstorage.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ServiceDeserializer<V> implements JsonDeserializer<V> {


    @Override
    public V deserialize(final JsonElement aJsonElement, //NOSONAR
        final Type aType, final JsonDeserializationContext aJsonDeserializationContext) {
        JsonObject jsonObject = aJsonElement.getAsJsonObject();
        JsonElement element = jsonObject.get("aServiceType");
        // Entries without a service type are skipped
        if (element == null) {
            return null;
        }

        // The requested type must be parameterized, e.g. Foo<Bar>; the same element is then handed
        // back to the context to be read as Bar.
        Type parameterizedType = ((ParameterizedType) aType).getActualTypeArguments()[0];
        return aJsonDeserializationContext.deserialize(aJsonElement, parameterizedType);

    }
}
