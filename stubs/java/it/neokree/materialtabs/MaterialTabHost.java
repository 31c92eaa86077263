/*
 * Stand-in for MaterialTabs' it.neokree.materialtabs.MaterialTabHost: a horizontal strip of tabs
 * of equal width. The boolean XML attribute "hasIcons" (any namespace, e.g. app:hasIcons="true")
 * makes its tabs icon tabs; without it they are text tabs. The layout's resources must declare
 * that attribute for aapt.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip. Tapping a tab selects it and tells its listener onTabSelected (onTabReselected if it
 * was already selected); the tab selected before gets onTabUnselected. setSelectedNavigationItem
 * only changes which tab looks selected. The first tab starts selected.
 */
public class MaterialTabHost extends LinearLayout {
    private final boolean mHasIcons;
    private final List<MaterialTab> mTabs = new ArrayList<MaterialTab>();
    private int mSelectedPosition;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        boolean hasIcons = false;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("hasIcons".equals(attrs.getAttributeName(i))) {
                hasIcons = attrs.getAttributeBooleanValue(i, false);
            }
        }
        mHasIcons = hasIcons;
    }

    public MaterialTab newTab() {
        return new MaterialTab(this, mHasIcons);
    }

    public void addTab(MaterialTab tab) {
        tab.setPosition(mTabs.size());
        mTabs.add(tab);
        addView(tab.getView());
        tab.setActive(tab.getPosition() == mSelectedPosition);
    }

    public void setSelectedNavigationItem(int position) {
        mSelectedPosition = position;
        for (MaterialTab tab : mTabs) {
            tab.setActive(tab.getPosition() == position);
        }
    }

    void onTabClicked(MaterialTab tab) {
        if (tab.getPosition() == mSelectedPosition) {
            if (tab.getTabListener() != null) {
                tab.getTabListener().onTabReselected(tab);
            }
            return;
        }
        MaterialTab previous = mSelectedPosition < mTabs.size() ? mTabs.get(mSelectedPosition) : null;
        setSelectedNavigationItem(tab.getPosition());
        if (previous != null && previous.getTabListener() != null) {
            previous.getTabListener().onTabUnselected(previous);
        }
        if (tab.getTabListener() != null) {
            tab.getTabListener().onTabSelected(tab);
        }
    }
}
