package com.quataza.monitorstate;

/**
 * Adds no methods to ISpecialistMonitorStateManager; it only marks a distinct type.
 */
public interface ICardGuardStateManager extends ISpecialistMonitorStateManager {
}
