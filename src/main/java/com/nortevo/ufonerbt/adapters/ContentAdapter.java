/*
 * Binds a list of Content items to rows inflated from a layout the caller chooses. Each row shows
 * the track name, an image loaded by Picasso and an RBT marker set by
 * ProjectUtilsStatic.ShowListItemIsRbt. Each row view is reused through a ViewHolder stored as the
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.nortevo.ufonerbt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.Utils.ProjectUtilsStatic;
import com.nortevo.ufonerbt.restclient.Content;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Row count, getItem and getView read the items field, which setItemList replaces.
 */
public class ContentAdapter extends ArrayAdapter<Content> {
	Context context;
	List<Content> items;
	int resourceId;

	/**
	 * Keeps its own reference to data next to the one handed to ArrayAdapter, and getCount and
	 * getItem below read this reference, not ArrayAdapter's.
	 */
	public ContentAdapter(Context context, int resource, List<Content> data) {
		super(context, resource, data);
		this.context = context;
		this.items = data;
		this.resourceId = resource;
	}
	@Override
	public Content getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is non-null only for a recycled row, which already carries the
		// ContentViewHolder tag set below.
		View v = convertView;
		ContentViewHolder holder;
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(resourceId, null);
			holder = new ContentViewHolder();
			assert v != null;
			holder.imageURL = (ImageView) v.findViewById(R.id.imageURL);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.downloads = (TextView) v.findViewById(R.id.downloads);
			holder.view = v.findViewById(R.id.layoutRbt);
			v.setTag(holder);
		} else {
			holder = (ContentViewHolder) v.getTag();
		}

		Content obj=items.get(position);
		holder.title.setText(items.get(position).getTrackName());
		ProjectUtilsStatic.ShowListItemIsRbt(context, holder.view, obj.getRbtID());

		// The download view is hidden on every row, so its text is never set.
		holder.downloads.setVisibility(View.GONE);

		String songImage = items.get(position).getImage();
		// A null or empty URL shows stub_image instead of a recycled row's earlier image.
		if (songImage != null && songImage.length() > 0 ){
			Picasso.with(context).load(songImage).placeholder(R.drawable.stub_image).error(R.drawable.stub_image).into(holder.imageURL);
		} else {
			Picasso.with(context).load(R.drawable.stub_image).into(holder.imageURL);
		}
		return v;

	}

	private class ContentViewHolder {

		public TextView title=null;
		public ImageView imageURL=null;
		public TextView downloads=null;
		private View view =null;

	}

	/**
	 * Only this field changes. ArrayAdapter's own list, passed in the constructor, stays the one
	 * its add, remove and filter methods act on.
	 */
	public void setItemList(List<Content> itemList) {
		this.items = itemList;
	}
}
