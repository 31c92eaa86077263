/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.AutocompleteFilter
 * (play-services-location, Places): a filter for place suggestions. The stand-in picker does not
 * suggest places, so the filter has no effect.
 */
package com.google.android.gms.location.places;

/**
 * Place-type filter, made with its Builder.
 */
public class AutocompleteFilter {

    private AutocompleteFilter() {
    }

    public static class Builder {

        /**
         * The type is not kept: nothing filters on it.
         */
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
