/*
 * Binds a list of NewsModel items to news rows in a ListView and reuses inflated rows through a
 * view holder stored as each row's tag. The list is held by reference, so its owner changes it and
 * calls notifyDataSetChanged. getView loads the thumbnail through the xUtils image manager, then
 * fills in the title, brief, time, new marker and brand tag.
 */
package com.fentetor.kohler_salesman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.model.NewsModel;

import java.util.List;

import org.xutils.ImageManager;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class NewsAdapter extends BaseAdapter {

	private List<NewsModel> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageOptions mImageOptions;
	private ImageManager mImageManager;

	public NewsAdapter(Context context, List<NewsModel> data) {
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
		// references and skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item, null);
			convertView.setTag(new NewsViewHolder(convertView));
		}
		NewsViewHolder holder = (NewsViewHolder) convertView.getTag();
		NewsModel newsModel = mData.get(position);
		mImageManager.bind(holder.img, newsModel.getTmb(), mImageOptions);
		holder.title.setText(newsModel.getTitle());
		holder.content.setText(newsModel.getBrief());
		holder.time.setText(newsModel.getTime());
		// Both branches set the visibility because a recycled row may still carry the previous
		// item's state.
		if (newsModel.isNew()) {
			holder.iv_is_new.setVisibility(View.VISIBLE);
		} else {
			holder.iv_is_new.setVisibility(View.GONE);
		}
		// Matches the brand type against the KL, NWD and JD constants; any other value shows
		// img_null, which also clears a tag left on a recycled row.
		if (AppApplication.KL.equals(newsModel.getBrandType())) {
			holder.iv_brand_tag.setImageResource(R.mipmap.tag_kl);
		}else if (AppApplication.NWD.equals(newsModel.getBrandType())) {
			holder.iv_brand_tag.setImageResource(R.mipmap.tag_nwd);
		} else if (AppApplication.JD.equals(newsModel.getBrandType())) {
			holder.iv_brand_tag.setImageResource(R.mipmap.tag_jd);
		}else {
			holder.iv_brand_tag.setImageResource(R.mipmap.img_null);
		}
		return convertView;
	}

	class NewsViewHolder {
		private ImageView img;
		private TextView title;
		private TextView content;
		private TextView time;
		private ImageView iv_is_new;
		private ImageView iv_brand_tag;

		public NewsViewHolder(View view) {
			img = view.findViewById(R.id.img);
			title = view.findViewById(R.id.title);
			content = view.findViewById(R.id.content);
			time = view.findViewById(R.id.time);
			iv_is_new = view.findViewById(R.id.iv_is_new);
			iv_brand_tag = view.findViewById(R.id.iv_brand_tag);
		}
	}
}
