// Stand-in for the Places SDK's AutocompleteActivityMode: the search screen over the caller
// (OVERLAY) or filling the screen (FULLSCREEN). Not the real library.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY, FULLSCREEN
}
