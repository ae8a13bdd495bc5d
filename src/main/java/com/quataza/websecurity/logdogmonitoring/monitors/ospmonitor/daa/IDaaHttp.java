/*
 * Extends IDaa and declares no members of its own.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa;

import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;

public interface IDaaHttp extends IDaa
{

}
