/*
 * Feeds a RecyclerView of favourite pages from a static list that the constructor copies, binding
 * each row's name, description and Picasso-loaded picture. A tap passes the page's id and name to
 * the static ThreeFragment.SuggestedPageListener and selects the first tab of the static
 * MainActivity. A long press opens a dialog that either removes the page from this list and from
 * ThreeFragment.pages_id, or makes it OneFragment's default page. Other code must set mainActivity
 * and listener first: listener is checked for null, while mainActivity is used directly.
 */
package com.galvinor.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.galvinor.fbvideofeeds.MainActivity;
import com.galvinor.fbvideofeeds.OneFragment;
import com.galvinor.fbvideofeeds.R;
import com.galvinor.fbvideofeeds.ThreeFragment;

import java.util.ArrayList;

public class FavoritePagesAdapter extends RecyclerView.Adapter<FavoritePagesAdapter.ViewHolder> {
    /**
     * Static, so the row handlers read the list of the most recently built adapter.
     */
    public static ArrayList<Pages> mData = null;
    public static MainActivity mainActivity;
    /**
     * Set from outside this class; while it is null, taps on rows do nothing.
     */
    public static ThreeFragment.SuggestedPageListener listener;

    public FavoritePagesAdapter(ArrayList<Pages> data) {
        mData = new ArrayList<>();
        mData.addAll(data);
    }

    @Override
    public FavoritePagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View favoritePagesView = LayoutInflater.from(context).inflate(R.layout.pages_row, parent, false);
        // The holder keeps the parent's context for Picasso loads and for the dialog it builds.
        FavoritePagesAdapter.ViewHolder holder = new FavoritePagesAdapter.ViewHolder(favoritePagesView,context);
        return holder;
    }

    @Override
    public void onBindViewHolder(FavoritePagesAdapter.ViewHolder viewHolder, int position) {
        Pages item = mData.get(position);
        viewHolder.page_name.setText(item.getName());
        viewHolder.page_description.setText(item.getDescription());
        // Picasso loads the picture in the background and sets it when it arrives.
        Picasso.with(viewHolder.context).load(item.getProfile_picture_src()).into(viewHolder.page_pic);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * An inner, non-static class, so its handlers can reach this adapter's notifyItemRemoved.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView page_name;
        public TextView page_description;
        public ImageView page_pic;

        public Context context;
        public ViewHolder(View itemView,final Context context) {
            super(itemView);
            this.context = context;
            page_pic = (ImageView) itemView.findViewById(R.id.page_pic);
            page_name = (TextView)itemView.findViewById(R.id.page_name);
            page_description = (TextView)itemView.findViewById(R.id.page_description);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing until a listener is set, or on a row that is being
                    // removed, which has no position; after sending the page it switches to the
                    // first tab.
                    if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        listener.sendPageId(mData.get(getAdapterPosition()).getId(),mData.get(getAdapterPosition()).getName());
                        mainActivity.tabLayout.getTabAt(0).select();
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return false;
                    // The dialog is built with the row's context, while its strings come from the
                    // static mainActivity, which must be set by then.
                    AlertDialog.Builder onClickDiaglog = new AlertDialog.Builder(context);
                    onClickDiaglog.setTitle(mData.get(getAdapterPosition()).getName());
                    onClickDiaglog.setMessage(mainActivity.getResources().getString(R.string.would_you_like_to));
                    onClickDiaglog.setPositiveButton(mainActivity.getResources().getString(R.string.remove_from_favorite_title), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The id list in ThreeFragment loses the page's id, not its index,
                            // as ids missing from the answer have no row. The position is
                            // read again after removal; it is taken from this holder, which still
                            // reports its old spot until the layout updates.
                            ThreeFragment.pages_id.remove(mData.get(getAdapterPosition()).getId());
                            mData.remove(getAdapterPosition());
                            notifyItemRemoved(getAdapterPosition());
                        }
                    });
                    onClickDiaglog.setNegativeButton(mainActivity.getResources().getString(R.string.set_default), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the two static fields and a toast change here; nothing in this
                            // handler reloads a feed.
                            OneFragment.default_page_name = mData.get(getAdapterPosition()).getName();
                            OneFragment.default_page_id = mData.get(getAdapterPosition()).getId();
                            // The toast shows the page name followed by the successful2 string.
                            Toast.makeText(context, mData.get(getAdapterPosition()).getName() + " " + mainActivity.getResources().getString(R.string.successful2), Toast.LENGTH_SHORT).show();
                        }
                    });
                    onClickDiaglog.show();
                    // Returning true consumes the long press, so lifting the finger does not
                    // also click the row.
                    return true;
                }
            });
        }

    }

}
