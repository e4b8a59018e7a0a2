/*
 * Converts ModelIdentifier values to and from a single JSON string whose prefix names the concrete
 * type: TAC8, ManufacturerCode or EOSModelName. serialize prepends the prefix to getAsString.
 * deserialize strips the prefix and passes the rest to that type's constructor, so a value written
 * by one reads back as the same type through the other.
 */
package com.velnenor.cs.ma.localstorage.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.domain.product.EOSModelName;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.TAC8;

import java.lang.reflect.Type;

/**
 * Json adapter for ModelIdentifier
 */
public class ModelIdentifierJsonAdapter implements JsonDeserializer<ModelIdentifier>, JsonSerializer<ModelIdentifier>
{

    private static final String MANUFACTURER_CODE_PREFIX = "ManufacturerCode:";

    private static final String TAC8_PREFIX = "TAC8:";

    private static final String MODEL_NAME_PREFIX = "ModelName:";

    @Override
    public ModelIdentifier deserialize(final JsonElement pJsonElement,
                                                  final Type pType,
                                                  final JsonDeserializationContext pCtxt)
        throws JsonParseException
    {
        ModelIdentifier vModelIdentifier = null;

        // getAsString needs a primitive element. The three prefixes share no common start, so the
        // order of the checks below does not change the result.
        String vStr = pJsonElement.getAsString();
        try
        {
            if (vStr.startsWith(TAC8_PREFIX))
            {
                String vTac8Str = vStr.substring(TAC8_PREFIX.length());
                vModelIdentifier = new TAC8(vTac8Str);
            }
            else if (vStr.startsWith(MANUFACTURER_CODE_PREFIX))
            {
                // Example: "ManufacturerCode:X1" is cut after its 17 prefix characters, leaving
                // "X1" for the constructor.
                String vManCodeStr = vStr.substring(MANUFACTURER_CODE_PREFIX.length());
                vModelIdentifier = new ManufacturerCode(vManCodeStr);
            }
            else if (vStr.startsWith(MODEL_NAME_PREFIX))
            {
                String vModelNameStr = vStr.substring(MODEL_NAME_PREFIX.length());
                vModelIdentifier = new EOSModelName(vModelNameStr);
            }
            else
            {
                // JsonParseException is not an IllegalArgumentException, so this one passes the
                // catch below unchanged.
                throw new JsonParseException("Unsupported model identifier: " + vStr);
            }
        }
        catch (IllegalArgumentException pIAEx)
        {
            // Rejections from the identifier constructors surface as JsonParseException, keeping
            // the deserializer's failure type uniform.
            throw new JsonParseException("Failed to parse model identifier: " + pIAEx.getMessage(), pIAEx);
        }

        return vModelIdentifier;
    }

    @Override
    public JsonElement serialize(final ModelIdentifier pModelIdentifier,
                                 final Type pType,
                                 final JsonSerializationContext pCtxt)
    {
        JsonPrimitive vJsonPrimitive = null;
        // Any other type, and null, fails every instanceof check and throws
        // IllegalArgumentException. No unprefixed string is written that deserialize would then
        // reject.
        if (pModelIdentifier instanceof TAC8)
        {
            String vTac8Str = pModelIdentifier.getAsString();
            vJsonPrimitive = new JsonPrimitive(TAC8_PREFIX + vTac8Str);
        }
        else if (pModelIdentifier instanceof ManufacturerCode)
        {
            String vManCodeStr = pModelIdentifier.getAsString();
            vJsonPrimitive = new JsonPrimitive(MANUFACTURER_CODE_PREFIX + vManCodeStr);
        }
        else if (pModelIdentifier instanceof EOSModelName)
        {
            String vModelNameStr = pModelIdentifier.getAsString();
            vJsonPrimitive = new JsonPrimitive(MODEL_NAME_PREFIX + vModelNameStr);
        }
        else
        {
            throw new IllegalArgumentException("Unknown model identifier type: " + pModelIdentifier);
        }
        return vJsonPrimitive;
    }

}
