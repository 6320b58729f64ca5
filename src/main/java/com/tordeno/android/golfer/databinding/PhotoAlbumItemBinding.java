/*
 * Declares the album tile's binding. The subclass passes in the card, the three text views and the
 * four highlight image views, and applies the two bindable variables, album and style, through
 * abstract setters. inflate builds the binding from R.layout.photo_album_item with the default
 * component.
 */
package com.tordeno.android.golfer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.photogallery.models.PhotoAlbum;
import com.tordeno.android.widget.CustomTextView;

/**
 * Holds the views of one album tile (the card, its texts and four highlight images) and its two
 * variables: the album and the style, the rotation in degrees of the inner layout.
 */
public abstract class PhotoAlbumItemBinding extends ViewDataBinding {
  @NonNull
  public final CardView photoAlbumItemCard;

  @NonNull
  public final CustomTextView photoAlbumItemContext;

  @NonNull
  public final CustomTextView photoAlbumItemCount;

  /**
   * There are four separate highlight fields and no array, so code that touches all of them must
   * name each one.
   */
  @NonNull
  public final ImageView photoAlbumItemHighlight1;

  @NonNull
  public final ImageView photoAlbumItemHighlight2;

  @NonNull
  public final ImageView photoAlbumItemHighlight3;

  @NonNull
  public final ImageView photoAlbumItemHighlight4;

  @NonNull
  public final CustomTextView photoAlbumItemName;

  @Bindable
  protected PhotoAlbum mAlbum;

  /**
   * A primitive int, so it reads 0 until setStyle is called; under the class comment that means no
   * rotation.
   */
  @Bindable
  protected int mStyle;

  protected PhotoAlbumItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView photoAlbumItemCard, CustomTextView photoAlbumItemContext,
      CustomTextView photoAlbumItemCount, ImageView photoAlbumItemHighlight1,
      ImageView photoAlbumItemHighlight2, ImageView photoAlbumItemHighlight3,
      ImageView photoAlbumItemHighlight4, CustomTextView photoAlbumItemName) {
    // _localFieldCount goes to ViewDataBinding; the views are then stored in the order the
    // constructor lists them.
    super(_bindingComponent, _root, _localFieldCount);
    this.photoAlbumItemCard = photoAlbumItemCard;
    this.photoAlbumItemContext = photoAlbumItemContext;
    this.photoAlbumItemCount = photoAlbumItemCount;
    this.photoAlbumItemHighlight1 = photoAlbumItemHighlight1;
    this.photoAlbumItemHighlight2 = photoAlbumItemHighlight2;
    this.photoAlbumItemHighlight3 = photoAlbumItemHighlight3;
    this.photoAlbumItemHighlight4 = photoAlbumItemHighlight4;
    this.photoAlbumItemName = photoAlbumItemName;
  }

  /**
   * Album and style have separate setters, so a tile can change its rotation without resetting its
   * album.
   */
  public abstract void setAlbum(@Nullable PhotoAlbum album);

  public abstract void setStyle(int style);

  @NonNull
  public static PhotoAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root lends layout parameters; the tile joins root only when attachToRoot is true.
    return ViewDataBinding.<PhotoAlbumItemBinding>inflateInternal(inflater, R.layout.photo_album_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
