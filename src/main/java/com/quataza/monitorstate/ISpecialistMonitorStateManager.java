package com.quataza.monitorstate;

/**
 * Implementations declare no methods through this type.
 */
public interface ISpecialistMonitorStateManager {

    // This is just an artificial tag to categorize MonitorStateManagers
}
