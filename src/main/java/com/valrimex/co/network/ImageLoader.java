/*
 * Loads an image from a path or URL into an ImageView through Picasso, using the application
 * context, and picks one of four request chains from two flags. A placeHolder of -1 means no
 * placeholder or error drawable, and any other value is used for both. isFit adds fit(), which
 * scales the image to the view's measured size and waits until the view has been laid out.
 */
package com.valrimex.co.network;

import android.widget.ImageView;

import com.valrimex.co.MyApplication;
import com.squareup.picasso.Picasso;

public class ImageLoader {

    public static void loadImage(String imagePath, ImageView imageView, int placeHolder,
                                 boolean isFit) {
        if (placeHolder != -1) {
            if (!isFit) {
                Picasso.with(MyApplication.mContext)
                        .load(imagePath)
                        .placeholder(placeHolder)
                        .error(placeHolder)
                        .into(imageView);
            } else {
                Picasso.with(MyApplication.mContext)
                        .load(imagePath)
                        .placeholder(placeHolder)
                        .error(placeHolder)
                        .fit()
                        .into(imageView);
            }
        } else {
            if (!isFit) {
                Picasso.with(MyApplication.mContext)
                        .load(imagePath)
                        .into(imageView);
            } else {
                Picasso.with(MyApplication.mContext)
                        .load(imagePath)
                        .fit()
                        .into(imageView);
            }
        }
    }

}
