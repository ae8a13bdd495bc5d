/*
 * Extends ISpecialistMonitorStateManager without adding any members of its own.
 */
package com.quataza.websecurity.logdogmonitorstate;

public interface ICardGuardStateManager extends ISpecialistMonitorStateManager {
}
