/*
 * Serializes values declared as Iterable<X> as JSON arrays and reads those arrays back into an
 * ArrayList. Each element goes through the adapter Gson supplies for X, so nesting works by
 * recursion. A JSON null and a null Iterable map to each other.
 */
package com.velnenor.cs.ma.localstorage.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Type adapter factory which handles nested iterables of arbitrary depth.
 *
 * Unnested iterable only supports generics as nested type, ie.
 * <code>Iterable</code> is not supported.
 */
public final class IterableTypeAdapter implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> token) {
        Type type = token.getType();
        // Returning null lets Gson try its other factories; only the exact raw type Iterable
        // matches, not List or other subtypes.
        if (token.getRawType() != Iterable.class) {
            return null;
        }
        else if (!(type instanceof ParameterizedType)) {
            // A raw Iterable carries no type argument from which to choose an element adapter.
            throw new UnsupportedOperationException(
                    type + " is not handled for Iterables (yet)");
        }
        final Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
        // For Iterable<Iterable<String>> this call re-enters create with Iterable<String>, which
        // builds an Adapter over the String adapter.
        final TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
        @SuppressWarnings("rawtypes")
        TypeAdapter<T> adapter = (TypeAdapter) new Adapter<>(elementTypeAdapter);
        return adapter;
    }

    private static final class Adapter<E> extends TypeAdapter<Iterable<E>> {
        private final TypeAdapter<E> elementTypeAdapter;

        public Adapter(TypeAdapter<E> elementTypeAdapter) {
            this.elementTypeAdapter = elementTypeAdapter;
        }

        public Collection<E> read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            // Elements keep their JSON order, and an empty array gives an empty list rather than
            // null.
            final Collection<E> collection = new ArrayList<E>();
            reader.beginArray();
            while (reader.hasNext()) {
                collection.add(elementTypeAdapter.read(reader));
            }
            reader.endArray();
            return collection;
        }

        public void write(JsonWriter writer, Iterable<E> iterable) throws IOException {
            if (iterable == null) {
                writer.nullValue();
                return;
            }
            writer.beginArray();
            for (E element : iterable) {
                elementTypeAdapter.write(writer, element);
            }
            writer.endArray();
        }
    }
}
