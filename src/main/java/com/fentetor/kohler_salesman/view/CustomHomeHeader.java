/*
 * Home-screen pull-to-refresh header whose single loading image turns with the pull and animates
 * while refreshing. PtrFrameLayout calls onUIPositionChange during the drag to rotate the image by
 * the pull fraction, onUIRefreshBegin to reset the rotation and start the frame animation, and
 * onUIRefreshComplete to stop it. The reset and prepare callbacks do nothing.
 */
package com.fentetor.kohler_salesman.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentetor.kohler_salesman.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 自定义刷新头部--首页
 *
 */
public class CustomHomeHeader extends FrameLayout implements PtrUIHandler {

    private ImageView iv_load;
    private View headerView;

    private Context mContext;

    private AnimationDrawable animationDrawable;

    public CustomHomeHeader(Context context) {
        super(context);
        init(context);
    }

    public CustomHomeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomHomeHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomHomeHeader(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.ptr_header_home, this);
        iv_load = headerView.findViewById(R.id.iv_load);
        // Requires the iv_load background in ptr_header_home to be an AnimationDrawable, or this
        // cast throws.
        animationDrawable = (AnimationDrawable) iv_load.getBackground();

    }


    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Clears the rotation left by the drag so the frame animation plays upright.
        iv_load.setRotation(0);
        animationDrawable.start();

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        animationDrawable.stop();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Capped at 1, so the image turns at most one full turn: pulling half the header height
        // gives 180 degrees.
        final float scale = Math.min(1, ptrIndicator.getCurrentPercent());
        if (isUnderTouch) {
            iv_load.setRotation(360 * scale);
        }
    }

}
