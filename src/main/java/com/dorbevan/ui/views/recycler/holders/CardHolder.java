/*
 * Caches references to the child views of one list card, looking each up once by resource id when
 * the holder is built. Binding code can then set text, images and buttons through the public
 * fields without searching the view tree on every bind.
 */
package com.dorbevan.ui.views.recycler.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.ui.views.LinkEnabledTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class CardHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView avatarView;
    public TextView name;
    public TextView playCount;
    public TextView likesCount;

    public SimpleDraweeView mixCoverArt;
    public ImageButton playMixBT;
    public TextView published;
    public TextView duration;
    public TextView description;
    public TextView tagcloud;
    public TextView comments;
    public View divider;
    public TextView user;

    public TextView achievement;
    public ViewGroup avatarWrapper;
    public ViewGroup mixWrapper;

    public ImageView liked;
    public LinkEnabledTextView feed;
    /**
     * Not assigned in the constructor, so it stays 0 until code outside this class sets it.
     */
    public int id;

    /**
     * Each lookup runs once per holder. An id missing from the layout leaves null in that field,
     * and a view of a different class makes its cast throw ClassCastException.
     */
    public CardHolder(final View itemView) {
        super(itemView);

        // Both wrapper lookups are cast to ViewGroup, so the layout must use container views for
        // these ids.
        mixWrapper = (ViewGroup) itemView.findViewById(R.id.list_item_image_wrapper);
        avatarWrapper = (ViewGroup) itemView.findViewById(R.id.list_item_user_avatar_wrapper);
        feed = (LinkEnabledTextView) itemView.findViewById(R.id.feed_story);
        user = (TextView) itemView.findViewById(R.id.list_item_mix_user_name);
        achievement = (TextView) itemView.findViewById(R.id.list_item_mix_achievement);

        duration= (TextView) itemView.findViewById(R.id.list_item_duration);
        name = (TextView) itemView.findViewById(R.id.list_item_name);
        liked = (ImageView) itemView.findViewById(R.id.list_item_liked_by_user);
        description= (TextView) itemView.findViewById(R.id.list_item_mix_description);
        tagcloud= (TextView) itemView.findViewById(R.id.list_item_tag_cloud);
        playCount= (TextView) itemView.findViewById(R.id.list_item_play_count);
        likesCount= (TextView) itemView.findViewById(R.id.list_item_likes_count);
        published = (TextView) itemView.findViewById(R.id.list_item_published);
        mixCoverArt = (SimpleDraweeView) itemView.findViewById(R.id.list_item_image);
        avatarView= (SimpleDraweeView) itemView.findViewById(R.id.list_item_user_avatar);
        playMixBT = (ImageButton) itemView.findViewById(R.id.list_item_play_button);
        // Cast to Button but kept in a TextView field, which works because Button is a subclass of
        // TextView.
        comments = (Button) itemView.findViewById(R.id.list_item_comments);
        // Stored uncast as a plain View, so any view type with this id is accepted.
        divider= itemView.findViewById(R.id.divider_line);

    }
}
