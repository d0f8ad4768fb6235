/*
 * Adapts Category entries to rows built from category_row_item_flipper. Each row shows the
 * category name and an image loaded through Picasso from the category's image URL. Rows are
 * recycled with a holder kept in the view's tag. The title and image are set on every call, so a
 * recycled row always shows its current category.
 */
package com.nortevo.ufonerbt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.restclient.Category;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class CategoryAdapter extends ArrayAdapter<Category> {

	Context context;
	List<Category> items;
	int resourceId;
    private int min = 0;
    private int max = 1;
    private Random random;


    /**
     * resource goes only to ArrayAdapter; getView inflates category_row_item_flipper regardless of
     * it.
     */
    public CategoryAdapter(Context context, int resource,
                           List<Category> objects) {
		super(context, resource, objects);
		this.context = context;
		this.items = objects;
		resourceId = resource;
        random = new Random();
	}

	/**
	 * getCount is not overridden, so ArrayAdapter counts the list passed to the constructor, which
	 * is the same list getItem reads through items.
	 */
	@Override
	public Category getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
        CategoryViewHolder holder = null;
		// A null convertView means there is no row to reuse: one is inflated and its image and
		// title views are cached in a new holder.
		if (v == null) 
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.category_row_item_flipper, null);
			
			holder = new CategoryViewHolder();

            assert v != null;
			holder.categoryImage = (ImageView)v.findViewById(R.id.categoryImage);
			holder.categoryTitle = (TextView)v.findViewById(R.id.categoryTitle);
			v.setTag(holder);
		} else {
			holder = (CategoryViewHolder) v.getTag();
		}

        // The title is overwritten on every call, so a recycled row drops the previous category's
        // name.
        holder.categoryTitle.setText(items.get(position).getName());

        // Picasso cancels any earlier request for the same ImageView, so a recycled row does not
        // receive the previous item's image. It refuses an empty path, which is sent as null.
        String categoryImage = items.get(position).getCategoryImage();
        Picasso.with(context).load(categoryImage == null || categoryImage.isEmpty() ? null : categoryImage).into(holder.categoryImage);

		return v;
	}

    private void showImage(String categoryName, ImageView imageView) {

        if (categoryName.toLowerCase().endsWith("weekly")) {
            Picasso.with(context).load(R.drawable.top_weekly).into(imageView);
        }

        else if (categoryName.toLowerCase().contains("ufone")){
            Picasso.with(context).load(R.drawable.ufone).into(imageView);
        }

        else if (categoryName.toLowerCase().endsWith("monthly")){
            Picasso.with(context).load(R.drawable.top_monthly).into(imageView);
        }

        else if (categoryName.toLowerCase().contains("bollywood")){
            Picasso.with(context).load(R.drawable.bollywood).into(imageView);
        }

        else if (categoryName.toLowerCase().contains("western")){
            Picasso.with(context).load(R.drawable.western).into(imageView);
        }

        else if (categoryName.toLowerCase().contains("dialogues")){
            Picasso.with(context).load(R.drawable.dialogues).into(imageView);
        }

        else if (categoryName.toLowerCase().contains("foreign")){
            Picasso.with(context).load(R.drawable.foreign).into(imageView);
        }

        else if (categoryName.toLowerCase().startsWith("funny")){
            Picasso.with(context).load(R.drawable.funny).into(imageView);
        }

        else if (categoryName.toLowerCase().startsWith("pakistani")){
            Picasso.with(context).load(R.drawable.pakistani).into(imageView);
        }

        else if (categoryName.toLowerCase().contains("corporate")){
            Picasso.with(context).load(R.drawable.corporate).into(imageView);
        }

        else if (categoryName.toLowerCase().contains("religious")) {
            Picasso.with(context).load(R.drawable.religious).into(imageView);
        }
    }

    private class CategoryViewHolder {
		public TextView categoryTitle = null;
        public TextView categoryTitleFlip = null;
        public ImageView categoryImage = null;
        public ImageView imageView1 = null;
        public ImageView imageView2 = null;
        public ImageView imageView3 = null;
        public ImageView imageView4 = null;
        public ViewFlipper viewFlipper = null;
	}

}
