/*
 * Turns a GuestRegistrationGuest into the card for one guest row. It sets the name, config and
 * access-range text and visibility, colors the status area and icon from the nested guest returned
 * by getGuest, and forwards card clicks to the listener with the current guest. Two observable
 * objects are watched, the guest in slot 1 and its nested guest in slot 0, and each property
 * change is mapped to a dirty bit. executeBindings then reads only the guest properties whose bits
 * are set and updates only the views that depend on them. Typefaces and the card click listener
 * are applied only on the full-invalidate pass.
 */
package com.tordeno.android.golfer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.tordeno.android.golfer.BR;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.generated.callback.OnClickListener;
import com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter;
import com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationGuestsAdapter;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;
import com.tordeno.android.util.BrandAttribute;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

public class GuestRegistrationGuestItemBindingImpl extends GuestRegistrationGuestItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the info container has an id without a binding expression; it lands in slot 6.
        sViewsWithIds.put(R.id.gr_guest_info_container, 6);
    }

    @NonNull
    private final CardView mboundView0;
    /**
     * Single card click callback, with source id 1.
     */
    private final View.OnClickListener mCallback7;
    /**
     * Holds the dirty bits: 0x1 nested guest, 0x2 guest, 0x4 click listener, 0x8 guestName, 0x10
     * startsAt, 0x20 endsAt, 0x40 permanent, 0x80 configName and 0x100 full invalidate.
     */
    private long mDirtyFlags = -1L;

    public GuestRegistrationGuestItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private GuestRegistrationGuestItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves two observable slots: 0 for the nested guest and 1 for the row's guest.
        super(bindingComponent, root, 2
            , (CustomTextView) bindings[2]
            , (CustomTextView) bindings[3]
            , (LinearLayout) bindings[6]
            , (CustomTextView) bindings[1]
            , (LinearLayout) bindings[4]
            , (ImageView) bindings[5]
            );
        this.grGuestAccess.setTag(null);
        this.grGuestConfig.setTag(null);
        this.grGuestName.setTag(null);
        this.grGuestStatusContainer.setTag(null);
        this.grGuestStatusIcon.setTag(null);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 alone is enough, because every mask tested in executeBindings includes it.
                mDirtyFlags = 0x100L;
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
        // The listener is read at click time, so its 0x4 bit is left out of every view mask and a
        // listener change updates no view.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }
    @Override
    public void setGuest(@Nullable GuestRegistrationGuest Guest) {
        // Registering in slot 1 makes later property changes on this guest call onFieldChange with
        // id 1; setting a different guest moves the registration to the new object.
        updateRegistration(1, Guest);
        this.mGuest = Guest;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.guest);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // These slot numbers match the updateRegistration calls: 0 from executeBindings for the
        // nested guest, and 1 from setGuest.
        switch (localFieldId) {
            case 0 :
                return onChangeGuestGuest((GuestRegistrationGuest) object, fieldId);
            case 1 :
                return onChangeGuest((GuestRegistrationGuest) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGuestGuest(GuestRegistrationGuest GuestGuest, int fieldId) {
        // For the nested guest only a whole-object change counts; a change to a single property of
        // it returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuest(GuestRegistrationGuest Guest, int fieldId) {
        // A whole-object change sets bit 0x2, which every property mask includes, so all
        // guest-derived views refresh.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.guestName) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.startsAt) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.endsAt) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.permanent) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.configName) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.guest) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int guestStartsAt = 0;
        String stringGuestNameGuestNameToStringGuestGuest = null;
        boolean androidVisibleStringValidGuestGuestNameToStringGuest = false;
        String stringGuestConfigNameToString = null;
        boolean androidVisibleStringValidGuestConfigNameToString = false;
        boolean guestPermanent = false;
        GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener ClickListener = mClickListener;
        GuestRegistrationGuest Guest = mGuest;
        GuestRegistrationGuest guestGuest = null;
        int guestEndsAt = 0;

        // 0x1fb is every bit except the click listener's 0x4, so a change to the listener alone
        // skips all reads. For example, a configName change sets 0x80: it passes this test and the
        // 0x182 blocks, while the 0x172, 0x10a and 0x103 blocks are skipped.
        if ((dirtyFlags & 0x1fbL) != 0) {

            if ((dirtyFlags & 0x103L) != 0) {
                if (Guest != null) {
                    // read Guest.guestGuest
                    guestGuest = Guest.getGuest();
                }
                // Runs even when Guest is null, passing null so slot 0 stops tracking the previous
                // nested guest.
                updateRegistration(0, guestGuest);
            }
            // With a null Guest, the defaults startsAt 0, endsAt 0 and permanent false are what
            // reach guestAccessRange.
            if ((dirtyFlags & 0x172L) != 0) {
                if (Guest != null) {
                    // read Guest.permanent, Guest.endsAt and Guest.startsAt
                    guestPermanent = Guest.isPermanent();
                    guestEndsAt = Guest.getEndsAt();
                    guestStartsAt = Guest.getStartsAt();
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {
                if (Guest != null) {
                    // read Guest.configName
                    stringGuestConfigNameToString = Guest.getConfigName();
                }
                // Visibility follows Common.isStringValid, which is called with null when Guest is
                // null.
                androidVisibleStringValidGuestConfigNameToString = Common.isStringValid(stringGuestConfigNameToString);
            }
            if ((dirtyFlags & 0x10aL) != 0) {
                if (Guest != null) {
                    // read Guest.guestName
                    stringGuestNameGuestNameToStringGuestGuest = Guest.getGuestName();
                }
                androidVisibleStringValidGuestGuestNameToStringGuest = Common.isStringValid(stringGuestNameGuestNameToStringGuestGuest);
            }
        }
        // Fonts and the card click listener are set only on a full invalidate, not on each guest
        // change.
        if ((dirtyFlags & 0x100L) != 0) {
            this.grGuestAccess.setTypeface(BrandAttribute.brandTypeface(FontType.REGULAR));
            this.grGuestConfig.setTypeface(BrandAttribute.brandTypeface(FontType.REGULAR));
            this.grGuestName.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.mboundView0.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x172L) != 0) {
            // The three access values are always passed together, so a change to any one of
            // startsAt, endsAt or permanent rewrites the whole range.
            GuestRegistrationBindingAdapter.guestAccessRange(this.grGuestAccess, guestStartsAt, guestEndsAt, guestPermanent);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            TextViewBindingAdapter.setText(this.grGuestConfig, stringGuestConfigNameToString);
            GuestRegistrationBindingAdapter.visible(this.grGuestConfig, androidVisibleStringValidGuestConfigNameToString);
        }
        if ((dirtyFlags & 0x10aL) != 0) {
            GuestRegistrationBindingAdapter.guestName(this.grGuestName, stringGuestNameGuestNameToStringGuestGuest);
            GuestRegistrationBindingAdapter.visible(this.grGuestName, androidVisibleStringValidGuestGuestNameToStringGuest);
        }
        if ((dirtyFlags & 0x103L) != 0) {
            // Both status views take the nested guest, not the row's guest, and may receive null.
            GuestRegistrationBindingAdapter.setStatusColor(this.grGuestStatusContainer, guestGuest);
            GuestRegistrationBindingAdapter.setStatusIcon(this.grGuestStatusIcon, guestGuest);
        }
    }

    /**
     * Called by mCallback7 for any tap on the card; sourceId is not checked because there is only
     * one callback. The listener and guest are read at click time, so the guest passed is whatever
     * setGuest stored last, possibly null, and a null listener drops the click.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        boolean clickListenerJavaLangObjectNull = false;
        GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener clickListener = mClickListener;
        clickListenerJavaLangObjectNull = (clickListener) != (null);
        GuestRegistrationGuest guest = mGuest;

        if (clickListenerJavaLangObjectNull) {
            clickListener.onGuestClicked(guest);
        }
    }

}
