package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrimex.co.R;
import com.devspark.robototextview.widget.RobotoTextView;

/**
 * One captioned tutorial page. The image is the same on every page and comes from the layout;
 * the caption is passed in the "caption" argument.
 */
public class TutorialImageFragment extends Fragment {

    private static final String CAPTION = "caption";

    public static TutorialImageFragment newInstance(String caption) {
        TutorialImageFragment fragment = new TutorialImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CAPTION, caption);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_image, container, false);
        ((RobotoTextView) view.findViewById(R.id.caption)).setText(getArguments().getString(CAPTION));
        return view;
    }
}
