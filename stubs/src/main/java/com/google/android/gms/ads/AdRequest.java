/*
 * A stand-in for AdMob (Play services), an ad service, which no registry here serves (see README.md, "Stand-ins").
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
