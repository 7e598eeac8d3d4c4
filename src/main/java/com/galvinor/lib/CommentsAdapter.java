/*
 * Binds a list of Comments to comments_row views: the commentator's picture and attachment load
 * through Picasso, and name, message, like count and comment count are set as text. The
 * constructor and addItem copy items into the adapter's own mData list; addItem does not notify
 * the list, so callers need notifyDataSetChanged afterwards. Each getView call attaches new click
 * listeners that open the commentator's Facebook profile, the attachment URL, or a
 * CommentsActivity for that comment's replies.
 */
package com.galvinor.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvinor.fbvideofeeds.CommentsActivity;
import com.galvinor.fbvideofeeds.R;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {

    /**
     * Public and read by getView on every bind, so outside changes to it show on the next redraw.
     */
    public ArrayList<Comments> mData = new ArrayList<>();

    /**
     * The given elements are copied into mData, so later adding to or removing from the caller's
     * list does not affect this adapter.
     */
    public CommentsAdapter(ArrayList<Comments> data) {

        mData.addAll(data);
    }

    /**
     * Appends after the existing items without notifying observers.
     */
    public void addItem(ArrayList<Comments> data){
        mData.addAll(data);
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
        // Every row reports id 0, so the id passed to item callbacks cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // A recycled row is reused as is, so every field below is overwritten to clear the values
        // of the row it showed before.
        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.comments_row, parent, false);

        }

        // Final, so that the listeners created below use this row's item even after the view is
        // recycled. Each bind replaces the previous listeners.
        final Comments item = mData.get(position);


        //
        // set comment poster profile picture
        //
        ImageView img = (ImageView) convertView
                .findViewById(R.id.commentator_profile_pic);
        // Picasso loads asynchronously into the view.
        Picasso.with(convertView.getContext())
                .load(item.getCommentator_profile_pic())
                .into(img);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A 0.3 to 1.0 alpha fade over 1000 ms gives tap feedback; the activity starts
                // without waiting for it to finish.
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(1000);
                v.startAnimation(animation1);

                Intent intent = new Intent(Intent.ACTION_VIEW ,
                        Uri.parse("https://facebook.com/" + item.getCommentator_id()));

                parent.getContext().startActivity(intent);
            }
        });

        //
        // set comment poster name
        //
        TextView commentator_name_text = (TextView) convertView
                .findViewById(R.id.commentator_profile_name);

        commentator_name_text.setText(item.getCommentator_name());

        // Tapping the name opens the same profile as tapping the picture.
        commentator_name_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(1000);
                v.startAnimation(animation1);

                Intent intent = new Intent(Intent.ACTION_VIEW ,
                        Uri.parse("https://facebook.com/" + item.getCommentator_id()));

                parent.getContext().startActivity(intent);
            }
        });

        //
        // set comment message
        //
        TextView commentator_message_text = (TextView) convertView
                .findViewById(R.id.commentator_message);

        commentator_message_text.setText( item.getMessage() );

        //
        // set likes count
        //
        TextView like_count_text = (TextView) convertView
                .findViewById(R.id.like_count);

        like_count_text.setText( item.getTotal_likes_count() );

        //
        // set comments count
        //
        TextView comment_count_text = (TextView) convertView
                .findViewById(R.id.comment_count);

        comment_count_text.setText( item.getTotal_comments_count() );

        RelativeLayout view_comments = (RelativeLayout) convertView
                .findViewById(R.id.likes_and_comments);

        // The count is compared as text, so only the exact string "0" disables the area.
        // setOnClickListener makes a view clickable again, so a recycled row disabled earlier is
        // re-enabled in the else branch.
        if( item.getTotal_comments_count().equals("0") ){
            view_comments.setClickable(false);
        }else{
            view_comments.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(1000);
                    v.startAnimation(animation1);

                    Intent viewComment = new Intent( parent.getContext() , CommentsActivity.class );
                    // The comment's own id goes in as "vid", and the flag tells CommentsActivity
                    // that the list is nested.
                    viewComment.putExtra("vid", item.getComment_id());
                    viewComment.putExtra("nested_comments_flag", true);
                    parent.getContext().startActivity(viewComment);

                }
            });
        }

        //
        // set attachment picture
        //
        ImageView attachment_im = (ImageView) convertView
                .findViewById(R.id.commentator_attachment_pic);
        // The attachment URL both fills this image and, when tapped, is opened by ACTION_VIEW
        // below.
        Picasso.with(convertView.getContext())
                .load(item.getAttachment_picture())
                .into(attachment_im);

        attachment_im.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(1000);
                v.startAnimation(animation1);

                Intent intent = new Intent(Intent.ACTION_VIEW ,
                        Uri.parse( item.getAttachment_picture() ));

                parent.getContext().startActivity(intent);
            }
        });

        // The same view that came in as convertView is returned when one was provided.
        return convertView;
    }
}
