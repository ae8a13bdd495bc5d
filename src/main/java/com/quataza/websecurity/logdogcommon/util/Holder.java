package com.quataza.websecurity.logdogcommon.util;

/**
 * Simple class for objects that need a mutable field.
 * @param <Type> Type of the value.
 */
public class Holder<Type> {
    public Type value;

    public Holder(Type value) {
        this.value = value;
    }
}
