/*
 * Adapts the user's album library to rows of library_row_item and routes row actions back to the
 * owning FragmentAlbumsLibrary. Tapping the name opens AlbumData_ with the album's tone box ID and
 * code. The delete and set buttons pass the album to the fragment's deleteAlbum and setAlbum. Rows
 * come from the adapter's own items list and are recycled through a holder in the view's tag.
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

import com.nortevo.ufonerbt.AlbumData_;
import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.fragments.FragmentAlbumsLibrary;
import com.nortevo.ufonerbt.restclient.AlbumsModel;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.ErrorModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AlbumsLibAdapter extends ArrayAdapter<AlbumsModel> implements Observer {

    Context context;
    List<AlbumsModel> items;
    FragmentAlbumsLibrary fragAlbums;

    /**
     * The fragment must already be attached to an activity, because getActivity() is called here
     * to get the application context.
     */
    public AlbumsLibAdapter(FragmentAlbumsLibrary fragAlbums, int resource, List<AlbumsModel> objects) {

        super(fragAlbums.getActivity().getApplicationContext(), resource, objects);

        this.context = fragAlbums.getActivity().getApplicationContext();
        this.fragAlbums = fragAlbums;
        this.items = objects;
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
            // Inflation uses the application context kept above, not the fragment's activity.
            v = mInflater.inflate(R.layout.library_row_item, null);

            holder = new AlbumsViewHolder();
            holder.tvToneBoxName = (TextView) v.findViewById(R.id.tvToneBoxName);
            holder.btnDelete = (Button) v.findViewById(R.id.btnDelete);
            holder.btnSet = (Button) v.findViewById(R.id.btnSet);

            assert v != null;
            v.setTag(holder);
        } else {
            holder = (AlbumsViewHolder) v.getTag();
        }

        holder.tvToneBoxName.setText(items.get(position).getToneBoxName());

        // Listeners are set again on each getView call so a recycled row's name and buttons
        // capture the current position, not the one the row was first built for.
        holder.tvToneBoxName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlbumsModel album = items.get(position);

                if (album != null) {
                    Intent i = new Intent(context, AlbumData_.class);
                    i.putExtra("toneboxid", album.getToneBoxID());
                    i.putExtra("toneBoxCode", album.getToneBoxCode());
                    // Started through the fragment rather than the stored application context, so
                    // the launch runs from the hosting activity and needs no new-task flag.
                    fragAlbums.startActivity(i);
                }

            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album is looked up at click time from items, so a setItemList before the
                // click changes which album is passed.
                fragAlbums.deleteAlbum(items.get(position));
            }
        });

        holder.btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragAlbums.setAlbum(items.get(position));
            }
        });
        return v;
    }

    public void setItemList(List<AlbumsModel> itemList) {
        items = itemList;
    }

    /**
     * btnSet and btnDelete are typed as TextView; Button extends TextView, so the Buttons found in
     * getView fit these fields.
     */
    private class AlbumsViewHolder {
        public TextView tvToneBoxName;
        public TextView tvToneBoxDescription;
        public TextView btnSet;
        public TextView btnDelete;
        public TextView tvSpName;
    }

    @Override
    public void update(Observable observable, Object data) {
        BaseModel baseModel = (BaseModel) data; 
        if (baseModel instanceof ErrorModel) {

        }
    }
}
