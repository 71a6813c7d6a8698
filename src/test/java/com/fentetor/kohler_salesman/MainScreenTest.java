package com.fentetor.kohler_salesman;

import android.support.v4.app.FragmentTabHost;

import com.alibaba.fastjson.JSON;
import com.fentetor.kohler_salesman.activity.MainActivity;
import com.fentetor.kohler_salesman.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MainScreenTest extends AppTestBase {

    @Test
    public void fiveTabsEachShowTheirFragment() {
        UserModel user = new UserModel();
        user.setId("101"); user.setOpenId("oSTUB0001"); user.setBrand_id("4"); user.setStore_id("11"); user.setName("张三");
        AppApplication.userModel = user;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < 5; i++) {
            main.setCurrentTab(i);
            waitFor(() -> true);
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag("" + i).getView());
        }
    }
}
