/*
 * Lists the user's library tones as Content rows and hands row actions back to the owning
 * FragmentUtunesLibrary. Tapping the name opens MusicPlayerActivity_ with the track's preview
 * path, name, image and RBT id as extras, while the delete and set buttons call the fragment's
 * deleteTone and setTone. Rows come from the library_row_item layout, are reused through a
 * ToneViewHolder in the view's tag, and show the RBT marker through
 * ProjectUtilsStatic.ShowListItemIsRbt.
 */
package com.nortevo.ufonerbt.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.ufonerbt.MusicPlayerActivity_;
import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.Utils.ProjectUtilsStatic;
import com.nortevo.ufonerbt.fragments.FragmentUtunesLibrary;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.Content;
import com.nortevo.ufonerbt.restclient.ErrorModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UtunesLibAdapter extends ArrayAdapter<Content> implements Observer {
	/**
	 * These strings are the extra keys put on the player intent, and the player must read the same
	 * keys to get the values.
	 */
	public static final String RBT_PATH = "rbt_path";
	public static final String RBT_TITLE = "rbt_title";
	public static final String RBT_IMAGE = "rbt_image";
	public static final String RBT_ID= "rbt_id";

	Context context;
	FragmentUtunesLibrary fragUtunes;
	List<Content> items;

	/**
	 * parent.getActivity() is called here, so the fragment must already be attached to an activity
	 * when the adapter is built.
	 */
	public UtunesLibAdapter(FragmentUtunesLibrary parent, int resource, List<Content> data) {
		super(parent.getActivity().getApplicationContext(), resource, data);
		this.context = parent.getActivity().getApplicationContext();
		this.fragUtunes = parent;
		this.items = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ToneViewHolder holder;
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.library_row_item, null);
			holder = new ToneViewHolder();
			holder.tvToneBoxName = (TextView) v
					.findViewById(R.id.tvToneBoxName);
			holder.btnDelete = (Button) v
					.findViewById(R.id.btnDelete);
			holder.btnSet = (Button) v
					.findViewById(R.id.btnSet);

			holder.layoutRbt = v
					.findViewById(R.id.layoutRbt);

			assert v != null;
			v.setTag(holder);
		} else {
			holder = (ToneViewHolder) v.getTag();
		}

		final Content model = items.get(position);
		holder.tvToneBoxName.setText(items.get(position).getTrackName());
		// Listeners are set on every bind, replacing those of a recycled row, and each one reads
		// items at click time using the captured position.
		holder.tvToneBoxName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Content model = items.get(position);
				if (model != null) {
					Intent intent = new Intent(context, MusicPlayerActivity_.class);
					intent.putExtra(RBT_PATH, model.getTrackPreview());
					intent.putExtra(RBT_TITLE, model.getTrackName());
					intent.putExtra(RBT_IMAGE, model.getImage());
					intent.putExtra(RBT_ID, model.getRbtID());
					// The activity is started through the fragment, so the launch goes through the
					// fragment's host activity rather than the application context held in
					// context.
					fragUtunes.startActivity(intent);
				}
			}
		});

		ProjectUtilsStatic.ShowListItemIsRbt(context, holder.layoutRbt, model.getRbtID());

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragUtunes.deleteTone(items.get(position));
			}
		});
		holder.btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragUtunes.setTone(items.get(position));
			}
		});
		return v;
	}

	@Override
	public void update(Observable observable, Object data) {
		BaseModel model = (BaseModel) data;
		if (model instanceof ErrorModel) {
		}
	}

	@Override
	public Content getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	private class ToneViewHolder {
		public TextView tvToneBoxName=null;
		public TextView tvToneBoxDescription=null;
		public TextView tvSpName=null;
		/**
		 * Declared as TextView although getView assigns Button views. Button is a TextView
		 * subclass, so the assignments compile and the click listeners work the same.
		 */
		public TextView btnDelete=null;
		public TextView btnSet=null;

		public View layoutRbt=null;
	}

	/**
	 * Only this adapter's field changes, and ArrayAdapter keeps the list passed to the
	 * constructor.
	 */
	public void setItemList(List<Content> itemList) {
		this.items = itemList;
	}
}
