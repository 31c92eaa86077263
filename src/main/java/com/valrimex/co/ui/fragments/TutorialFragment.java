/*
 * Shows tutorial pages in a ViewPager with a centered dot indicator. A skip button jumps to page
 * index 4, and the page-change listener hides the swipe hint and the skip button on that page and
 * shows them again on any other page.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valrimex.co.R;
import com.valrimex.co.ui.fragments.adapters.TutorialFragmentStatePagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialFragment extends AbstractProgressFragment {

    private ViewPager tutorialViewPager;
    private CirclePageIndicator circlePageIndicator;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(R.layout.fragment_tutorial);
        setContentShown(true);
        tutorialViewPager = (ViewPager) getContentView().findViewById(R.id.tutorialViewPager);
        // A child fragment manager is used because the pages are fragments nested inside this one.
        tutorialViewPager.setAdapter(new TutorialFragmentStatePagerAdapter(getChildFragmentManager()));

        circlePageIndicator = (CirclePageIndicator) getContentView().findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(tutorialViewPager);
        circlePageIndicator.setCentered(true);

        getContentView().findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Animated jump to index 4, the same index at which onPageSelected hides this
                // button.
                tutorialViewPager.setCurrentItem(4, true);
            }
        });

        // setViewPager makes the indicator the pager's page listener, so page events are received
        // through the indicator instead of the pager.
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 4) {
                    getContentView().findViewById(R.id.swipe).setVisibility(View.INVISIBLE);
                    getContentView().findViewById(R.id.skip).setVisibility(View.INVISIBLE);
                } else {
                    getContentView().findViewById(R.id.swipe).setVisibility(View.VISIBLE);
                    getContentView().findViewById(R.id.skip).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
