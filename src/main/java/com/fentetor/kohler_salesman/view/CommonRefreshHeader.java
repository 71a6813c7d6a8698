/*
 * A pull-to-refresh header for PtrFrameLayout that shows an arrow and status text while pulling
 * and a frame animation while loading. PtrFrameLayout drives it through the PtrUIHandler
 * callbacks. Prepare resets the arrow and text, position changes flip the arrow and text as the
 * pull crosses the full header height, begin swaps the arrow for the loader animation, and
 * complete stops that animation. The isFirst flag records which way the arrow points, so each flip
 * animates once per crossing.
 */
package com.fentetor.kohler_salesman.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetor.kohler_salesman.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 自定义刷新头部
 *
 */
public class CommonRefreshHeader extends FrameLayout implements PtrUIHandler {

    private ImageView iv_load;
    private View headerView;
    private TextView tv_text;
    private ImageView iv_arrow;

    private Context mContext;

    private AnimationDrawable animationDrawable;
    /**
     * True while the arrow points down; it is set false after flipping up, so repeated moves past
     * the threshold do not restart the animation.
     */
    private boolean isFirst = true;

    private ObjectAnimator arrowRotationTop;
    private ObjectAnimator arrowRotationBottom;

    public CommonRefreshHeader(Context context) {
        super(context);
        init(context);
    }

    public CommonRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CommonRefreshHeader(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.ptr_header_common, this);
        iv_load = headerView.findViewById(R.id.iv_load);
        iv_arrow = headerView.findViewById(R.id.iv_arrow);
        tv_text = headerView.findViewById(R.id.tv_text);
        // Assumes the iv_load background in ptr_header_common is an AnimationDrawable; otherwise
        // this cast throws.
        animationDrawable = (AnimationDrawable) iv_load.getBackground();

        // With one value given, this rotates from the current angle to -180, while the bottom
        // animator runs explicitly from -180 back to 0, each in 100 ms.
        arrowRotationTop = ObjectAnimator.ofFloat(iv_arrow, "rotation", -180);
        arrowRotationTop.setDuration(100);
        arrowRotationTop.setInterpolator(new LinearInterpolator());

        arrowRotationBottom = ObjectAnimator.ofFloat(iv_arrow, "rotation", -180, 0);
        arrowRotationBottom.setDuration(100);
        arrowRotationBottom.setInterpolator(new LinearInterpolator());

    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        //重置状态
        isFirst = true;
        iv_arrow.setAlpha(1f);
        iv_arrow.setRotation(0);
        iv_load.setAlpha(0.0f);
        tv_text.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        tv_text.setText("加载中...");
        iv_arrow.setAlpha(0f);
        iv_load.setAlpha(1f);
        iv_load.setRotation(0);
        animationDrawable.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        tv_text.setText("更新完成");
        animationDrawable.stop();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The pull distance as a fraction of the header height, capped at 1. Pulling 1.3 times the
        // height gives 1 and shows the release text. The arrow responds only while the finger is
        // down and the refresh has not started.
        final float scale = Math.min(1, ptrIndicator.getCurrentPercent());
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            if (scale == 1) {
                tv_text.setText("释放刷新");
                if (isFirst) {
                    arrowRotationTop.start();
                    isFirst = false;
                }
            } else {
                tv_text.setText("下拉刷新");
                if (!isFirst) {
                    arrowRotationBottom.start();
                    isFirst = true;
                }
            }
        }
    }
}
