/*
 * A stand-in for Firebase's instance-id service (push tokens), which no registry here serves (see README.md, "Stand-ins").
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
