package com.quataza.websecurity.logdogcommon.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializes a {@link Payload} as the class named by its "className" field.
 */
public class PolymorphicDeserializer<T> implements JsonDeserializer<T> {

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonElement className = json.getAsJsonObject().get("className");
        if (className == null) {
            throw new JsonParseException("No className in " + typeOfT);
        }
        try {
            return context.deserialize(json, Class.forName(className.getAsString()));
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
    }
}
