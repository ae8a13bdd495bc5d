/*
 * A stand-in for Google Play services, which the device lacks (see README.md, "Stand-ins").
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
