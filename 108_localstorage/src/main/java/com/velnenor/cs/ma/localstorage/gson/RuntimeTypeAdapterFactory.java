package com.velnenor.cs.ma.localstorage.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Type adapter factory for a base type (usually an interface) whose values are of registered
 * subtypes. Each value is written as the JSON object of its runtime class with an extra "type"
 * member holding the label of the class, its simple name; reading uses that label to build the
 * same class again.
 *
 * @param <T> the base type
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    /** The name of the member that holds the label of the subtype. */
    private static final String TYPE_FIELD_NAME = "type";

    private final Class<?> aBaseType;

    private final Map<String, Class<?>> aLabelToSubtype = new LinkedHashMap<String, Class<?>>();

    private final Map<Class<?>, String> aSubtypeToLabel = new LinkedHashMap<Class<?>, String>();

    private RuntimeTypeAdapterFactory(final Class<?> pBaseType) {
        if (pBaseType == null) {
            throw new NullPointerException("The base type must not be null");
        }
        aBaseType = pBaseType;
    }

    /**
     * Creates a factory for the given base type; its subtypes are added with
     * {@link #registerSubtype(Class)}.
     *
     * @param pBaseType the base type
     * @return a new factory without subtypes
     */
    public static <T> RuntimeTypeAdapterFactory<T> of(final Class<T> pBaseType) {
        return new RuntimeTypeAdapterFactory<T>(pBaseType);
    }

    /**
     * Registers a subtype, labelled by its simple class name.
     *
     * @param pSubtype the subtype
     * @return this factory
     * @throws IllegalArgumentException if the subtype or its label is already registered
     */
    public RuntimeTypeAdapterFactory<T> registerSubtype(final Class<? extends T> pSubtype) {
        if (pSubtype == null) {
            throw new NullPointerException("The subtype must not be null");
        }
        String vLabel = pSubtype.getSimpleName();
        if (aSubtypeToLabel.containsKey(pSubtype) || aLabelToSubtype.containsKey(vLabel)) {
            throw new IllegalArgumentException("Subtype or label already registered: " + pSubtype.getName());
        }
        aLabelToSubtype.put(vLabel, pSubtype);
        aSubtypeToLabel.put(pSubtype, vLabel);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson pGson, final TypeToken<R> pType) {
        // Only values declared as the base type itself are handled; Gson asks the next factory
        // for any other type.
        if (pType.getRawType() != aBaseType) {
            return null;
        }

        final TypeAdapter<JsonElement> vJsonElementAdapter = pGson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> vLabelToDelegate = new LinkedHashMap<String, TypeAdapter<?>>();
        final Map<Class<?>, TypeAdapter<?>> vSubtypeToDelegate = new LinkedHashMap<Class<?>, TypeAdapter<?>>();
        for (Map.Entry<String, Class<?>> vEntry : aLabelToSubtype.entrySet()) {
            TypeAdapter<?> vDelegate = pGson.getDelegateAdapter(this, TypeToken.get(vEntry.getValue()));
            vLabelToDelegate.put(vEntry.getKey(), vDelegate);
            vSubtypeToDelegate.put(vEntry.getValue(), vDelegate);
        }

        return new TypeAdapter<R>() {
            @Override
            public R read(final JsonReader pIn) throws IOException {
                // A JSON null never gets here: nullSafe() below reads it as null.
                JsonElement vJsonElement = vJsonElementAdapter.read(pIn);
                if (!vJsonElement.isJsonObject()) {
                    throw new JsonParseException("Cannot deserialize " + aBaseType + " from " + vJsonElement);
                }
                JsonObject vJsonObject = vJsonElement.getAsJsonObject();
                JsonElement vLabelElement = vJsonObject.remove(TYPE_FIELD_NAME);
                if (vLabelElement == null) {
                    throw new JsonParseException("Cannot deserialize " + aBaseType
                            + " because it does not define a field named " + TYPE_FIELD_NAME);
                }
                String vLabel = vLabelElement.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> vDelegate = (TypeAdapter<R>) vLabelToDelegate.get(vLabel);
                if (vDelegate == null) {
                    throw new JsonParseException("Cannot deserialize " + aBaseType + " subtype named " + vLabel
                            + "; did you forget to register a subtype?");
                }
                return vDelegate.fromJsonTree(vJsonObject);
            }

            @Override
            public void write(final JsonWriter pOut, final R pValue) throws IOException {
                Class<?> vSubtype = pValue.getClass();
                String vLabel = aSubtypeToLabel.get(vSubtype);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> vDelegate = (TypeAdapter<R>) vSubtypeToDelegate.get(vSubtype);
                if (vDelegate == null) {
                    throw new JsonParseException("Cannot serialize " + vSubtype.getName()
                            + "; did you forget to register a subtype?");
                }
                JsonObject vJsonObject = vDelegate.toJsonTree(pValue).getAsJsonObject();
                if (vJsonObject.has(TYPE_FIELD_NAME)) {
                    throw new JsonParseException("Cannot serialize " + vSubtype.getName()
                            + " because it already defines a field named " + TYPE_FIELD_NAME);
                }
                // The label is written first so a reader sees the type before the members.
                JsonObject vClone = new JsonObject();
                vClone.add(TYPE_FIELD_NAME, new JsonPrimitive(vLabel));
                for (Map.Entry<String, JsonElement> vEntry : vJsonObject.entrySet()) {
                    vClone.add(vEntry.getKey(), vEntry.getValue());
                }
                vJsonElementAdapter.write(pOut, vClone);
            }
        }.nullSafe();
    }
}
