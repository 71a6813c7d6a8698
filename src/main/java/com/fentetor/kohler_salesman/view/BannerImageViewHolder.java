/*
 * Page holder for a banner carousel. createView builds one ImageView stretched to fill its bounds.
 * UpdateUI then loads that page's image URL into it through xUtils, showing default_img while
 * loading, so createView must run first.
 */
package com.fentetor.kohler_salesman.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.fentetor.kohler_salesman.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Banner的图片页:显示图片地址
 */
public class BannerImageViewHolder implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.default_img)
                .build();
        x.image().bind(imageView, data, options);
    }
}
