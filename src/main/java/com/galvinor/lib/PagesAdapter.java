/*
 * Backs a ListView of pages from its own list: the constructor and addItem append into mData,
 * getView fills a pages_row for each position, and Picasso loads the picture into it.
 */
package com.galvinor.lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvinor.fbvideofeeds.R;

import java.util.ArrayList;

/**
 * ListView adapter for page rows: picture, name and about text.
 */
public class PagesAdapter extends BaseAdapter {

    /**
     * Only the entries are taken over; the caller's list object is not kept, so adding to it later
     * changes nothing here.
     */
    ArrayList<Pages> mData = new ArrayList<>();

    public PagesAdapter(ArrayList<Pages> data) {
        mData.addAll(data);
    }

    /**
     * Appends rather than replaces, and does not notify the list itself.
     */
    public void addItem(ArrayList<Pages> data) {
        mData.addAll(data);
    }

    public Pages getItemFromPosition(int position) {
        return mData.get(position);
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
        // The id is just the position, so a row's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pages_row, parent, false);
        }
        Pages item = mData.get(position);
        ((TextView) convertView.findViewById(R.id.page_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.page_description)).setText(item.getDescription());
        Picasso.with(parent.getContext()).load(item.getProfile_picture_src())
                .into((ImageView) convertView.findViewById(R.id.page_pic));
        return convertView;
    }
}
