/*
 * Loads a member's avatar into an ImageView with Picasso, showing the profile icon for no URL,
 * while loading and on errors.
 */
package com.tordeno.android.golfer.membersatlocation;

import android.widget.ImageView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Common;
import com.squareup.picasso.Picasso;

import java.net.URL;

public class MembersAtLocationBindingAdapter {

    public static void setItemAvatarImageUrl(ImageView imageView, URL photoUrl) {
        // Cancelling first stops an older pending load for this view from landing after the new
        // image.
        Picasso.get().cancelRequest(imageView);

        if (photoUrl != null && Common.isStringValid(photoUrl.toString())) {
            Picasso.get().load(photoUrl.toString()).placeholder(R.drawable.user_profile_icon).error(R.drawable.user_profile_icon).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.user_profile_icon);
        }
    }
}
