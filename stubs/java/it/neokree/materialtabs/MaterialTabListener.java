/*
 * Stand-in for MaterialTabs' it.neokree.materialtabs.MaterialTabListener: told when a tab of a
 * MaterialTabHost is tapped.
 */
package it.neokree.materialtabs;

/**
 * Listener of a MaterialTab.
 */
public interface MaterialTabListener {

    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
