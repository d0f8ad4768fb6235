/*
 * Shows SubCategory rows with a name and an image, inflating a layout the caller chooses and
 * reusing views through a SubcategoryViewHolder in the view's tag. The image first goes through
 * ProjectUtilsStatic.isSetImage. When that returns false and a category with contents was given,
 * Picasso loads a random content image from that category, with the ufone drawable as placeholder
 * and error image.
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
import com.nortevo.ufonerbt.restclient.Category;
import com.nortevo.ufonerbt.restclient.SubCategory;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class SubcategoryAdapter extends ArrayAdapter<SubCategory> {
	Context context;
	List<SubCategory> items;
	int resourceId;
	private int max =9;
	private int min =0 ;
	Category category;
	private Random random;
	/**
	 * Only the four-argument constructor sets category and random; without them rows show no image.
	 */
	public  SubcategoryAdapter(Context context, int resource, List<SubCategory> data) {
		super(context, resource, data);
		this.context = context;
		this.items = data;
		this.resourceId = resource;
	}

	public  SubcategoryAdapter(Context context, int resource, List<SubCategory> data, Category category) {
		super(context, resource, data);
		this.context = context;
		this.items = data;
		this.resourceId = resource;
		this.category=category;
		this.random = new Random();
	}

	@Override
	public SubCategory getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		SubcategoryViewHolder holder;
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(resourceId, null);
			holder = new SubcategoryViewHolder();
			assert v != null;
			holder.title = (TextView) v.findViewById(R.id.subcategoryTitle);
			holder.image = (ImageView) v.findViewById(R.id.subcategoryImage);
			v.setTag(holder);
		} else {
			holder = (SubcategoryViewHolder) v.getTag();
		}
		holder.title.setText(items.get(position).getName());
		// With a null category or a category with no contents, this call does not touch the image
		// view.
		if (category != null && category.getContents().size()> 0) {
			// fall back to a random image from the category's contents
			if (!ProjectUtilsStatic.isSetImage(context, items,position, holder.image)){
				// With min at 0 the bound is the content count, so for 4 contents nextInt(4)
				// yields 0 to 3, always a valid index. A new pick is made each time the row is
				// bound, so the image can change when the row scrolls back into view.
				int randomImageNumber = random.nextInt(category.getContents().size() - min) + min;
				Picasso.with(context).load(category.getContents().get(randomImageNumber).getImage()).placeholder(R.drawable.ufone).error(R.drawable.ufone).into(holder.image);
			}
		}
		return v;
	}

	private class SubcategoryViewHolder {
		public TextView title=null;
		public ImageView image=null;
	}


}
