package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.osgi.framework.Version;

/**
 * Reads the "bundleVersion" string of a repo.json bundle entry as an OSGi Version, for example
 * "1.2.0", and writes it back as that string.
 */
public class VersionAdapter extends TypeAdapter<Version> {

    @Override
    public void write(JsonWriter out, Version version) throws IOException {
        if (version == null) {
            out.nullValue();
        } else {
            out.value(version.toString());
        }
    }

    @Override
    public Version read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Throws IllegalArgumentException for text that is not a valid version.
        return new Version(in.nextString());
    }
}
