/*
 * Shows NamazLocationModel rows, each with a city name, a city image loaded by Picasso and a set
 * button. The button passes the row's local ID to NamazActivity.setLocation. Rows are always
 * inflated from the namaz_location_item layout, whatever resource id the constructor receives, and
 * are reused through a CitiesViewHolder kept in the view's tag. getCount and getItem read the
 * items field, which setItemList replaces.
 */
package com.nortevo.ufonerbt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevo.ufonerbt.NamazActivity;
import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.ErrorModel;
import com.nortevo.ufonerbt.restclient.NamazLocationModel;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LocationAdapter extends ArrayAdapter<NamazLocationModel> implements Observer {
	public static final String RBT_PATH = "rbt_path";
	public static final String RBT_TITLE = "rbt_title";
	public static final String RBT_IMAGE = "rbt_image";
	public static final String RBT_ID= "rbt_id";

	Context context;
	NamazActivity namazActivity;
	List<NamazLocationModel> items;

	/**
	 * The resource id only reaches ArrayAdapter, since getView always inflates
	 * namaz_location_item. Views are inflated with the activity's application context, while
	 * clicks go back to the activity itself.
	 */
	public LocationAdapter(NamazActivity namazActivity, int resource, List<NamazLocationModel> data) {
		super(namazActivity.getApplicationContext(), resource, data);
		this.context = namazActivity.getApplicationContext();
		this.namazActivity = namazActivity;
		this.items = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		CitiesViewHolder holder;
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.namaz_location_item, null);
			holder = new CitiesViewHolder();
			holder.tvCityName = (TextView) v.findViewById(R.id.title);
			holder.btnSet = (Button) v.findViewById(R.id.btnSet);
			holder.image = (ImageView) v.findViewById(R.id.image);
			assert v != null;
			v.setTag(holder);
		} else {
			holder = (CitiesViewHolder) v.getTag();
		}
		holder.tvCityName.setText(items.get(position).getCityName());
		// A new listener replaces the one from the row's earlier binding, so a recycled view acts
		// on its current position rather than the one it first showed.
		holder.btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// items is read when the button is clicked, so after setItemList the position
				// indexes the new list.
				namazActivity.setLocation(items.get(position).getLocalID());
			}
		});

		String cityImage = items.get(position).getCityImage();
		// A null or empty image URL shows stub_image instead of a recycled row's earlier image.
		if (cityImage != null && cityImage.length() > 0 ){
			Picasso.with(context).load(cityImage).placeholder(R.drawable.stub_image).error(R.drawable.stub_image).into(holder.image);
		} else {
			Picasso.with(context).load(R.drawable.stub_image).into(holder.image);
		}


		return v;
	}

	@Override
	public void update(Observable observable, Object data) {
		BaseModel model = (BaseModel) data;
		if (model instanceof ErrorModel) {
		}
	}

	@Override
	public NamazLocationModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	private class CitiesViewHolder {
		public TextView tvCityName=null;
		public Button btnSet=null;
		public ImageView image=null;

	}

	/**
	 * Only this adapter's field changes, and ArrayAdapter's own list from the constructor is left
	 * as it was.
	 */
	public void setItemList(List<NamazLocationModel> itemList) {
		this.items = itemList;
	}

}
