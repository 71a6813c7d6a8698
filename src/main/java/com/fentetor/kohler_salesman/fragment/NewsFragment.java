/*
 * Shows a pull-to-refresh list of news items under an image banner, both filled from one POST
 * request made with the logged-in user's brand and store ids. onCreateView builds the view once
 * and reuses it afterwards. initListView wires the list, the header banner and the refresh frame,
 * and every refresh runs loadData, whose success callback refills mNewsList, mBannerList and
 * mBannerURLs and builds the banner when the first data arrives. Read state is kept in shared
 * preferences as a comma-separated id string, which is written on item click and applied to the
 * models by notifyAdapter.
 */
package com.fentetor.kohler_salesman.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.activity.CommonWebActivity;
import com.fentetor.kohler_salesman.activity.MainActivity;
import com.fentetor.kohler_salesman.adapter.NewsAdapter;
import com.fentetor.kohler_salesman.model.BannerModel;
import com.fentetor.kohler_salesman.model.NewsModel;
import com.fentetor.kohler_salesman.util.L;
import com.fentetor.kohler_salesman.util.NetWorkUtil;
import com.fentetor.kohler_salesman.util.PDFUtil;
import com.fentetor.kohler_salesman.util.T;
import com.fentetor.kohler_salesman.view.BannerImageViewHolder;
import com.fentetor.kohler_salesman.view.CommonRefreshHeader;
import com.fentetor.kohler_salesman.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_news)
public class NewsFragment extends BaseFragment{

	@ViewInject(android.R.id.list)
	private ListView list_view;
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;

	private NewsAdapter mNewsAdapter;

	private List<NewsModel> mNewsList = new ArrayList<NewsModel>();
	private List<BannerModel> mBannerList = new ArrayList<>();

	private List<String> mBannerURLs = new ArrayList<>();

	private TitleBar titleBar;

	@ViewInject(R.id.iv_load_fail)
	private ImageView iv_load_fail;

	private SharedPreferences sp;

	private ConvenientBanner convenient_banner;

	@ViewInject(R.id.rotate_header_list_view_frame)
	private PtrClassicFrameLayout mPtrFrame;
	/**
	 * Static flag checked only when the cached view is reused; when it is true, that onCreateView
	 * starts a refresh and clears the flag.
	 */
	public static boolean IS_RELOAD;

