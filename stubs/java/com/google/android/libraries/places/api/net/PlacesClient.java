// Stand-in for the Places SDK's PlacesClient. The app only creates one (it searches through the
// Autocomplete screen), so it offers no calls. Not the real library.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
