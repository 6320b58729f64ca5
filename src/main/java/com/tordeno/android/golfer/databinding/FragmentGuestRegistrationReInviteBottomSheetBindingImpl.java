/*
 * Keeps the re-invite bottom sheet's views in step with a bound GuestRegistrationGuest and
 * forwards taps on three rows to the re-invite listener. Setters and observable callbacks set bits
 * in mDirtyFlags and request a rebind; executeBindings takes and clears the bits under the
 * object's lock and updates only views whose inputs changed. Fonts and click handlers are applied
 * only on the invalidate-all bit, while the guest name and re-invite visibility follow the guest
 * and its guestName, endsAt and permanent properties. Taps read the current listener and guest at
 * the moment of the tap.
 */
package com.tordeno.android.golfer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordeno.android.golfer.BR;

public class FragmentGuestRegistrationReInviteBottomSheetBindingImpl extends FragmentGuestRegistrationReInviteBottomSheetBinding implements com.tordeno.android.golfer.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Index 1 in the bindings array; it receives only a medium typeface, with no text binding or
     * click handler.
     */
    @NonNull
    private final android.widget.TextView mboundView1;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mReInviteTodayClickListener;
    @Nullable
    private final android.view.View.OnClickListener mReInviteTomorrowClickListener;
    @Nullable
    private final android.view.View.OnClickListener mSetCustomReInviteDatesClickListener;

    public FragmentGuestRegistrationReInviteBottomSheetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six tagged views: the root LinearLayout at 0, the plain TextView at 1, and the four
        // named TextViews at 2 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentGuestRegistrationReInviteBottomSheetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, for the guest; array index 2 is the guest-name view, 3 re-invite, 4
        // edit and 5 delete.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Removes the binding marker tags the layout placed on these views.
        this.grBottomSheetDeleteTextView.setTag(null);
        this.grBottomSheetEditTextView.setTag(null);
        this.grBottomSheetReInviteGuestTextView.setTag(null);
        this.grBottomSheetReInviteTextView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        // Links this binding to the root so lookups by view find it.
        setRootTag(root);
        // listeners
        mReInviteTodayClickListener = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 1);
        mReInviteTomorrowClickListener = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 2);
        mSetCustomReInviteDatesClickListener = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 3);
        // Placed after listener creation, since the first binding pass attaches these listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough: every mask in executeBindings includes 0x20.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means at least one bit, even the listener bit 0x2 that no binding step
            // checks.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown ids return false; a known id given a value of the wrong type throws
        // ClassCastException from the cast.
        boolean variableSet = true;
        if (BR.listener == variableId) {
            setListener((com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationReInviteBottomSheetFragment.GuestRegistrationReInviteBottomSheetListener) variable);
        }
        else if (BR.guest == variableId) {
            setGuest((com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setListener(@Nullable com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationReInviteBottomSheetFragment.GuestRegistrationReInviteBottomSheetListener Listener) {
        // Sets bit 0x2, which no mask in executeBindings includes; taps read mListener directly,
        // so no view needs updating.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }
    public void setGuest(@Nullable com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest Guest) {
        // Moves the observer in slot 0 to the new guest before storing it, so its property changes
        // reach onFieldChange.
        updateRegistration(0, Guest);
        this.mGuest = Guest;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.guest);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the guest, the only one registered.
        switch (localFieldId) {
            case 0 :
                return onChangeGuest((com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGuest(com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest Guest, int fieldId) {
        // BR._all means the whole guest changed and is treated like a new guest, bit 0x1.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.guestName) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.endsAt) {
            synchronized(this) {
                    // Example: an endsAt change sets 0x8; 0x8 & 0x39 is nonzero so endsAt and
                    // permanent are reread and visibility recomputed, while 0x8 & 0x25 is zero so
                    // the name text is left alone.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.permanent) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Any other guest property returns false and causes no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change arriving mid-pass leaves fresh
            // bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationReInviteBottomSheetFragment.GuestRegistrationReInviteBottomSheetListener listener = mListener;
        com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest guest = mGuest;
        // Used unchanged when the guest is null: a null name, endsAt 0 and permanent false.
        java.lang.String guestGuestName = null;
        boolean guestPermanent = false;
        int guestEndsAt = 0;

        // The outer mask is the union of the inner ones, skipping guest reads when neither derived
        // view is stale.
        if ((dirtyFlags & 0x3dL) != 0) {
            if ((dirtyFlags & 0x39L) != 0) {
                if (guest != null) {
                    // read guest.permanent
                    guestPermanent = guest.isPermanent();
                    // read guest.endsAt
                    guestEndsAt = guest.getEndsAt();
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                if (guest != null) {
                    // read guest.guestName
                    guestGuestName = guest.getGuestName();
                }
            }
        }
        // Fonts and click handlers depend on no variable, so they are set only on the
        // invalidate-all bit from the constructor or an invalidateAll call.
        if ((dirtyFlags & 0x20L) != 0) {
            this.grBottomSheetDeleteTextView.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            // The delete-named view opens custom dates and the edit-named view re-invites
            // tomorrow; the re-invite view below re-invites today.
            this.grBottomSheetDeleteTextView.setOnClickListener(mSetCustomReInviteDatesClickListener);
            this.grBottomSheetEditTextView.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grBottomSheetEditTextView.setOnClickListener(mReInviteTomorrowClickListener);
            // The guest-name view gets a bold face but no click handler.
            this.grBottomSheetReInviteGuestTextView.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.BOLD));
            this.grBottomSheetReInviteTextView.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grBottomSheetReInviteTextView.setOnClickListener(mReInviteTodayClickListener);
            this.mboundView1.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
        }
        if ((dirtyFlags & 0x25L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.grBottomSheetReInviteGuestTextView, guestGuestName);
        }
        if ((dirtyFlags & 0x39L) != 0) {
            // Only the re-invite-today view's visibility depends on endsAt and permanent.
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.reInviteVisibility(this.grBottomSheetReInviteTextView, guestEndsAt, guestPermanent);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationReInviteBottomSheetFragment.GuestRegistrationReInviteBottomSheetListener listener = null;
        // guest
        com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest guest = null;

        // Each branch reads mListener and mGuest at tap time; a null listener makes the tap do
        // nothing, and a null guest is still passed to the listener.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // listener
                listener = mListener;
                // guest
                guest = mGuest;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // listener.reInviteToday(guest)
                    listener.reInviteToday(guest);
                }
                break;
            }
            // Source 2, wired to the edit-named view.
            case 2: {
                // localize variables for thread safety
                // listener
                listener = mListener;
                // guest
                guest = mGuest;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // listener.reInviteTomorrow(guest)
                    listener.reInviteTomorrow(guest);
                }
                break;
            }
            // Source 3, wired to the delete-named view.
            case 3: {
                // localize variables for thread safety
                // listener
                listener = mListener;
                // guest
                guest = mGuest;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // listener.setCustomReInviteDates(guest)
                    listener.setCustomReInviteDates(guest);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): guest
        flag 1 (0x2L): listener
        flag 2 (0x4L): guest.guestName
        flag 3 (0x8L): guest.endsAt
        flag 4 (0x10L): guest.permanent
        flag 5 (0x20L): invalidate all
    flag mapping end*/
}
