/*
 * Binds a list of TrainModel items to training rows in a ListView and reuses inflated rows through
 * a view holder stored as each row's tag. The list is the same instance TrainListActivity refills,
 * so changes appear after notifyDataSetChanged. getView loads the thumbnail through the xUtils
 * image manager, then fills in the title, brief and time, a points label, a new marker and a brand
 * tag.
 */
package com.fentetor.kohler_salesman.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.model.TrainModel;

import java.util.List;

import org.xutils.ImageManager;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TrainAdapter extends BaseAdapter {

	private List<TrainModel> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageOptions mImageOptions;
	private ImageManager mImageManager;

	public TrainAdapter(Context context, List<TrainModel> data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = data;
		mImageManager = x.image();
		// Rows show the default_img drawable while their thumbnail is loading.
		mImageOptions = new ImageOptions.Builder()
				.setLoadingDrawableId(R.drawable.default_img)
				.build();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is built only when a row is first inflated; recycled rows reuse its view
		// references.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.train_item, null);
			convertView.setTag(new TrainViewHolder(convertView));
		}
		TrainViewHolder holder = (TrainViewHolder) convertView.getTag();
		TrainModel trainModel = mData.get(position);
		mImageManager.bind(holder.img, trainModel.getTmb(), mImageOptions);
		holder.title.setText(trainModel.getTitle());
		holder.content.setText(trainModel.getBrief());
		holder.time.setText(trainModel.getTime());
		// The points label shows only when is_read is "1" and the point value is neither empty nor
		// "0"; for example, is_read "1" with point "5" shows "+5" plus the points suffix, while
		// point "0" hides it.
		if ("1".equals(trainModel.getIs_read())) {
			if (TextUtils.isEmpty(trainModel.getPoint()) || "0".equals(trainModel.getPoint())) {
				holder.jifen.setVisibility(View.GONE);
				holder.jifen.setText("+" + trainModel.getPoint() + "积分");
			} else {
				holder.jifen.setVisibility(View.VISIBLE);
				holder.jifen.setText("+" + trainModel.getPoint() + "积分");
			}
		} else {
			// When is_read is anything other than "1", the label is hidden whatever the point
			// value.
			holder.jifen.setVisibility(View.GONE);
		}
		// Both branches set the visibility because a recycled row may still carry the previous
		// item's marker.
		if (trainModel.isNew()) {
			holder.iv_is_new.setVisibility(View.VISIBLE);
		} else {
			holder.iv_is_new.setVisibility(View.GONE);
		}
		// Matches the brand type against the KL, NWD and JD constants; any other value shows
		// img_null, which also replaces a tag left on a recycled row.
		if (AppApplication.KL.equals(trainModel.getBrandType())) {
			holder.iv_brand_tag.setImageResource(R.mipmap.tag_kl);
		}else if (AppApplication.NWD.equals(trainModel.getBrandType())) {
			holder.iv_brand_tag.setImageResource(R.mipmap.tag_nwd);
		} else if (AppApplication.JD.equals(trainModel.getBrandType())) {
			holder.iv_brand_tag.setImageResource(R.mipmap.tag_jd);
		}else {
			holder.iv_brand_tag.setImageResource(R.mipmap.img_null);
		}
		return convertView;
	}

	class TrainViewHolder {
		private ImageView img;
		private TextView title;
		private TextView content;
		private TextView jifen;
		private ImageView iv_is_new;
		private TextView time;
		private ImageView iv_brand_tag;

		public TrainViewHolder(View v) {
			img = v.findViewById(R.id.img);
			title = v.findViewById(R.id.title);
			content = v.findViewById(R.id.content);
			jifen = v.findViewById(R.id.jifen);
			iv_is_new = v.findViewById(R.id.iv_is_new);
			time = v.findViewById(R.id.time);
			iv_brand_tag = v.findViewById(R.id.iv_brand_tag);
		}
	}
}
