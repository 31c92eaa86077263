/*
 * Stand-in for MaterialTabs' it.neokree.materialtabs.MaterialTab: one tab of a MaterialTabHost,
 * shown as an icon (ImageView) on a host with hasIcons, otherwise as text (TextView).
 */
package it.neokree.materialtabs;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab made by MaterialTabHost.newTab(). Tapping its view selects it through the host. An icon
 * tab has no text and a text tab no icon, so setText or setIcon on the other kind does nothing.
 */
public class MaterialTab {
    private final MaterialTabHost mHost;
    private final View mView;
    private ImageView mIcon;
    private TextView mText;
    private MaterialTabListener mListener;
    private int mPosition;

    MaterialTab(MaterialTabHost host, boolean hasIcon) {
        mHost = host;
        if (hasIcon) {
            mIcon = new ImageView(host.getContext());
            mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mView = mIcon;
        } else {
            mText = new TextView(host.getContext());
            mText.setGravity(Gravity.CENTER);
            mView = mText;
        }
        int padding = (int) (12 * host.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, padding, padding, padding);
        mView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHost.onTabClicked(MaterialTab.this);
            }
        });
    }

    /**
     * A null icon shows nothing.
     */
    public MaterialTab setIcon(Drawable icon) {
        if (mIcon != null) {
            mIcon.setImageDrawable(icon);
        }
        return this;
    }

    public MaterialTab setText(CharSequence text) {
        if (mText != null) {
            mText.setText(text);
        }
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        mListener = listener;
        return this;
    }

    public int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    MaterialTabListener getTabListener() {
        return mListener;
    }

    View getView() {
        return mView;
    }

    /**
     * The selected tab is fully opaque and in the selected state; the others are faded.
     */
    void setActive(boolean active) {
        mView.setSelected(active);
        mView.setAlpha(active ? 1f : 0.5f);
    }
}
