/*
 * Wires the add-guest row. The constructor maps three views, creates one click callback and
 * requests a full rebind; that rebind's only work is to attach the callback to the card and set
 * the label font. On a click, _internalCallbackOnClick reads the current listener and guest, so
 * the setters need no view update.
 */
package com.tordeno.android.golfer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import com.tordeno.android.golfer.BR;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.generated.callback.OnClickListener;
import com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationGuestsAdapter;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;
import com.tordeno.android.util.BrandAttribute;
import com.tordeno.android.util.FontType;

/**
 * Binds guest_registration_add_guest_item: slot 0 the card (clickable), slot 1 the label, slot 2
 * the icon (by id). Dirty bits: 0x1 guest, 0x2 click listener, 0x4 full rebind.
 */
public class GuestRegistrationAddGuestItemBindingImpl extends GuestRegistrationAddGuestItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The icon has an id rather than a binding slot, so this map puts it in slot 2, which the
        // constructor passes up as grAddIconImageView.
        sViewsWithIds.put(R.id.gr_add_icon_image_view, 2);
    }

    @NonNull
    private final CardView mboundView0;
    @NonNull
    private final TextView mboundView1;
    /**
     * Created once per binding with source id 1; it forwards card clicks to
     * _internalCallbackOnClick.
     */
    private final View.OnClickListener mCallback8;
    private long mDirtyFlags = -1L;

    public GuestRegistrationAddGuestItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private GuestRegistrationAddGuestItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            );
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Built before invalidateAll so that the first rebind attaches a non-null callback to the
        // card.
        mCallback8 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the only bit that executeBindings acts on.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false, so the caller can tell that the variable does not belong to
        // this layout.
        if (BR.clickListener == variableId) {
            setClickListener((GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener) variable);
        }
        else if (BR.guest == variableId) {
            setGuest((GuestRegistrationGuest) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener ClickListener) {
        // Read only when the card is clicked, so no view depends on it.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }

    @Override
    public void setGuest(@Nullable GuestRegistrationGuest Guest) {
        this.mGuest = Guest;
        synchronized(this) {
            // Marks the guest as changed even though no view shows it; the value only matters when
            // the card is clicked.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.guest);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Guest and listener changes (0x1, 0x2) end here with the flags cleared and no view
        // touched. Only a full rebind, 0x4, sets the click listener and the medium brand typeface.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback8);
            this.mboundView1.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Both fields are read at click time, so a listener set after binding still receives the
        // click. With no listener the click is dropped; a null guest is passed on unchanged.
        GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener clickListener = mClickListener;
        GuestRegistrationGuest guest = mGuest;

        if (clickListener != null) {
            clickListener.onGuestClicked(guest);
        }
    }
}
