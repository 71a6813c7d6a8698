/*
 * Shows a pull-to-refresh list of training items for the brand and type passed in the launching
 * Intent, fetched by POST and marked new or already read. onCreate injects the views, then builds
 * the title bar and the list; a deferred auto-refresh triggers the PtrHandler, which calls
 * loadData, whose callback refills mTrainList in place, the same list TrainAdapter renders. Read
 * state lives in SharedPreferences under TRAIN_HAD_READ as comma-joined ids. A tap appends the id
 * there and opens TrainDetailActivity, and each load clears the new flag of any item whose id is
 * stored. An OK result from the detail screen triggers another refresh.
 */
package com.fentetor.kohler_salesman.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.adapter.TrainAdapter;
import com.fentetor.kohler_salesman.model.TrainModel;
import com.fentetor.kohler_salesman.util.L;
import com.fentetor.kohler_salesman.util.NetWorkUtil;
import com.fentetor.kohler_salesman.util.T;
import com.fentetor.kohler_salesman.view.CommonRefreshHeader;
import com.fentetor.kohler_salesman.view.TitleBar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TrainListActivity extends BaseActivity {

	/**
	 * Type code from EXTRA_TYPE, sent to the server and used by initTitleBar to choose the title;
	 * codes "1" to "5" have titles, and any other code leaves the title empty.
	 */
	private String mType;
	private String mBrandId;
	/**
	 * Shared by reference with TrainAdapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<TrainModel> mTrainList = new ArrayList<>();

	@ViewInject(android.R.id.list)
	private ListView list_view;

	@ViewInject(R.id.rotate_header_list_view_frame)
	private PtrClassicFrameLayout mPtrFrame;

	@ViewInject(R.id.tv_no_data)
	private TextView tv_no_data;

	@ViewInject(R.id.iv_load_fail)
	private ImageView iv_load_fail;

	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;

	private TitleBar titleBar;
	private TrainAdapter mTrainAdapter;
	/**
	 * Intent extra keys a caller uses to pass the brand id and type code.
	 */
	public static final String BRAND_ID = "BRAND_ID";
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_list);
		// Must come after setContentView so the @ViewInject fields resolve against the inflated
		// layout; every init step below uses them.
		x.view().inject(this);

		sp = getSharedPreferences("APP_NAME", MODE_PRIVATE);

		// Extras are read before initTitleBar because it switches on mType.
		mType = getIntent().getStringExtra(EXTRA_TYPE);
		mBrandId = getIntent().getStringExtra(BRAND_ID);
		initTitleBar();
		initListView();
	}

	private void initListView() {
		mTrainAdapter = new TrainAdapter(this, mTrainList);
		list_view.setAdapter(mTrainAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TrainModel trainModel = mTrainList.get(position);
				// Tapping the same item again appends its id a second time; loadData only tests
				// membership, so repeats change nothing.
				String had_read = sp.getString("TRAIN_HAD_READ", "");
				trainModel.setNew(false);
				// read ids are kept as a comma-separated list
				sp.edit().putString("TRAIN_HAD_READ", had_read + trainModel.getId() + ",").apply();
				// Redraws at once so the tapped row loses its new marker without waiting for a
				// reload.
				mTrainAdapter.notifyDataSetChanged();
				Intent i = new Intent(TrainListActivity.this, TrainDetailActivity.class);
				i.putExtra("ID", trainModel.getId());
				i.putExtra("TITLE", trainModel.getTitle());
				i.putExtra("WEB_URL", "http://sale.example/sub/v3/train.html?detail_id=" + trainModel.getId());
				i.putExtra("TYPE", "cultivate");
				i.putExtra("jifen", trainModel.getPoint());
				i.putExtra("is_read", trainModel.getIs_read());
				i.putExtra("duration",trainModel.getDuration());
				// The request code lets onActivityResult recognise the return from the detail
				// screen.
				startActivityForResult(i, REQUEST_TO_DETAIL);
			}
		});

		// Deferred so it runs after onCreate returns, by which time the PtrHandler below is
		// installed and the refresh reaches loadData.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh(true);
			}
		}, 150);

		CommonRefreshHeader header = new CommonRefreshHeader(this);
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// Pulling meets 1.7 resistance and must reach 1.2 times the header height; with
		// pull-to-refresh off, the refresh starts on release, and the header stays shown while
		// loading.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		// This image is the retry control that onError shows when nothing has loaded; without a
		// network connection it only shows a toast.
		iv_load_fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkConnected(TrainListActivity.this)) {
					iv_load_fail.setVisibility(View.GONE);
					mPtrFrame.autoRefresh();
				} else {
					T.showShort(TrainListActivity.this, "请联网后再试");
				}
			}
		});
	}

	private void loadData() {
		// Posts the logged-in user's id from AppApplication together with the brand id and type
		// code.
		RequestParams params = new RequestParams("http://sale.example/v3/index.php/my_api/train");
		params.addBodyParameter("member_id", AppApplication.userModel.getId());
		params.addBodyParameter("brand_id", mBrandId);
		params.addBodyParameter("type", mType);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				L.i(result);
				try {
					// Makes the list visible again in case an earlier onError hid it.
					list_view.setVisibility(View.VISIBLE);
					JSONObject json = new JSONObject(result);
					// Only errorCode "0" replaces the list; any other code keeps the previous
					// items and only updates the empty-state text.
					if ("0".equals(json.optString("errorCode", ""))) {
						mTrainList.clear();
						List<TrainModel> tl = JSON.parseArray(json.optString("data", ""), TrainModel.class);
						// parseArray can return null, in which case the list stays empty after the
						// clear.
						if (tl != null) for (TrainModel d : tl) {
							mTrainList.add(d);
						}

						String had_read = sp.getString("TRAIN_HAD_READ", "");
						// For example, "12,15," splits into "12" and "15" because String.split
						// drops trailing empty strings, so the items with ids 12 and 15 lose their
						// new flag.
						String[] ids = had_read.split(",");
						for (String id : ids) {
							for (TrainModel trainModel : mTrainList) {
								if (id.equals(trainModel.getId())) {
									trainModel.setNew(false);
								}
							}
						}

						mTrainAdapter.notifyDataSetChanged();

						if (mTrainList.size() == 0) {
							// The empty-state text appears 800 ms later, while a non-empty result
							// hides it at once.
							tv_no_data.postDelayed(new Runnable() {
								@Override
								public void run() {
									tv_no_data.setVisibility(View.VISIBLE);
								}
							}, 800);
						} else {
							tv_no_data.setVisibility(View.GONE);
						}
					} else {
						if (mTrainList.size() == 0) {
							tv_no_data.postDelayed(new Runnable() {
								@Override
								public void run() {
									tv_no_data.setVisibility(View.VISIBLE);
								}
							}, 800);
						} else {
							tv_no_data.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response shows a short toast, and the refresh below still
					// completes.
					T.showShort(TrainListActivity.this, "刷新数据失败");
				}
				// Ends the header animation on every success path; setEnabled(true) turns pulling
				// back on after onError disabled it.
				mPtrFrame.refreshComplete();
				mPtrFrame.setEnabled(true);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mPtrFrame.refreshComplete();
				// With nothing loaded, the list is hidden, the retry image is shown and pulling is
				// disabled until a later success; otherwise the old items stay and a toast reports
				// the failure.
				if (mTrainList.size() == 0) {
					list_view.setVisibility(View.GONE);
					iv_load_fail.setVisibility(View.VISIBLE);
					mPtrFrame.setEnabled(false);
				} else {
					T.showShort(TrainListActivity.this, "刷新数据失败");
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

	private void initTitleBar() {
		titleBar = new TitleBar(this, title_bar, "");
		titleBar.back.setVisibility(View.VISIBLE);
		titleBar.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each known type code sets a fixed title; unmatched codes keep the empty title given to
		// TitleBar.
		switch (mType) {
			case "1":
				titleBar.title.setText("新品");
				break;
			case "2":
				titleBar.title.setText("明星产品");
				break;
			case "3":
				titleBar.title.setText("产品 FAQ");
				break;
			case "4":
				titleBar.title.setText("客户关系");
				break;
			case "5":
				titleBar.title.setText("销售技巧");
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the detail screen re-fetches the list, with the same 150 ms
		// deferral as the first load.
		if (requestCode == REQUEST_TO_DETAIL && resultCode == RESULT_OK) {
			mPtrFrame.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPtrFrame.autoRefresh(true);
				}
			}, 150);
		}
	}

	private static final int REQUEST_TO_DETAIL = 0;
}
