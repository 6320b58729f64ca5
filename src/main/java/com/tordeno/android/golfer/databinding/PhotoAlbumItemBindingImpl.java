/*
 * Binds one photo album tile: an outer layout, an inner rotatable layout, three text views, a card
 * and four highlight images. setAlbum and setStyle store their values and set dirty bits 0x1 and
 * 0x2, and invalidateAll sets 0x4. executeBindings then snapshots the bits and refreshes only the
 * views those bits affect. Album changes rewrite the name, the photo count and the bullet-prefixed
 * modification context, style changes rotate the inner layout, and bit 0x4 applies the brand
 * typefaces.
 */
package com.tordeno.android.golfer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tordeno.android.golfer.BR;
import com.tordeno.android.golfer.R;

public class PhotoAlbumItemBindingImpl extends PhotoAlbumItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have IDs but no bound expressions are registered with slots 5 to 9, so
        // mapBindings puts them after the bound views in slots 0 to 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.photo_album_item_card, 5);
        sViewsWithIds.put(R.id.photo_album_item_highlight_1, 6);
        sViewsWithIds.put(R.id.photo_album_item_highlight_2, 7);
        sViewsWithIds.put(R.id.photo_album_item_highlight_3, 8);
        sViewsWithIds.put(R.id.photo_album_item_highlight_4, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public PhotoAlbumItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: 0 is the root layout, 1 is the inner layout, 2 to 4 are the three text views,
        // and 5 to 9 are the card and the four highlight images.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PhotoAlbumItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[5]
            , (com.tordeno.android.widget.CustomTextView) bindings[4]
            , (com.tordeno.android.widget.CustomTextView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (com.tordeno.android.widget.CustomTextView) bindings[2]
            );
        // initialize components
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.photoAlbumItemContext.setTag(null);
        this.photoAlbumItemCount.setTag(null);
        this.photoAlbumItemName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replacing the flags with 0x4 alone is enough for a full rebind, because 0x4
                // falls in the 0x5 and 0x6 masks as well as its own.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.album == variableId) {
            setAlbum((com.tordeno.android.golfer.photogallery.models.PhotoAlbum) variable);
        }
        else if (BR.style == variableId) {
            // Passing null for style fails with a NullPointerException when the Integer is unboxed
            // for setStyle(int).
            setStyle((java.lang.Integer) variable);
        }
        else {
            // Any other ID returns false and leaves the binding unchanged.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAlbum(@Nullable com.tordeno.android.golfer.photogallery.models.PhotoAlbum Album) {
        this.mAlbum = Album;
        synchronized(this) {
            // Sets only bit 0x1, so the next pass rewrites the three texts but not the rotation or
            // the typefaces.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.album);
        super.requestRebind();
    }
    @Override
    public void setStyle(int Style) {
        this.mStyle = Style;
        synchronized(this) {
            // Sets only bit 0x2, so the next pass changes the rotation and skips the album texts
            // and typefaces.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.style);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // album
        com.tordeno.android.golfer.photogallery.models.PhotoAlbum album = mAlbum;
        // style
        int style = mStyle;
        // album.name
        java.lang.String albumName = null;
        // album.photoCount
        int albumPhotoCount = 0;
        // String.valueOf(album.photoCount)
        java.lang.String albumPhotoCountString = null;
        // album.lastModifiedContext
        java.lang.String albumLastModifiedContext = null;
        // bullet-prefixed album.lastModifiedContext
        java.lang.String albumLastModifiedContextText = null;

        // Bit 0x1 or 0x4 triggers this block, so these locals are filled on both an album change
        // and a full invalidation.
        if ((dirtyFlags & 0x5L) != 0) {





                // With a null album, the name stays null and the count stays 0, so the count view
                // reads "0".
                if (album != null) {
                    // read album.name
                    albumName = album.name;
                    // read album.photoCount
                    albumPhotoCount = album.photoCount;
                    // read album.lastModifiedContext
                    albumLastModifiedContext = album.lastModifiedContext;
                }


                // read String.valueOf(album.photoCount)
                albumPhotoCountString = java.lang.String.valueOf(albumPhotoCount);
                // read "\u2022 " + album.lastModifiedContext
                albumLastModifiedContextText = "\u2022 " + albumLastModifiedContext;
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {

                // The style value is used directly as a rotation in degrees, so a style of 90
                // turns the inner layout a quarter turn. The SDK check skips rotation below
                // platform version 11.
                if (getBuildSdkInt() >= 11) {

                this.mboundView1.setRotation((float) style);
            }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.photoAlbumItemContext.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.REGULAR));
            this.photoAlbumItemCount.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.REGULAR));
            this.photoAlbumItemName.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
        }
        // Uses the strings computed in the first block. When bits 0x1 and 0x4 are both clear,
        // those locals stay null and this block is skipped too.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.photoAlbumItemContext, albumLastModifiedContextText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.photoAlbumItemCount, albumPhotoCountString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.photoAlbumItemName, albumName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): album
        flag 1 (0x2L): style
        flag 2 (0x4L): null
    flag mapping end*/
}
