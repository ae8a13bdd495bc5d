package com.quataza.websecurity.logdogcommon.json;

/**
 * An object that carries its own class name, so that {@link PolymorphicDeserializer} can bring
 * it back as that class.
 */
public interface Payload {
    String getClassName();
}