	View rootView;
	/**
	 * The view is inflated and loaded once per fragment instance, and later calls return the same
	 * view, so the list contents and the banner survive being re-shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView==null){
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			sp = getActivity().getSharedPreferences("APP_NAME",
					Context.MODE_PRIVATE);
			initTitleBar();
			initListView();
			loadData();
		}else{
			// A view can have only one parent, so the cached view is detached from its previous
			// container before the framework adds it again.
			if (rootView.getParent() != null) {
			    ((ViewGroup) rootView.getParent()).removeView(rootView);
			}
			if(IS_RELOAD){
				mPtrFrame.autoRefresh();
				IS_RELOAD = false;
			}
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A refresh still running when the view was last shown is closed here, and read marks are
		// applied again because the stored read list may have grown since the adapter last drew.
		if (mPtrFrame.isRefreshing()) {
			mPtrFrame.refreshComplete();
		}
		if(mNewsAdapter!=null){
			notifyAdapter();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Turns pages every 5000 ms while visible, and onPause stops it; the banner field is
		// assigned in initListView during the first onCreateView, so it exists by now.
		convenient_banner.startTurning(5000);
	}

	@Override
	public void onPause() {
		super.onPause();
		convenient_banner.stopTurning();
	}

	/**
	 * Called from loadData only when the banner pager has no pages yet, after the banner lists
	 * have been filled.
	 */
	private void initBanner() {
		int width = DensityUtil.getScreenWidth();
		// Height follows a fixed width-to-height ratio, so a 1080 px wide screen gives 1080 /
		// 2.34375 = 460.8, cast to 460.
		convenient_banner.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width / 2.34375f)));

		convenient_banner.setCanLoop(true);
		convenient_banner.setPages(new CBViewHolderCreator() {
					@Override
					public Object createHolder() {
						return new BannerImageViewHolder();
					}
				}, mBannerURLs)
				.setPageIndicator(new int[]{R.drawable.banner_dot_normal, R.drawable.banner_dot_facus})
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
		convenient_banner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int i) {
				// mBannerList and mBannerURLs are filled in the same loop, so page index i names
				// the same item in both.
				BannerModel bannerModel = mBannerList.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ID", bannerModel.getId());
				MobclickAgent.onEvent(getActivity(), "news_kv",map);
				String url = bannerModel.getLink();
				// Any link containing ".pdf" anywhere goes to the PDF opener; all other links open
				// in the in-app web page.
				if (url.contains(".pdf")) {
					PDFUtil.openPDF(getActivity(), url);
				}else {
					Intent intent = new Intent(getActivity(), CommonWebActivity.class);
					try {
						intent.putExtra("TITLE",bannerModel.getTitle());
						intent.putExtra("WEB_URL",bannerModel.getLink());
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});
		BannerBackRunnable bannerBackRunnable = new BannerBackRunnable();
		convenient_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				// On the last page, jump back to the first one after a delay
				convenient_banner.removeCallbacks(bannerBackRunnable);
				// With the 5000 ms turn interval, the last page stays for 5200 ms before
				// BannerBackRunnable returns to page 0, and leaving the last page sooner cancels
				// that jump through the removeCallbacks above.
				if (i == mBannerURLs.size() - 1) {
					convenient_banner.postDelayed(bannerBackRunnable, 5200);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		// Looping is switched off once setup is done, so the pager stops at its last page and the
		// delayed jump does the wrap-around.
		convenient_banner.setCanLoop(false);
		((MainActivity) getActivity()).addSlidingMenuIgnoredView(convenient_banner);
	}

	/**
	 * Posted by the page listener to send the banner back to its first page.
	 */
	class BannerBackRunnable implements Runnable{
		@Override
		public void run() {
			convenient_banner.setcurrentitem(0);
		}
	}

	private void initListView() {
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_news, null);
		convenient_banner = headerView.findViewById(R.id.convenient_banner);
		// Only one banner header is added, and the item click handler relies on it sitting at list
		// position 0.
		if(list_view.getHeaderViewsCount()==0){
			list_view.addHeaderView(headerView);
		}
		mNewsAdapter = new NewsAdapter(getActivity(), mNewsList);
		list_view.setAdapter(mNewsAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the banner header
				final NewsModel item = mNewsList.get(position-1);
				// Appends the clicked id to the stored read list, e.g. "" becomes "12," and then
				// "12,7," after opening items 12 and 7; opening an item again appends its id a
				// second time, which notifyAdapter tolerates.
				String oldNewsId = sp.getString("NEWS_HAD_READ", "");
				item.setNew(false);
				sp.edit().putString("NEWS_HAD_READ", oldNewsId + item.getId() + ",")
						.apply();
				mNewsAdapter.notifyDataSetChanged();
				Intent newsIntent = new Intent(getActivity(),
						CommonWebActivity.class);
				newsIntent.putExtra("ID", item.getId());
				newsIntent.putExtra("TITLE", item.getTitle());
				newsIntent.putExtra("WEB_URL","http://shop.example/sub/v3/read.html?news_id=" + item.getId());
				newsIntent.putExtra("TYPE", "news");
				startActivity(newsIntent);
			}
		});

		CommonRefreshHeader header = new CommonRefreshHeader(getActivity());
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		// Starts the first refresh 150 ms after setup; autoRefresh triggers onRefreshBegin, which
		// runs loadData.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh(true);
			}
		}, 150);

		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				loadData();
			}

			@Override
			public boolean checkCanDoRefresh(final PtrFrameLayout frame,
					final View content, final View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// Horizontal swipes, such as on the banner, don't start a pull; the header must be pulled
		// to 1.2 times its height against resistance 1.7, the refresh fires on release rather than
		// during the pull, and the header stays visible until refreshComplete.
		mPtrFrame.disableWhenHorizontalMove(true);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		iv_load_fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only while a network connection exists; onError disabled the refresh
				// frame, and the success path enables it again.
				if(NetWorkUtil.isNetworkConnected(getActivity())) {
					iv_load_fail.setVisibility(View.GONE);
					mPtrFrame.autoRefresh();
				}else{
					T.showShort(getActivity(), "请联网后再试");
				}
			}
		});
	}

	/**
	 * Sends the user's brand and store ids; onSuccess and onError each end the running refresh
	 * with refreshComplete.
	 */
	private void loadData() {
		RequestParams params = new RequestParams("http://shop.example/v3/index.php/my_api/news");
		params.addBodyParameter("brand_id", AppApplication.userModel.getBrand_id());
		params.addBodyParameter("store_id", AppApplication.userModel.getStore_id());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				L.i(result);
				try {
					list_view.setVisibility(View.VISIBLE);
					JSONObject jsonObject = new JSONObject(result);
					// Data is replaced only when errorCode is "0"; any other code keeps the
					// current lists and only ends the refresh.
					if("0".equals(jsonObject.optString("errorCode", ""))){
						// Lists are cleared before parsing, so a null parse result leaves them
						// empty rather than stale.
						mNewsList.clear();
						List<NewsModel> newsModelList = JSON.parseArray(jsonObject.optString("news", ""),NewsModel.class);
						if(newsModelList!=null){
							for(NewsModel model: newsModelList){
								mNewsList.add(model);
							}
						}
						notifyAdapter();

						mBannerList.clear();
						mBannerURLs.clear();
						List<BannerModel> bannerModelList = JSON.parseArray(jsonObject.optString("banner", ""),BannerModel.class);
						if(bannerModelList!=null){
							for(BannerModel model: bannerModelList){
								mBannerList.add(model);
								mBannerURLs.add(model.getTmb());
							}
						}
						// The banner is built on the first response that arrives while the pager
						// holds no pages, and later responses only refresh its data.
						if(convenient_banner.getViewPager().getChildCount() == 0){
							initBanner();
						}
						convenient_banner.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(getActivity(), "刷新数据失败");
				}
				// Runs after both a normal response and a JSONException, which re-enables pulling
				// after an earlier onError disabled it.
				mPtrFrame.refreshComplete();
				mPtrFrame.setEnabled(true);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mPtrFrame.refreshComplete();
				// With nothing shown yet, the list gives way to the retry image and pulling is
				// disabled, leaving that image as the only way to reload; otherwise the old list
				// stays and a toast reports the failure.
				if(mNewsList.size()==0){
					list_view.setVisibility(View.GONE);
					iv_load_fail.setVisibility(View.VISIBLE);
					mPtrFrame.setEnabled(false);
				}else {
					T.showShort(getActivity(),"刷新数据失败");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	// Marks news whose ids were stored as read
	private void notifyAdapter(){
		// String.split drops trailing empty strings, so "12,7," yields ["12", "7"]; each stored id
		// is compared with every loaded model, and duplicate ids only set the same flag again.
		String hadRead = sp.getString("NEWS_HAD_READ", "");
		String[] newsIDs = hadRead.split(",");
		for(String id:newsIDs){
			for(NewsModel model: mNewsList){
				if(id.equals(model.getId())){
					model.setNew(false);
				}
			}
		}
		mNewsAdapter.notifyDataSetChanged();
	}

	private void initTitleBar() {
		titleBar = new TitleBar(getActivity(), title_bar,"资讯");
	}
}
