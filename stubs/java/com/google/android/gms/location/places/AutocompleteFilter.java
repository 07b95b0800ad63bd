// Stand-in for the Places API of Google Play services (com.google.android.gms.location.places,
// not served). A filter for place predictions; the app only passes it on.
package com.google.android.gms.location.places;

/**
 * The class holds no settings, unlike the Places API filter, which carries a type filter set
 * through its Builder.
 */
public class AutocompleteFilter {
}
