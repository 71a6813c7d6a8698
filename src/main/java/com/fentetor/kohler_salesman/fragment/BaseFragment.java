/*
 * Clears JPush notifications each time a fragment view is created, then inflates the view and
 * fills annotated fields through xUtils injection from the subclass's @ContentView layout.
 */
package com.fentetor.kohler_salesman.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;

import org.xutils.x;

/**
 * Fragment基类:每个fragment都需要设置界面，所以就不再独立出设置界面的方法
 */

public class BaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JPushInterface.clearAllNotifications(getActivity());
        return x.view().inject(this, inflater, container);
    }
}
