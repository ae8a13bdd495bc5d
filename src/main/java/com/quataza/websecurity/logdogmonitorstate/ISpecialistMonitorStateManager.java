package com.quataza.websecurity.logdogmonitorstate;

/**
 * A special manager that can be used to provide extra functionality...
 * In case the OSP monitor add some extra functionality, we add also new interface
 * that derived from this interface
 */

public interface ISpecialistMonitorStateManager {
}
