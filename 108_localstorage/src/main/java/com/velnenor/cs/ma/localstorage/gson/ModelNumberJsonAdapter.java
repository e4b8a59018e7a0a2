/*
 * Converts ModelNumber values to and from one JSON string that carries a type prefix, so Gson can
 * restore the concrete subtype. serialize writes the prefix followed by getAsString(), and
 * deserialize strips the prefix and passes the rest to the matching constructor.
 */
package com.velnenor.cs.ma.localstorage.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velnenor.cs.ma.domain.device.ModelNumber;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.TAC8;

import java.lang.reflect.Type;

public class ModelNumberJsonAdapter implements JsonDeserializer<ModelNumber>, JsonSerializer<ModelNumber>
{
  /**
   * These prefixes are written into the JSON, so changing one makes strings written before the
   * change fail with "Unsupported modelnumber".
   */
  private static final String TAC8_PREFIX             = "TAC8:";
  private static final String MANUFACTURER_CODE_PREFIX = "ManufacturerCode:";

  @Override
  public ModelNumber deserialize(JsonElement pJsonElement, Type pType, JsonDeserializationContext pCtxt) throws JsonParseException
  {
    ModelNumber vModelNbr = null;
    String      vStr      = pJsonElement.getAsString();

    try
    {
      // For example, "TAC8:12345678" becomes a TAC8 built from "12345678".
      if(vStr.startsWith(TAC8_PREFIX))
      {
        String vTac8Str = vStr.substring(TAC8_PREFIX.length());
        vModelNbr = new TAC8(vTac8Str);
      }
      else if(vStr.startsWith(MANUFACTURER_CODE_PREFIX))
      {
        String vManCodeStr = vStr.substring(MANUFACTURER_CODE_PREFIX.length());
        vModelNbr = new ManufacturerCode(vManCodeStr);
      }
      else
      {
        throw new JsonParseException("Unsupported modelnumber: " + vStr);
      }
    }
    catch(IllegalArgumentException pIAEx)
    {
      throw new JsonParseException("Failed to parse modelnumber: " + pIAEx.getMessage(), pIAEx);
    }
    return vModelNbr;
  }

  @Override
  public JsonElement serialize(ModelNumber pModelNbr, Type pType, JsonSerializationContext pCtxt)
  {
    JsonPrimitive vJsonPrimitive = null;

    if (pModelNbr instanceof TAC8)
    {
      String vTac8Str = pModelNbr.getAsString();
      vJsonPrimitive = new JsonPrimitive(TAC8_PREFIX + vTac8Str);
    }
    else if (pModelNbr instanceof ManufacturerCode)
    {
      String vManCodeStr = pModelNbr.getAsString();
      vJsonPrimitive = new JsonPrimitive(MANUFACTURER_CODE_PREFIX + vManCodeStr);
    }
    else
    {
      // Any other subtype has no prefix, so it fails here rather than producing a string that
      // deserialize could not read back.
      throw new IllegalArgumentException("Unknown modelnumber type: " + pModelNbr);
    }

    return vJsonPrimitive;
  }
}
