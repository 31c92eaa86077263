/*
 * Carries one FilterCriteria in a non-final, package-private field, so code in the same package
 * can read or replace it directly.
 */
package com.valrimex.co.otto.events;

import com.valrimex.co.ui.fragments.FilterCriteria;

public class RefinePoolEvent {
    FilterCriteria filterCriteria;

    public RefinePoolEvent(FilterCriteria filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    public FilterCriteria getFilterCriteria() {
        return filterCriteria;
    }
}
