/*
 * Keeps the guest bottom-sheet views in step with a bound GuestRegistrationGuest and turns taps on
 * its four rows into calls on the bound listener. Setters and observable-field callbacks only set
 * bits in mDirtyFlags and request a rebind; executeBindings later takes and clears those bits
 * under the object's lock and updates only views whose inputs changed. Fonts and click handlers
 * are applied only on the invalidate-all bit, while the guest name and re-invite visibility follow
 * the guest and its guestName, endsAt and permanent properties. Clicks read the current listener
 * and guest at tap time, so setting the listener never changes a view.
 */
package com.tordeno.android.golfer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordeno.android.golfer.BR;

public class FragmentGuestRegistrationBottomSheetViewBindingImpl extends FragmentGuestRegistrationBottomSheetViewBinding implements com.tordeno.android.golfer.generated.callback.OnClickListener.Listener {

    /**
     * Both null: the layout has no included layouts, so mapBindings only collects the views tagged
     * for binding.
     */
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
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mEditClickListener;
    @Nullable
    private final android.view.View.OnClickListener mDeleteClickListener;
    @Nullable
    private final android.view.View.OnClickListener mGuestClickListener;
    @Nullable
    private final android.view.View.OnClickListener mReInviteClickListener;

    public FragmentGuestRegistrationBottomSheetViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the number of tagged views: the root LinearLayout at index 0 and the four TextViews
        // at indexes 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentGuestRegistrationBottomSheetViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable slot, used by setGuest; the array maps index 1 to the
        // guest row, 2 to re-invite, 3 to edit and 4 to delete.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the binding marker tags the layout placed on these views.
        this.grBottomSheetDeleteTextView.setTag(null);
        this.grBottomSheetEditTextView.setTag(null);
        this.grBottomSheetGuestTextView.setTag(null);
        this.grBottomSheetReInviteTextView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links this binding to the root view so later lookups by view return this object.
        setRootTag(root);
        // listeners
        mEditClickListener = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 3);
        mDeleteClickListener = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 4);
        mGuestClickListener = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 1);
        mReInviteClickListener = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 2);
        // Must follow listener creation, because the first binding pass installs these listeners
        // on the views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: every mask tested in executeBindings contains 0x20, so
                // any older bits would add nothing.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the listener bit 0x2 that executeBindings never tests.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown ids return false; a known id given a value of the wrong type throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.listener == variableId) {
            setListener((com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationBottomSheetFragment.GuestRegistrationBottomSheetListener) variable);
        }
        else if (BR.guest == variableId) {
            setGuest((com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setListener(@Nullable com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationBottomSheetFragment.GuestRegistrationBottomSheetListener Listener) {
        // Bit 0x2 is in none of the masks in executeBindings, so the rebind changes no view; taps
        // pick up the new listener when they read mListener.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }
    public void setGuest(@Nullable com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest Guest) {
        // Moves observable slot 0 to the new guest before storing it, so its later property
        // changes come back through onFieldChange with localFieldId 0.
        updateRegistration(0, Guest);
        this.mGuest = Guest;
        synchronized(this) {
            // 0x1 is in both guest masks, so a new guest refreshes the name text and the re-invite
            // visibility.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.guest);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists, matching the local field count of 1; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeGuest((com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGuest(com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest Guest, int fieldId) {
        // Each recognised property sets its own bit and returns true so the base class requests a
        // rebind; BR._all is treated like a new guest.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.guestName) {
            synchronized(this) {
                    // Example: a guestName change sets 0x4; in executeBindings 0x4 & 0x25 is
                    // nonzero so the text is reset, while 0x4 & 0x39 is zero so endsAt and
                    // permanent are not reread.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.endsAt) {
            synchronized(this) {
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
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing in one locked step means a change arriving during this pass sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationBottomSheetFragment.GuestRegistrationBottomSheetListener listener = mListener;
        com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest guest = mGuest;
        // These defaults are used when the guest is null: setText gets a null name and
        // reInviteVisibility gets endsAt 0 and permanent false.
        java.lang.String guestGuestName = null;
        boolean guestPermanent = false;
        int guestEndsAt = 0;

        // 0x3d is the union of the two inner masks, so the guest is read only when at least one
        // derived view will be updated.
        if ((dirtyFlags & 0x3dL) != 0) {
            // 0x39 covers guest, endsAt, permanent and invalidate-all; endsAt and permanent are
            // read together because one adapter call takes both.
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
        // Fonts and click handlers depend on no variable, so only a full invalidation reapplies
        // them.
        if ((dirtyFlags & 0x20L) != 0) {
            this.grBottomSheetDeleteTextView.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grBottomSheetDeleteTextView.setOnClickListener(mDeleteClickListener);
            this.grBottomSheetEditTextView.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grBottomSheetEditTextView.setOnClickListener(mEditClickListener);
            this.grBottomSheetGuestTextView.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.BOLD));
            this.grBottomSheetGuestTextView.setOnClickListener(mGuestClickListener);
            this.grBottomSheetReInviteTextView.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grBottomSheetReInviteTextView.setOnClickListener(mReInviteClickListener);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // Runs on the guest, guestName or invalidate-all bits.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.grBottomSheetGuestTextView, guestGuestName);
        }
        if ((dirtyFlags & 0x39L) != 0) {
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.reInviteVisibility(this.grBottomSheetReInviteTextView, guestEndsAt, guestPermanent);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationBottomSheetFragment.GuestRegistrationBottomSheetListener listener = null;
        // guest
        com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest guest = null;

        // Each branch reads mListener and mGuest when the tap happens; a null listener makes the
        // tap do nothing, while a null guest is still passed on.
        switch(sourceId) {
            // Source 1, the guest-name row, calls editGuest, as source 3 for the edit row does.
            case 1: {
                // localize variables for thread safety
                // listener
                listener = mListener;
                // guest
                guest = mGuest;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // listener.editGuest(guest)
                    listener.editGuest(guest);
                }
                break;
            }
            // Source 2, the re-invite row.
            case 2: {
                // localize variables for thread safety
                // listener
                listener = mListener;
                // guest
                guest = mGuest;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // listener.reInviteGuest(guest)
                    listener.reInviteGuest(guest);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // listener
                listener = mListener;
                // guest
                guest = mGuest;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // listener.editGuest(guest)
                    listener.editGuest(guest);
                }
                break;
            }
            // Source 4, the delete row.
            case 4: {
                // localize variables for thread safety
                // listener
                listener = mListener;
                // guest
                guest = mGuest;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // listener.deleteGuest(guest)
                    listener.deleteGuest(guest);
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
