/*
 * Empty interface with no members; implementing it requires no methods.
 */
package com.quataza.websecurity.logdogcommon;

public interface CommonTag {

}
