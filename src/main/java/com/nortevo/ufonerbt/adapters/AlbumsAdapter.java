/*
 * Adapts AlbumsModel entries to rows of the album_row_item layout, showing only each album's tone
 * box name. Views are recycled through a holder stored in the view's tag.
 */
package com.nortevo.ufonerbt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.restclient.AlbumsModel;

import java.util.List;

public class AlbumsAdapter extends ArrayAdapter<AlbumsModel> {

    Context context;
    List<AlbumsModel> items;

    /**
     * resource is passed only to ArrayAdapter; getView always inflates album_row_item.
     */
    public AlbumsAdapter(Context context, int resource, List<AlbumsModel> objects) {
        super(context, resource, objects);
        this.context = context;
        items = objects;
    }

    @Override
    public AlbumsModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        AlbumsViewHolder holder = null;
        if (v == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflater.inflate(R.layout.album_row_item, null);

            holder = new AlbumsViewHolder();
            holder.tvToneBoxName = (TextView) v.findViewById(R.id.tvToneBoxName);

            assert v != null;
            v.setTag(holder);
        } else {
            holder = (AlbumsViewHolder) v.getTag();
        }

        // Set on every call, fresh or recycled, so a reused row never shows an earlier album's
        // name.
        holder.tvToneBoxName.setText(items.get(position).getToneBoxName());

        return v;
    }

    /**
     * Replaces the list that getItem, getCount and getView read; this call does not refresh the
     * view.
     */
    public void setItemList(List<AlbumsModel> itemList) {
        items = itemList;
    }

    private class AlbumsViewHolder {
        public TextView tvToneBoxName;
        public TextView tvToneBoxDescription;
        public TextView tvSpName;
    }
}
