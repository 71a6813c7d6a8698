/*
 * Hosts the app's main screen: a five-tab bottom bar of fragments plus a left sliding drawer that
 * shows the signed-in user's profile and sales figures. The drawer is filled from the shared
 * AppApplication.userModel and refreshed from the server each time it opens, and the logout button
 * there wipes stored preferences and push alias and tags. Notification types arrive either as
 * launch-intent extras or as broadcasts on BROADCAST_MAIN. They are routed through openPageBytype,
 * which switches tabs or opens a web page, or they set static reload flags on the fragments. The
 * tab host must exist before any routing runs.
 */
package com.fentetor.kohler_salesman.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.fragment.HomeFragment;
import com.fentetor.kohler_salesman.fragment.NewsFragment;
import com.fentetor.kohler_salesman.fragment.OrderFragment;
import com.fentetor.kohler_salesman.fragment.PlanFragment;
import com.fentetor.kohler_salesman.fragment.TrainFragment;
import com.fentetor.kohler_salesman.model.UserModel;
import com.fentetor.kohler_salesman.util.L;
import com.fentetor.kohler_salesman.util.T;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 主页框架
 * 
 */
public class MainActivity extends BaseActivity implements
		TabHost.OnTabChangeListener {
	/**
	 * Action the in-app receiver is registered for; senders must also put an "action" extra
	 * ("receiver" or "open") and a "type" extra.
	 */
	public static final String BROADCAST_MAIN = "com.fentetor.kohler_salesman.MainActivity";
	/**
	 * Index i of this array, of mMenuImg and the tab tag "i" all refer to the same tab, so both
	 * arrays must keep the same length and order because initTabHost loops over mFragments.length
	 * and indexes mMenuImg with it.
	 */
	private Class mFragments[] = { HomeFragment.class, OrderFragment.class,
			PlanFragment.class, NewsFragment.class, TrainFragment.class };
	private int mMenuImg[] = { R.drawable.tab_menu_home,
			R.drawable.tab_menu_order, R.drawable.tab_menu_plan,
			R.drawable.tab_menu_news, R.drawable.tab_menu_train };
	private FragmentTabHost tab_host;
	private SlidingMenu slidingMenu;
	private ImageView iv_head_img;
	private TextView tv_user_name, tv_user_job_title, tv_brand, tv_store,
			tv_all_sale_money, tv_tiptop_mouth_money, tv_all_get_money,
			tv_all_reward, tv_logout;
	private UserModel mUserModel;
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mUserModel = AppApplication.userModel;
		// Tabs are built before the drawer, and the drawer before updateLeftMenuData, which writes
		// into the views initLeftMenu looks up.
		initTabHost();
		initLeftMenu();
		updateLeftMenuData();
		mBroadcastReceiver = new MainBroadcastReceiver();
		// Registered for the activity's whole life and paired with unregisterReceiver in
		// onDestroy.
		registerReceiver(mBroadcastReceiver, new IntentFilter(BROADCAST_MAIN));
		// Runs last because routing may call setCurrentTab, which needs tab_host set up.
		checkIntentFrom();
	}
	
	/**
	 * Only a non-empty "type" extra triggers routing and clears the notification whose id came in
	 * the "id" extra (0 when absent). Any exception here is printed and the screen simply opens on
	 * the default tab.
	 */
	private void checkIntentFrom(){
		try{
			Intent intent=getIntent();
			String type=intent.getStringExtra("type");
			int id=intent.getIntExtra("id",0);
			if(!TextUtils.isEmpty(type)){
				openPageBytype(type);
				JPushInterface.clearNotificationById(this,id);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a notification type to a destination. "1" opens the news tab (index 3) and "2" the
	 * order tab (index 1), each after setting that fragment's reload flag. "3" opens the train tab
	 * (index 4). "4" clears the new-answer flag and opens the expert list page for the current
	 * member id. Any other value does nothing.
	 */
	private void openPageBytype(String type){
		if("1".equals(type)){
			NewsFragment.IS_RELOAD=true;
			setCurrentTab(3);
		}else if("2".equals(type)){
			OrderFragment.IS_RELOAD=true;
			setCurrentTab(1);
		}else if("3".equals(type)){
			setCurrentTab(4);
		}else if("4".equals(type)){
			HomeFragment.IS_HAVE_NEW_ANSWER=false;
			Intent intent=new Intent(this,CommonWebActivity.class);
			intent.putExtra("TITLE", "品牌专家");
			intent.putExtra("WEB_URL", "http://portal.vendor.example/sub/v3/zj-list.html?member_id="+AppApplication.userModel.getId());
			intent.putExtra("IS_WEB_RELOAD_ABLE",true);
			startActivity(intent);
		}
	}

	/**
	 * Copies the current user model into the drawer; the head image is loaded asynchronously and
	 * shown circular with a fade-in.
	 */
	private void updateLeftMenuData() {
		ImageOptions options = new ImageOptions.Builder().setFadeIn(true)
				.setCircular(true).build();
		x.image().bind(iv_head_img, mUserModel.getHeadUrl(), options);
		tv_user_name.setText(mUserModel.getName());
		tv_user_job_title.setText(mUserModel.getGroup());
		tv_brand.setText(mUserModel.getBrand());
		tv_store.setText(mUserModel.getStore());
		tv_all_sale_money.setText(mUserModel.getSales());
		tv_tiptop_mouth_money.setText(mUserModel.getSalesmonth());
		tv_all_get_money.setText(mUserModel.getPointreality());
		tv_all_reward.setText(mUserModel.getReward());
	}

	/**
	 * Attaches a left drawer to this activity's content. Full-screen swipe is enabled here to
	 * match the home tab, which is selected first, and onTabChanged adjusts it later.
	 */
	private void initLeftMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.left_menu_shadow);

		slidingMenu.setShadowDrawable(R.mipmap.left_menu_shadow);
		slidingMenu.setBehindWidthRes(R.dimen.left_menu_offset);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.left_menu_view);
		// Every opening of the drawer triggers a fresh server fetch of the figures and logs an
		// analytics event.
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				loadUserData();
				MobclickAgent.onEvent(MainActivity.this, "left_menu");
			}
		});

		// After attachToActivity and setMenu, the menu layout sits in the same window hierarchy,
		// so its views are found through the content's root view.
		View view = slidingMenu.getContent().getRootView();
		iv_head_img = view.findViewById(R.id.iv_head_img);
		tv_user_name = view.findViewById(R.id.tv_user_name);
		tv_user_job_title = view
				.findViewById(R.id.tv_user_job_title);
		tv_brand = view.findViewById(R.id.tv_brand);
		tv_store = view.findViewById(R.id.tv_store);
		tv_all_sale_money = view.findViewById(R.id.tv_all_sale_money);
		tv_tiptop_mouth_money = view
				.findViewById(R.id.tv_tiptop_mouth_money);
		tv_all_get_money = view.findViewById(R.id.tv_all_get_money);
		tv_all_reward = view.findViewById(R.id.tv_all_reward);
		tv_logout = view.findViewById(R.id.tv_logout);
		tv_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLogout();
			}
		});
	}

	/**
	 * Posts the user's openid and, on errorCode "0", copies the four sales figures into the shared
	 * user model and animates any drawer value that changed. Parse failures and network errors
	 * leave the drawer unchanged.
	 */
	private void loadUserData() {
		RequestParams params = new RequestParams(
				"http://portal.vendor.example/v3/index.php/my_api/getUserData");
		params.addBodyParameter("openid", AppApplication.userModel.getOpenId());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				L.i("leftmenu:"+s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					// A missing errorCode defaults to "1", so it is treated as failure.
					String errCode = jsonObject.optString("errorCode", "1");
					if ("0".equals(errCode)) {
						UserModel entity = JSON.parseObject(
								jsonObject.optString("data", ""),
								UserModel.class);
						AppApplication.userModel.setSales(entity.getSales());
						AppApplication.userModel.setSalesmonth(entity
								.getSalesmonth());
						AppApplication.userModel.setPointreality(entity
								.getPointreality());
						AppApplication.userModel.setReward(entity.getReward());
						checkData(tv_all_sale_money, entity.getSales());
						checkData(tv_tiptop_mouth_money, entity.getSalesmonth());
						checkData(tv_all_get_money, entity.getPointreality());
						checkData(tv_all_reward, entity.getReward());
					}
				} catch (Exception e) {

				}
			}

			// Compares the shown text with the new value. If they match, nothing happens. If they
			// differ, for example "100" shown and "120" received, the view fades to alpha 0, the
			// text is swapped in onAnimationEnd, and it fades back to 1. A null value counts as
			// different.
			private void checkData(final TextView view, final String data) {
				if (!view.getText().toString().equals(data)) {
					T.showShort(MainActivity.this,"改变");
					ObjectAnimator animator = ObjectAnimator.ofFloat(view,
							"alpha", 0f);
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							view.setText(data);
							ObjectAnimator.ofFloat(view, "alpha", 1f).start();
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					});
					animator.start();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Asks for confirmation first. Confirming resets the shared user model to an empty one, clears
	 * the "APP_NAME" preferences (apply writes asynchronously), empties the push alias and tags,
	 * opens the login screen and finishes this activity.
	 */
	private void userLogout() {
		new AlertDialog.Builder(this).setMessage("确定退出登录吗?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppApplication.userModel = new UserModel();
				SharedPreferences.Editor editor = getSharedPreferences(
						"APP_NAME", MODE_PRIVATE).edit();
				editor.clear();
				editor.apply();
				JPushInterface.setAlias(MainActivity.this, "", null);
				JPushInterface.setTags(MainActivity.this, new HashSet(), null);
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				finish();
			}
		}).create().show();
	}
	
	/**
	 * Touches that start on v will not drag the drawer open.
	 */
	public void addSlidingMenuIgnoredView(View v){
		slidingMenu.addIgnoredView(v);
	}

	/**
	 * Time of the last back press that showed the exit hint; 0 means no such press yet.
	 */
	private long firstTime = 0;

	/**
	 * 打开左侧菜单
	 */
	public void showLeftMenu() {
		if (slidingMenu != null) {
			slidingMenu.showMenu();
		}
	}

	/**
	 * 初始化tab_menu 5个底部按钮
	 */
	private void initTabHost() {
		// setup must run before addTab, and each tab's tag is its index as a string ("0".."4").
		// onTabChanged and findFragmentByTag("0") rely on these tags.
		tab_host = this.findViewById(android.R.id.tabhost);
		tab_host.setup(MainActivity.this, getSupportFragmentManager(),
				R.id.tab_fragment);
		tab_host.setOnTabChangedListener(this);
		LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
		for (int i = 0; i < mFragments.length; i++) {
			TabHost.TabSpec tabSpec = tab_host.newTabSpec("" + i).setIndicator(
					getMenuItemView(inflater, i));
			tab_host.addTab(tabSpec, mFragments[i], null);
			tab_host.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.color.tab_menu_bg);
			tab_host.getTabWidget().setDividerDrawable(
					android.R.color.transparent);
		}
	}

	/**
	 * Indicator view for one tab, showing only the icon at the same index in mMenuImg.
	 */
	private View getMenuItemView(LayoutInflater inflater, int position) {
		View view = inflater.inflate(R.layout.tab_menu_item, null);
		ImageView img = view.findViewById(R.id.item_img);
		img.setImageResource(mMenuImg[position]);
		return view;
	}

	/**
	 * 设置当前页面
	 * 
	 * @param index
	 *            要显示的fragment 索引
	 */
	public void setCurrentTab(int index) {
		// Index is 0–4 in mFragments order.
		tab_host.setCurrentTab(index);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Adding the first tab already selects it and fires this listener while initTabHost runs,
		// before initLeftMenu has created the drawer.
		if (slidingMenu == null) {
			return;
		}
		// The swipe gesture opens the drawer only on the home tab; on other tabs it opens only
		// through showLeftMenu.
		if ("0".equals(tabId)) {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
				switch (tabId){
					case "0":
						MobclickAgent.onEvent(MainActivity.this,"home");
						break;
					case "1":
						MobclickAgent.onEvent(MainActivity.this,"order");
						break;
					case "2":
						MobclickAgent.onEvent(MainActivity.this,"plan");
						break;
					case "3":
						MobclickAgent.onEvent(MainActivity.this,"news");
						break;
					case "4":
						MobclickAgent.onEvent(MainActivity.this,"train");
						break;
				}
			}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back must be pressed twice within 2000 ms to exit. A press at 10000 ms stores the time
		// and shows the hint; a press at 11500 ms (1500 apart) finishes. A press at 13000 ms (3000
		// apart) would show the hint again. Because firstTime starts at 0, the first press always
		// shows the hint.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				T.showShort(MainActivity.this, "再按一次退出程序");
				firstTime = secondTime;
				return true;
			} else {
				finish();
			}

		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Action "receiver" only marks content as stale, without switching tabs, while "open"
	 * navigates exactly as a launch intent does.
	 */
	private class MainBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			String type = intent.getStringExtra("type");
			intent.getIntExtra("id",0);
			if ("receiver".equals(action)) {
				int curPos=tab_host.getCurrentTab();
					if("1".equals(type)){
						NewsFragment.IS_RELOAD=true;
					}else if("2".equals(type)){
						OrderFragment.IS_RELOAD=true;
					}else if("3".equals(type)){

					}else if("4".equals(type)){
						// When home is the current tab, the visible HomeFragment, found by tag
						// "0", is told directly; otherwise only the flag is set.
						if(curPos==0){
							HomeFragment.IS_HAVE_NEW_ANSWER=true;
							Fragment fragment = getSupportFragmentManager().findFragmentByTag("0");
							if(fragment instanceof HomeFragment){
								((HomeFragment)fragment).haveNewNotifation();
							}
						}else{
							HomeFragment.IS_HAVE_NEW_ANSWER=true;
						}
					}

			} else if ("open".equals(action)) {
				openPageBytype(type);
			}
		}
	}
	
}
