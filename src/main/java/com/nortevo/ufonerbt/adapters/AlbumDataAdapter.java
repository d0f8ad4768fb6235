/*
 * Adapts a list of AlbumDataModel tracks to rows built from the layout passed to the constructor.
 * Each row shows the track name and image and hides the downloads text. A row is highlighted
 * through ProjectUtilsStatic when its RBT ID equals the stored selected ID. Rows are recycled with
 * a view holder kept in the view's tag.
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
import com.nortevo.ufonerbt.restclient.AlbumDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AlbumDataAdapter extends ArrayAdapter<AlbumDataModel> {

	Context context;
	List<AlbumDataModel> items;
	int resourceId;

	public AlbumDataAdapter(Context context, int resource,
                            List<AlbumDataModel> objects) {
		super(context, resource, objects);
		this.context = context;
		this.items = objects;
		resourceId = resource;
	}

	/**
	 * getItem and getCount read the items field, not the list held by ArrayAdapter, so after
	 * setItemList both report the new list.
	 */
	@Override
	public AlbumDataModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		ContentViewHolder holder = null;
		if (v == null) 
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with no parent, so the layout params on the XML root are not
			// applied.
			v = mInflater.inflate(resourceId, null);
			
			holder = new ContentViewHolder();
			assert v != null;
			holder.imageURL = (ImageView) v.findViewById(R.id.imageURL);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.downloads = (TextView) v.findViewById(R.id.downloads);
			holder.layoutRbt = v.findViewById(R.id.layoutRbt);

			// The holder is stored in the tag so a recycled view skips the findViewById lookups on
			// later calls.
			v.setTag(holder);
		} else {
			holder = (ContentViewHolder) v.getTag();
		}
		
		AlbumDataModel model = items.get(position);
		holder.title.setText(items.get(position).getTrackName());

		// Runs for every row, fresh or recycled, because the helper resets the background before
		// deciding whether to highlight.
		ProjectUtilsStatic.ShowListItemIsRbt(context,holder.layoutRbt, model.getRbtID());


		holder.downloads.setVisibility(View.GONE);

		String songImageURL = items.get(position).getImage();
		// A null or empty URL shows stub_image, which is also shown while loading and when
		// loading fails.
		if (songImageURL != null && songImageURL.length() > 0)
			Picasso.with(context).load(songImageURL).placeholder(R.drawable.stub_image).error(R.drawable.stub_image).into(holder.imageURL);
		else
			Picasso.with(context).load(R.drawable.stub_image).into(holder.imageURL);

		return v;
	}

	/**
	 * Only swaps the reference; the list is not redrawn until notifyDataSetChanged is called.
	 */
	public void setItemList(List<AlbumDataModel> itemList) {
		items = itemList;
	}
	
	private class ContentViewHolder {
		public TextView title = null;
		public ImageView imageURL = null;
		public TextView downloads = null;
		public View layoutRbt = null;
	}

}
