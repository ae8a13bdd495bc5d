/*
 * Declares an empty class with no fields or methods.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor;

public class DataBreachStatusListener {}
