/*
 * Shows the tutorial fragment, adding it only on first creation so that a recreated activity keeps
 * the restored instance.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;

import com.valrimex.co.ui.fragments.TutorialFragment;

public class TutorialActivity extends AbstractNoActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			addFirstFragment(new TutorialFragment());
		}
	}

}
