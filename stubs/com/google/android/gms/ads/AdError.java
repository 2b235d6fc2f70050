// Stand-in for the Google Mobile Ads SDK, which no registry here serves (there is no ad service):
// the error handed to callbacks.
package com.google.android.gms.ads;

public class AdError {
}
