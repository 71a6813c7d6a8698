/*
 * Builds the home tab: a pull-to-refresh news list whose header carries an image banner and the
 * user's sales figures, all filled from one POST request made by loadData. onCreateView inflates
 * and wires everything once, then caches rootView so later calls only detach it from its old
 * parent and, if the static IS_RELOAD flag was set, start a refresh. Each pull calls loadData,
 * whose success callback refills the news and banner lists in place, builds the banner on the
 * first data and stores the sales model on AppApplication.userModel for onResume to reuse. Header
 * taps and the title-bar message icon open web pages or switch MainActivity tabs, and a successful
 * order submission sets BaseWebFragment.IS_RELOAD and moves to tab 1.
 */
package com.fentetor.kohler_salesman.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.activity.CommonWebActivity;
import com.fentetor.kohler_salesman.activity.JifenActivity;
import com.fentetor.kohler_salesman.activity.MainActivity;
import com.fentetor.kohler_salesman.adapter.NewsAdapter;
import com.fentetor.kohler_salesman.model.BannerModel;
import com.fentetor.kohler_salesman.model.NewsModel;
import com.fentetor.kohler_salesman.model.UserSaleDataModel;
import com.fentetor.kohler_salesman.util.L;
import com.fentetor.kohler_salesman.util.NetWorkUtil;
import com.fentetor.kohler_salesman.util.PDFUtil;
import com.fentetor.kohler_salesman.util.T;
import com.fentetor.kohler_salesman.view.BannerImageViewHolder;
import com.fentetor.kohler_salesman.view.CustomHomeHeader;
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
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for order submission and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_SUBMIT_ORDER = 0;

    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    /**
     * Wrapper built in initTitleBar around title_bar; its message_new badge is shown or hidden by
     * haveNewNotifation.
     */
    private TitleBar titleBar;

    @ViewInject(android.R.id.list)
    private ListView list_view;
    @ViewInject(R.id.rotate_header_list_view_frame)
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Same list instance is given to NewsAdapter, so loadData clears and refills it instead of
     * replacing it, and the item click handler indexes into it.
     */
    private List<NewsModel> mNewsList = new ArrayList<>();
    private NewsAdapter mNewsAdapter;
    /**
     * Kept parallel with mBannerURLs: loadData fills both in one loop, so index i of this list
     * holds the id and link for the page showing the thumbnail at index i.
     */
    private List<BannerModel> mBannerList = new ArrayList<>();
    private List<String> mBannerURLs = new ArrayList<>();
    /**
     * Holds NEWS_HAD_READ, a string of read news ids where each id is followed by a comma.
     */
    private SharedPreferences sp;
    private TextView tv_month_sales;
    private TextView tv_jifen;
    private TextView tv_yesterday_increase;


    private ConvenientBanner convenient_banner;
    private RelativeLayout btn_get_money;
    private RelativeLayout btn_submit_order;
    private TextView tv_having_joined;
    private TextView tv_month_finished;
    private LinearLayout ll_jifen_history;
    private LinearLayout ll_having_joined;
    private LinearLayout ll_month_finished;


    /**
     * Static flag set by other code; it is checked only when a cached view is returned, and
     * cleared once the refresh has started.
     */
    public static boolean IS_RELOAD = false;
    /**
     * Static flag read by haveNewNotifation to show the badge; tapping the message icon clears it.
     */
    public static boolean IS_HAVE_NEW_ANSWER = false;

    /**
     * Cached view reused by onCreateView so the list, banner and header keep their state when the
     * fragment's view is requested again.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation runs in this order because initListener and loadData use views found by
        // initHeader, and both the list click handler and loadData read sp.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            sp = getActivity().getSharedPreferences("APP_NAME", Context.MODE_PRIVATE);
            initTitleBar();
            initHeader();
            initListView();
            initListener();
            loadData();
        } else {
            if (rootView.getParent() != null) {
                //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            // autoRefresh shows the pull header and calls onRefreshBegin, which runs loadData.
            if (IS_RELOAD) {
                mPtrFrame.autoRefresh();
                IS_RELOAD = false;
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Closes the pull header if it is still in the refreshing state when the view is attached.
        if (mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
        }
    }

    private void initListener() {
        ll_jifen_history.setOnClickListener(this);
        ll_having_joined.setOnClickListener(this);
        ll_month_finished.setOnClickListener(this);
        btn_submit_order.setOnClickListener(this);
        btn_get_money.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner advances every 5000 ms while the fragment is resumed; onPause stops it.
        convenient_banner.startTurning(5000);
        // Reuses the sales model stored by the last successful loadData so the points figure is
        // restored without a network call.
        if (AppApplication.userModel.getUserSaleDataModel() != null) {
            tv_jifen.setText(AppApplication.userModel.getUserSaleDataModel().getTotlePoint());
        }
        haveNewNotifation();
    }

    //is have a new notification
    public void haveNewNotifation() {
        // Badge visibility follows the static flag each time this runs, including on every
        // onResume.
        if (IS_HAVE_NEW_ANSWER) {
            titleBar.message_new.setVisibility(View.VISIBLE);
        } else {
            titleBar.message_new.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        convenient_banner.stopTurning();
    }

    private void initBanner() {
        float width = DensityUtil.getScreenWidth();
        // Takes 30 dp off the screen width, scales that to a 2.34375:1 aspect and adds the 30 dp
        // back; e.g. 1080 px at density 3 gives (1080 - 90) / 2.34375 + 90 = 422.4 + 90, so 512
        // px.
        float height = (width - DensityUtil.dip2px(30f)) / 2.34375f + DensityUtil.dip2px(30f);
        convenient_banner.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) height));
        // Pages are bound to mBannerURLs; loadData later changes that list and then calls
        // notifyDataSetChanged rather than setting pages again.
        convenient_banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerImageViewHolder();
            }
        }, mBannerURLs);
        convenient_banner.setPageIndicator(new int[]{R.drawable.banner_dot_normal, R.drawable.banner_dot_facus});
        convenient_banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        convenient_banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes mBannerList, which stays aligned with the URL list the pages
                // were built from.
                final BannerModel model = mBannerList.get(position);
                HashMap<String, String> resiger_map = new HashMap<String, String>();
                resiger_map.put("ID", model.getId());
                MobclickAgent.onEvent(getActivity(), "home_kv", resiger_map);
                String link = model.getLink();
                // Any link containing ".pdf" anywhere goes to PDFUtil; every other link opens in
                // CommonWebActivity with the banner's title.
                if (link.contains(".pdf")) {
                    PDFUtil.openPDF(getActivity(), link);
                } else {
                    Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                    try {
                        intent.putExtra("TITLE", model.getTitle());
                        intent.putExtra("WEB_URL", model.getLink());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            }
        });
        // A single runnable instance is shared so removeCallbacks can cancel a jump that is still
        // pending.
        final BannerBackRunnable bannerBackRunnable = new BannerBackRunnable();
        convenient_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change cancels any pending jump; reaching the last page schedules a
                // return to page 0 after 5200 ms, just over the 5000 ms turning interval. With 3
                // banners, selecting index 2 posts the runnable, and swiping back to index 1
                // within 5.2 s cancels it.
                convenient_banner.removeCallbacks(bannerBackRunnable);
                if (position == mBannerURLs.size() - 1) {
                    convenient_banner.postDelayed(bannerBackRunnable, 5200);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Looping is off, so wrapping from the last page to the first relies on
        // BannerBackRunnable.
        convenient_banner.setCanLoop(false);
        ((MainActivity) getActivity()).addSlidingMenuIgnoredView(convenient_banner);
    }

    /**
     * Moves the banner back to its first page once the last page has been shown.
     */
    class BannerBackRunnable implements Runnable {
        @Override
        public void run() {
            convenient_banner.setcurrentitem(0);
        }
    }

    private void initHeader() {
        // Inflated without a parent because the list view takes ownership of it through
        // addHeaderView.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_home, null);
        tv_month_sales = header.findViewById(R.id.tv_month_sales);
        tv_yesterday_increase = header.findViewById(R.id.tv_yesterday_increase);
        tv_jifen = header.findViewById(R.id.tv_jifen);
        tv_having_joined = header.findViewById(R.id.tv_having_joined);
        tv_month_finished = header.findViewById(R.id.tv_month_finished);
        btn_get_money = header.findViewById(R.id.btn_get_money);
        btn_submit_order = header.findViewById(R.id.btn_submit_order);
        ll_jifen_history = header.findViewById(R.id.ll_jifen_history);
        ll_having_joined = header.findViewById(R.id.ll_having_joined);
        ll_month_finished = header.findViewById(R.id.ll_month_finished);
        convenient_banner = header.findViewById(R.id.convenient_banner);
        // Guards against adding the header twice; while it is present it occupies list position 0,
        // which shifts every news item down by one.
        if (list_view.getHeaderViewsCount() == 0) {
            list_view.addHeaderView(header);
        }
    }

    private void initListView() {
        mNewsAdapter = new NewsAdapter(getActivity(), mNewsList);
        list_view.setAdapter(mNewsAdapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one for the header view at position 0, so tapping position 3 opens
                // mNewsList index 2.
                NewsModel newsModel = mNewsList.get(position - 1);
                String newsIds = sp.getString("NEWS_HAD_READ", "");
                newsModel.setNew(false);
                // Appends the id and a comma, e.g. "" becomes "12," and then "12,15,"; reopening
                // an item appends its id again.
                sp.edit().putString("NEWS_HAD_READ", newsIds + newsModel.getId() + ",").apply();
                mNewsAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                intent.putExtra("ID", newsModel.getId());
                intent.putExtra("TYPE", "news");
                intent.putExtra("TITLE", newsModel.getTitle());
                intent.putExtra("WEB_URL", "http://sale.app.example/sub/v3/read.html?news_id=" + newsModel.getId());
                startActivity(intent);
            }
        });

        // The same view serves as the pull header and receives the pull-state callbacks.
        final CustomHomeHeader header = new CustomHomeHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        // Horizontal drags, such as swipes on the banner, do not start a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.getHeaderView().setBackgroundColor(0);
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // A refresh triggers only after pulling past 1.2 times the header height and, with
        // setPullToRefresh(false), only on release; the header then stays open until
        // refreshComplete is called.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

    }

    private void loadData() {
        // Member, brand and store ids come from AppApplication.userModel, which must already be
        // set.
        RequestParams params = new RequestParams("http://sale.app.example/v3/index.php/my_api/news");
        params.addBodyParameter("member_id", AppApplication.userModel.getId());
        params.addBodyParameter("brand_id", AppApplication.userModel.getBrand_id());
        params.addBodyParameter("store_id", AppApplication.userModel.getStore_id());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                L.i(result);
                try {
                    JSONObject json = new JSONObject(result);
                    // An errorCode of "0" is the only success case; a missing key becomes "" and
                    // skips every update, but refreshComplete below still runs.
                    String errorCode = json.optString("errorCode", "");
                    if ("0".equals(errorCode)) {
                        mNewsList.clear();
                        List<NewsModel> newsList = JSON.parseArray(json.optString("news", ""), NewsModel.class);
                        if (newsList != null) {
                            for (NewsModel m : newsList) {
                                // Prefixes a comma so every stored id sits between commas: stored
                                // "12,15," becomes ",12,15,", so id 15 matches ",15," and is
                                // marked read, while id 5 does not and is marked new.
                                m.setNew(!("," + sp.getString("NEWS_HAD_READ", "")).contains("," + m.getId() + ","));
                                mNewsList.add(m);
                            }
                        }
                        mNewsAdapter.notifyDataSetChanged();
                        mBannerList.clear();
                        mBannerURLs.clear();
                        // Banner entries come from the "banner" key, and each one's thumbnail
                        // becomes a page.
                        List<BannerModel> bannerList = JSON.parseArray(json.optString("banner"), BannerModel.class);
                        for (BannerModel bannerModel : bannerList) {
                            mBannerList.add(bannerModel);
                            mBannerURLs.add(bannerModel.getTmb());
                        }
                        // Pages are set up only when the ViewPager has no children yet, so later
                        // loads only notify the banner of changed data.
                        if (convenient_banner.getViewPager().getChildCount() == 0) {
                            initBanner();
                        }
                        convenient_banner.notifyDataSetChanged();

                        // top data
                        UserSaleDataModel model = JSON.parseObject(json.optString("memberSaleData"), UserSaleDataModel.class);
                        // An empty value is shown as "0" here and in the other counters below.
                        tv_month_sales.setText(TextUtils.isEmpty(model.getTotleSales()) ? "0" : model.getTotleSales());
                        String yesterdaySales = model.getYesterdaySales();
                        yesterdaySales = TextUtils.isEmpty(yesterdaySales) ? "0" : yesterdaySales;
                        // An empty or "0" value shows a no-increase message; any other value is
                        // shown as the increase amount with a currency unit.
                        if ("0".equals(yesterdaySales))
                            tv_yesterday_increase.setText("昨日销售额未增加");
                        else
                            tv_yesterday_increase.setText("昨日销售额增加 " + yesterdaySales + " 元");
                        tv_jifen.setText(TextUtils.isEmpty(model.getTotlePoint()) ? "0" : model.getTotlePoint());
                        tv_month_finished.setText(TextUtils.isEmpty(model.getFinishedOrder()) ? "0" : model.getFinishedOrder());
                        tv_having_joined.setText(TextUtils.isEmpty(model.getDidJoin()) ? "0" : model.getDidJoin());
                        // Stored so onResume can show the points total again without reloading.
                        AppApplication.userModel.setUserSaleDataModel(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after any success response, whether errorCode was "0" or parsing threw, so
                // the pull header always closes.
                mPtrFrame.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the header closes, and a toast appears only when the device has no
                // network connection.
                mPtrFrame.refreshComplete();
                if (!NetWorkUtil.isNetworkConnected(getActivity()))
                    T.showShort(getActivity(), "网络加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void initTitleBar() {
        titleBar = new TitleBar(getActivity(), title_bar, "首页");
        titleBar.view.setBackgroundColor(Color.TRANSPARENT);
        titleBar.head_img.setVisibility(View.VISIBLE);
        titleBar.message.setVisibility(View.VISIBLE);
        ImageOptions imageOptions = new ImageOptions.Builder().setFadeIn(true).setCircular(true).build();
        // Loads the user's avatar into the title bar as a circular image with a fade-in.
        x.image().bind(titleBar.head_img, AppApplication.userModel.getHeadUrl(), imageOptions);
        titleBar.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag before opening the page so the next onResume hides the badge
                // through haveNewNotifation.
                IS_HAVE_NEW_ANSWER = false;
                MobclickAgent.onEvent(getActivity(), "question_center");
                Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                intent.putExtra("TITLE", "品牌专家");
                intent.putExtra("WEB_URL", "http://sale.app.example/sub/v3/zj-list.html?member_id=" + AppApplication.userModel.getId());
                intent.putExtra("IS_WEB_RELOAD_ABLE", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the five header views registered in initListener.
        switch (v.getId()) {
            case R.id.btn_submit_order:
                MobclickAgent.onEvent(getActivity(), "submit_order");
                Intent submitIntent = new Intent(getActivity(), CommonWebActivity.class);
                submitIntent.putExtra("TITLE", "提交订单");
                submitIntent.putExtra("WEB_URL", "http://sale.app.example/sub/v3/submit.html");
                // Started for a result so onActivityResult can react to a completed submission.
                startActivityForResult(submitIntent, REQUEST_SUBMIT_ORDER);
                break;
            case R.id.btn_get_money:
                MobclickAgent.onEvent(getActivity(), "get_money");
                Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                intent.putExtra("TITLE", "提现");
                intent.putExtra("WEB_URL", "http://sale.app.example/sub/v3/tx.html?member_id=" + AppApplication.userModel.getId() + "&&brand_id=" + AppApplication.userModel.getBrand_id());
                startActivity(intent);
                break;
            case R.id.ll_jifen_history:
                MobclickAgent.onEvent(getActivity(), "jifen");
                Intent intentJifen = new Intent(getActivity(), JifenActivity.class);
                intentJifen.putExtra("TITLE", "全部积分记录");
                intentJifen.putExtra("WEB_URL", "http://sale.app.example/sub/v3/integral-All.html?member_id=" + AppApplication.userModel.getId());
                intentJifen.putExtra("IS_WEB_RELOAD_ABLE", true);
                startActivity(intentJifen);
                break;
            case R.id.ll_having_joined:
                // Sets the static PlanFragment.changePlanTab to "0" before switching MainActivity
                // to tab 2.
                PlanFragment.changePlanTab = "0";
                ((MainActivity) getActivity()).setCurrentTab(2);
                break;
            case R.id.ll_month_finished:
                ((MainActivity) getActivity()).setCurrentTab(1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the order-submission request flags web pages for reload and
        // switches to tab 1; any other result does nothing.
        if (requestCode == REQUEST_SUBMIT_ORDER) {
            if (resultCode == Activity.RESULT_OK) {
                BaseWebFragment.IS_RELOAD = true;
                ((MainActivity) getActivity()).setCurrentTab(1);
            }
        }
    }
}
