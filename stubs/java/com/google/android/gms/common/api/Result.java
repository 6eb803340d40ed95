// Stand-in for Google Play services' Result: anything a PendingResult hands back carries a
// Status. Not the real library.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
