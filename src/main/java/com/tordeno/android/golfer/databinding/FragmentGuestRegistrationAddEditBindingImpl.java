/*
 * Binds a guest add/edit form to a guest model, a fragment, a listener, a mode, two flags and an
 * image path, keeping the views in step through one bitmask of dirty flags. Setters and
 * property-change callbacks only set bits and request a rebind. executeBindings later snapshots
 * and clears the mask, reads from the guest model only the values whose bits are dirty, and pushes
 * them into the matching views. An included guest-item binding previews the same guest, and it is
 * invalidated, bound and given the lifecycle owner along with this one. Clicks on six views come
 * back through numbered callbacks that forward to whichever fragment or listener is set at click
 * time.
 */
package com.tordeno.android.golfer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordeno.android.golfer.BR;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment;
import com.tordeno.android.util.Common;

/**
 * Dirty bits as used below: 0x1 nested guest of the guest, 0x2 preview binding, 0x4 guest, 0x8
 * fragment, 0x10 companyEnabled, 0x20 listener, 0x40 preview image path, 0x80 mode, 0x100
 * permanentEnabled, 0x200 nested guest name, 0x400 nested first name, 0x800 company, 0x1000 last
 * name, 0x2000 company name, 0x4000 permanent, 0x8000 startsAt, 0x10000 endsAt, 0x20000 full
 * rebind. Every view-update mask includes 0x20000, so a full invalidation refreshes all of them.
 * No mask reads 0x2, 0x8 or 0x20; those bits only schedule a pass.
 */
public class FragmentGuestRegistrationAddEditBindingImpl extends FragmentGuestRegistrationAddEditBinding implements com.tordeno.android.golfer.generated.callback.OnClickListener.Listener {

    /**
     * The slot count 33 covers binding indices 0 through 32, the same size passed to mapBindings
     * in the public constructor.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(33);
        // The layout at index 2, the preview container, includes guest_registration_guest_item.
        // That layout becomes a child binding stored at index 28 and reaches the superclass as
        // grAePreviewView.
        sIncludes.setIncludes(2, 
            new String[] {"guest_registration_guest_item"},
            new int[] {28},
            new int[] {R.layout.guest_registration_guest_item});
        // Views that have ids but no bound expressions get indices 29 to 32, so the superclass
        // constructor can still receive the scroll view, config container, spinner and guideline.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.gr_ae_scroll_view, 29);
        sViewsWithIds.put(R.id.gr_ae_config_container, 30);
        sViewsWithIds.put(R.id.gr_ae_config_options_spinner, 31);
        sViewsWithIds.put(R.id.gr_ae_date_center_guideline, 32);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Container at binding index 18. Each pass shows it only when the guest is not permanent.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView18;
    /**
     * Six click listeners, each created with the source id that _internalCallbackOnClick switches
     * on: 1 import contact, 2 today button, 3 grAeTommButton, 4 start date field, 5 end date
     * field, 6 save button.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Maps the inflated root into a 33-slot array of views and child bindings, guided by sIncludes
     * and sViewsWithIds, then hands that array to the private constructor.
     */
    public FragmentGuestRegistrationAddEditBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    /**
     * The 3 given to super is the number of observable local field ids. Id 0 is the nested guest,
     * 1 the preview binding and 2 the guest, matching the cases in onFieldChange.
     */
    private FragmentGuestRegistrationAddEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            , (com.tordeno.android.widget.EditTextField) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.RadioButton) bindings[7]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.TextView) bindings[16]
            , (android.widget.Spinner) bindings[31]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[32]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[23]
            , (com.tordeno.android.widget.EditTextField) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.Button) bindings[9]
            , (com.tordeno.android.widget.EditTextField) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (com.tordeno.android.widget.EditTextField) bindings[26]
            , (android.widget.TextView) bindings[25]
            , (android.widget.Switch) bindings[17]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.tordeno.android.golfer.databinding.GuestRegistrationGuestItemBinding) bindings[28]
            , (android.widget.RadioGroup) bindings[5]
            , (android.widget.Button) bindings[27]
            , (android.widget.ScrollView) bindings[29]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[20]
            , (com.tordeno.android.widget.ToolbarView) bindings[1]
            );
        // Clears the tags that mapBindings used to locate bound views once each view has been cast
        // into its field.
        this.grAeCompanyNameEdittext.setTag(null);
        this.grAeCompanyNameHeader.setTag(null);
        this.grAeCompanyRadioButton.setTag(null);
        this.grAeConfigNameHeader.setTag(null);
        this.grAeContainer.setTag(null);
        this.grAeEndEdittext.setTag(null);
        this.grAeEndHeader.setTag(null);
        this.grAeFirstNameEdittext.setTag(null);
        this.grAeFirstNameHeader.setTag(null);
        this.grAeGuestInfoContainer.setTag(null);
        this.grAeGuestRadioButton.setTag(null);
        this.grAeImportContactButton.setTag(null);
        this.grAeLastNameEdittext.setTag(null);
        this.grAeLastNameHeader.setTag(null);
        this.grAeNoteEdittext.setTag(null);
        this.grAeNoteHeader.setTag(null);
        this.grAePermanentSwitch.setTag(null);
        this.grAePreviewBackgroundImage.setTag(null);
        this.grAePreviewContainer.setTag(null);
        // The preview is a binding, not a view, so it is registered as contained in this binding
        // instead of having a tag cleared.
        setContainedBinding(this.grAePreviewView);
        this.grAeRadioGroup.setTag(null);
        this.grAeSaveButton.setTag(null);
        this.grAeStartEdittext.setTag(null);
        this.grAeStartHeader.setTag(null);
        this.grAeTodayButton.setTag(null);
        this.grAeTommButton.setTag(null);
        this.grAeToolbarView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The two root-level containers at indices 0 and 18 are kept in private fields because the
        // superclass does not expose them.
        this.mboundView18 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[18];
        this.mboundView18.setTag(null);
        // Tags the root with this binding so the binding can later be looked up from its root
        // view.
        setRootTag(root);
        // listeners
        mCallback6 = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 6);
        // The listeners are built before invalidateAll so that the first pass, which attaches them
        // under bit 0x20000, never attaches a null listener.
        mCallback2 = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 2);
        mCallback5 = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 5);
        mCallback1 = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 1);
        mCallback4 = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 4);
        mCallback3 = new com.tordeno.android.golfer.generated.callback.OnClickListener(this, 3);
        // Starting from a full invalidation makes the first executeBindings set every view,
        // typeface and listener.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x20000 alone, because that bit satisfies every update mask.
     * The preview child is invalidated as well, and one rebind is scheduled.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20000L;
        }
        grAePreviewView.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work when this binding has any dirty bit or when the preview child has
     * pending bindings of its own.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock, since the child keeps its own dirty state.
        if (grAePreviewView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches by BR id to the typed setters. It returns false for ids this layout does not
     * declare, so the caller can tell the variable was not taken.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.fragment == variableId) {
            setFragment((com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment) variable);
        }
        else if (BR.companyEnabled == variableId) {
            setCompanyEnabled((boolean) variable);
        }
        else if (BR.listener == variableId) {
            setListener((com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment.GuestRegistrationAddEditListener) variable);
        }
        else if (BR.previewBackgroundImagePath == variableId) {
            setPreviewBackgroundImagePath((java.lang.String) variable);
        }
        else if (BR.mode == variableId) {
            setMode((com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode) variable);
        }
        else if (BR.permanentEnabled == variableId) {
            setPermanentEnabled((boolean) variable);
        }
        else if (BR.guest == variableId) {
            setGuest((com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Every setter follows one pattern: store the value, set its bit under the lock shared with
     * executeBindings, notify observers of this binding, then request a rebind. The fragment bit
     * 0x8 reaches no view; clicks read mFragment only when they fire.
     */
    public void setFragment(@Nullable com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }
    /**
     * Bit 0x10 appears only in mask 0x20014, where it is combined with whether the guest is new to
     * decide radio group visibility.
     */
    public void setCompanyEnabled(boolean CompanyEnabled) {
        this.mCompanyEnabled = CompanyEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.companyEnabled);
        super.requestRebind();
    }
    /**
     * The listener bit 0x20 also reaches no view; the save click reads mListener at click time.
     */
    public void setListener(@Nullable com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment.GuestRegistrationAddEditListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }
    /**
     * Bit 0x40 feeds only the preview background image.
     */
    public void setPreviewBackgroundImagePath(@Nullable java.lang.String PreviewBackgroundImagePath) {
        this.mPreviewBackgroundImagePath = PreviewBackgroundImagePath;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.previewBackgroundImagePath);
        super.requestRebind();
    }
    /**
     * Bit 0x80 drives only the visibility of grAeGuestInfoContainer.
     */
    public void setMode(@Nullable com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode Mode) {
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.mode);
        super.requestRebind();
    }
    /**
     * Bit 0x100 only shows or hides the permanent switch. The switch's checked state comes from
     * the guest instead.
     */
    public void setPermanentEnabled(boolean PermanentEnabled) {
        this.mPermanentEnabled = PermanentEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.permanentEnabled);
        super.requestRebind();
    }
    public void setGuest(@Nullable com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest Guest) {
        // Moves the local-field-2 observer from the previous guest to this one, or drops it on
        // null, so that later property changes of this guest arrive in onChangeGuest. This must
        // happen for every new guest, or edits to it would go unnoticed.
        updateRegistration(2, Guest);
        this.mGuest = Guest;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.guest);
        super.requestRebind();
    }

    /**
     * Passes the same lifecycle owner to the preview child so both bindings follow one owner.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        grAePreviewView.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Routes a property change by the local field id it was registered under. Returning true tells
     * the base class a rebind is needed; returning false ignores the change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeGuestGuest((com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest) object, fieldId);
            case 1 :
                return onChangeGrAePreviewView((com.tordeno.android.golfer.databinding.GuestRegistrationGuestItemBinding) object, fieldId);
            case 2 :
                return onChangeGuest((com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest) object, fieldId);
        }
        return false;
    }
    /**
     * Handles changes on the nested guest (field id 0). A whole-object change sets 0x1 so every
     * nested read reruns. A guestName or firstName change dirties only the preview-visibility path
     * or the first-name path.
     */
    private boolean onChangeGuestGuest(com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest GuestGuest, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.guestName) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.firstName) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Any change in the preview binding sets 0x2. No update mask reads that bit, so it only
     * schedules a pass.
     */
    private boolean onChangeGrAePreviewView(com.tordeno.android.golfer.databinding.GuestRegistrationGuestItemBinding GrAePreviewView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Each guest property has its own bit, so executeBindings rereads only that value. For
     * example, an endsAt change sets 0x10000, which among the read masks matches only 0x30004, so
     * only the end date field is reformatted.
     */
    private boolean onChangeGuest(com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest Guest, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.guest) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.company) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == BR.lastName) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == BR.companyName) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == BR.permanent) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == BR.startsAt) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == BR.endsAt) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshots and clears the mask under the lock. A setter that runs during this pass sets
        // bits in the cleared mask and triggers another pass, so its change is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are copied once so the whole pass works on one consistent set of values. The
        // guest-derived locals keep their false, 0 or null defaults when the guest is null or when
        // their read is skipped.
        com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment fragment = mFragment;
        boolean companyEnabled = mCompanyEnabled;
        java.lang.String guestCompanyName = null;
        com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment.GuestRegistrationAddEditListener listener = mListener;
        java.lang.String previewBackgroundImagePath = mPreviewBackgroundImagePath;
        com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode mode = mMode;
        boolean modeNotReinvite = false;
        boolean permanentEnabled = mPermanentEnabled;
        boolean guestPermanent = false;
        boolean guestNotPermanent = false;
        com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest guest = mGuest;
        com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest guestGuest = null;
        java.lang.String guestNote = null;
        int guestGuestId = 0;
        boolean guestGuestId0 = false;
        int guestEndsAt = 0;
        java.lang.String guestLastName = null;
        boolean guestGuestNameValid = false;
        int guestStartsAt = 0;
        java.lang.String guestFirstName = null;
        boolean guestCompany = false;
        boolean guestNotCompany = false;

        // A null mode counts as not REINVITE, so the guest info container stays visible.
        if ((dirtyFlags & 0x20080L) != 0) {
                // read mode != REINVITE
            modeNotReinvite = (mode != GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode.REINVITE);
        }

        // This outer mask is the union of every guest-related bit plus 0x10. When only the
        // fragment, listener, mode, permanentEnabled or image path changed, all guest reads are
        // skipped.
        if ((dirtyFlags & 0x3fe15L) != 0) {


            // With a null guest, permanent reads as false, so the switch is unchecked and the
            // index-18 container is shown.
            if ((dirtyFlags & 0x24004L) != 0) {
                    // read guest.permanent
                guestPermanent = ((guest != null) ? guest.isPermanent() : false);
                // read !guest.permanent
                guestNotPermanent = !guestPermanent;
            }

            if ((dirtyFlags & 0x30004L) != 0) {
                    // read guest.endsAt
                guestEndsAt = ((guest != null) ? guest.getEndsAt() : 0);
            }

            if ((dirtyFlags & 0x20004L) != 0) {
                    // read guest.note
                guestNote = ((guest != null) ? guest.note : null);
            }

            if ((dirtyFlags & 0x21004L) != 0) {
                    // read guest.lastName
                guestLastName = ((guest != null) ? guest.getLastName() : null);
            }

            // The nested guest is read whenever the first name or the name-valid check needs it,
            // including on guest replacement (0x4) and on nested replacement (0x1).
            if ((dirtyFlags & 0x20605L) != 0) {
                    // read guest.guest
                guestGuest = ((guest != null) ? guest.getGuest() : null);
                // Re-registering on every read keeps local field 0 observing whichever nested
                // guest is current. A null nested guest drops the observer.
                updateRegistration(0, guestGuest);

                // Example: only the nested first name changed (0x400). The enclosing branch runs
                // and so does this one, but the name-valid branch below does not, since 0x20205
                // lacks 0x400. Only the first-name text is then set.
                if ((dirtyFlags & 0x20405L) != 0) {
                        // read guest.guest.firstName
                    guestFirstName = ((guestGuest != null) ? guestGuest.getFirstName() : null);
                }

                if ((dirtyFlags & 0x20205L) != 0) {
                        // read com.tordeno.android.util.Common.isStringValid(guest.guest.guestName)
                    guestGuestNameValid = Common.isStringValid((guestGuest != null) ? guestGuest.getGuestName() : null);
                }
            }

            if ((dirtyFlags & 0x20804L) != 0) {
                    // read guest.company
                guestCompany = ((guest != null) ? guest.isCompany() : false);
                // read !guest.company
                guestNotCompany = !guestCompany;
            }

            if ((dirtyFlags & 0x28004L) != 0) {
                    // read guest.startsAt
                guestStartsAt = ((guest != null) ? guest.getStartsAt() : 0);
            }

            // A guestId of 0, which includes a null guest, marks a guest that has not yet been
            // saved. Bit 0x10 is in this mask so that the id is re-read when only companyEnabled
            // changes, because radio group visibility needs both values.
            if ((dirtyFlags & 0x20014L) != 0) {
                    // read (guest != null) ? guest.guestId : 0
                guestGuestId = ((guest != null) ? guest.guestId : 0);
                // read guest.guestId == 0
                guestGuestId0 = (guestGuestId == 0);

                if ((dirtyFlags & 0x20014L) != 0) {
                    if(guestGuestId0) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
            }

            if ((dirtyFlags & 0x22004L) != 0) {
                    // read guest.companyName
                guestCompanyName = ((guest != null) ? guest.getCompanyName() : null);
            }
        }
        // the company option is only offered for a new guest
        if (((dirtyFlags & 0x20014L) == 0) || !guestGuestId0) {
            // Example: with companyEnabled true, a guest with guestId 42 forces the value to false
            // and the radio group is hidden. With guestId 0 it stays true and the group is shown.
            companyEnabled = false;
        }
        // Company name text follows bit 0x2000 or a guest replacement. Visibility of the field is
        // handled separately under 0x800 just below.
        if ((dirtyFlags & 0x22004L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.grAeCompanyNameEdittext, guestCompanyName);
        }
        // company shows the company name field and header and hides grAeContainer. A non-company
        // guest gets the reverse.
        if ((dirtyFlags & 0x20804L) != 0) {
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.visible(this.grAeCompanyNameEdittext, guestCompany);
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.visible(this.grAeCompanyNameHeader, guestCompany);
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.visible(this.grAeContainer, guestNotCompany);
        }
        // Bit 0x20000 is set only by invalidateAll. So typefaces, brand colors and click listeners
        // are applied once per full invalidation, never on ordinary property changes, and a brand
        // change shows only after invalidateAll.
        if ((dirtyFlags & 0x20000L) != 0) {
            this.grAeCompanyNameHeader.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grAeCompanyRadioButton.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grAeConfigNameHeader.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grAeEndEdittext.setOnClickListener(mCallback5);
            this.grAeEndHeader.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grAeFirstNameHeader.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grAeGuestRadioButton.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grAeImportContactButton.setOnClickListener(mCallback1);
            this.grAeLastNameHeader.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grAeNoteHeader.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grAePermanentSwitch.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grAeSaveButton.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            // The save button background is the brand section color converted to a drawable. Its
            // text color is the brand font color.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.grAeSaveButton, androidx.databinding.adapters.Converters.convertColorToDrawable(com.tordeno.android.util.BrandAttribute.brandSectionColor()));
            this.grAeSaveButton.setTextColor(com.tordeno.android.util.BrandAttribute.brandFontColor());
            this.grAeSaveButton.setOnClickListener(mCallback6);
            this.grAeStartEdittext.setOnClickListener(mCallback4);
            this.grAeStartHeader.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.MEDIUM));
            this.grAeTodayButton.setOnClickListener(mCallback2);
            this.grAeTommButton.setOnClickListener(mCallback3);
        }
        // startsAt and endsAt are passed as ints, with null guests giving 0, together with the
        // fixed display pattern "MMM d, yyyy".
        if ((dirtyFlags & 0x30004L) != 0) {
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.guestAccessDate(this.grAeEndEdittext, guestEndsAt, "MMM d, yyyy");
        }
        if ((dirtyFlags & 0x20405L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.grAeFirstNameEdittext, guestFirstName);
        }
        // Only mode affects this container. Setting the mode to REINVITE hides it, and any other
        // mode, null included, shows it.
        if ((dirtyFlags & 0x20080L) != 0) {
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.visible(this.grAeGuestInfoContainer, modeNotReinvite);
        }
        // The note has no property bit of its own, so the note field is re-read only when the
        // guest is replaced or fully invalidated. The import button appears only for a guest whose
        // id is 0, and the toolbar title receives the id.
        if ((dirtyFlags & 0x20004L) != 0) {
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.visible(this.grAeImportContactButton, guestGuestId0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.grAeNoteEdittext, guestNote);
            // The preview child receives the same guest here. Its own views update in
            // executeBindingsOn at the end of this pass.
            this.grAePreviewView.setGuest(guest);
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.addEditToolbarTitle(this.grAeToolbarView, guestGuestId);
        }
        if ((dirtyFlags & 0x21004L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.grAeLastNameEdittext, guestLastName);
        }
        // permanent drives both the switch and the index-18 container, in opposite senses: a
        // permanent guest checks the switch and hides the container.
        if ((dirtyFlags & 0x24004L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.grAePermanentSwitch, guestPermanent);
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.visible(this.mboundView18, guestNotPermanent);
        }
        if ((dirtyFlags & 0x20100L) != 0) {
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.visible(this.grAePermanentSwitch, permanentEnabled);
        }
        // The image path reaches the adapter unchanged, null included.
        if ((dirtyFlags & 0x20040L) != 0) {
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.setPreviewBackgroundImage(this.grAePreviewBackgroundImage, previewBackgroundImagePath);
        }
        // The preview is visible only when Common.isStringValid accepts the nested guest's name. A
        // null nested guest passes null.
        if ((dirtyFlags & 0x20205L) != 0) {
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.visible(this.grAePreviewView.getRoot(), guestGuestNameValid);
        }
        // companyEnabled here is the value after the new-guest override above, not the raw field.
        if ((dirtyFlags & 0x20014L) != 0) {
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.visible(this.grAeRadioGroup, companyEnabled);
        }
        // Start date updates on bit 0x8000, guest replacement or full rebind, using the same
        // pattern as the end date.
        if ((dirtyFlags & 0x28004L) != 0) {
            com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter.guestAccessDate(this.grAeStartEdittext, guestStartsAt, "MMM d, yyyy");
        }
        // Runs the preview child's pending bindings last, after setGuest above has marked them, so
        // the preview shows this pass's guest.
        executeBindingsOn(grAePreviewView);
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each numbered listener calls this with its source id and the clicked view. Every case
        // first copies the field into a local, so a concurrent setter cannot null it between the
        // check and the call. A null target turns the click into a no-op.
        switch(sourceId) {
            // The import contact button is visible only for a new guest.
            case 1: {
                // localize variables for thread safety
                // guestRegistrationAddEditFragment
                com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment guestRegistrationAddEditFragment = mFragment;
                // guestRegistrationAddEditFragment != null
                boolean guestRegistrationAddEditFragmentJavaLangObjectNull = false;



                guestRegistrationAddEditFragmentJavaLangObjectNull = (guestRegistrationAddEditFragment != null);
                if (guestRegistrationAddEditFragmentJavaLangObjectNull) {


                    guestRegistrationAddEditFragment.importContact();
                }
                break;
            }
            // Save passes the current mGuest, which may be null, to the listener rather than to
            // the fragment.
            case 6: {
                // localize variables for thread safety
                // guestGuestRegistrationGuest
                com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest guestGuestRegistrationGuest = mGuest;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                // listener
                com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment.GuestRegistrationAddEditListener listener = mListener;



                listenerJavaLangObjectNull = (listener != null);
                if (listenerJavaLangObjectNull) {




                    // The guest object handed over is the one bound to the form, not a copy made
                    // here.
                    listener.saveGuest(guestGuestRegistrationGuest);
                }
                break;
            }
            // Cases 2 and 3 both call onDatesButtonClicked. The clicked view passed along is the
            // only argument that differs between the today button and grAeTommButton.
            case 2: {
                // localize variables for thread safety
                // guestRegistrationAddEditFragment != null
                boolean guestRegistrationAddEditFragmentJavaLangObjectNull = false;
                // guestRegistrationAddEditFragment
                com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment guestRegistrationAddEditFragment = mFragment;


                guestRegistrationAddEditFragmentJavaLangObjectNull = (guestRegistrationAddEditFragment != null);
                if (guestRegistrationAddEditFragmentJavaLangObjectNull) {





                    guestRegistrationAddEditFragment.onDatesButtonClicked(callbackArg_0);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // guestRegistrationAddEditFragment
                com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment guestRegistrationAddEditFragment = mFragment;
                // guestRegistrationAddEditFragment != null
                boolean guestRegistrationAddEditFragmentJavaLangObjectNull = false;



                guestRegistrationAddEditFragmentJavaLangObjectNull = (guestRegistrationAddEditFragment != null);
                if (guestRegistrationAddEditFragmentJavaLangObjectNull) {


                    guestRegistrationAddEditFragment.onDatesButtonClicked(callbackArg_0);
                }
                break;
            }
            // The start date field calls onDateClicked with true; the end date field in case 5
            // passes false.
            case 4: {
                // localize variables for thread safety
                // guestRegistrationAddEditFragment
                com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment guestRegistrationAddEditFragment = mFragment;
                // guestRegistrationAddEditFragment != null
                boolean guestRegistrationAddEditFragmentJavaLangObjectNull = false;



                guestRegistrationAddEditFragmentJavaLangObjectNull = (guestRegistrationAddEditFragment != null);
                if (guestRegistrationAddEditFragmentJavaLangObjectNull) {


                    guestRegistrationAddEditFragment.onDateClicked(true);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // guestRegistrationAddEditFragment
                com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment guestRegistrationAddEditFragment = mFragment;
                // guestRegistrationAddEditFragment != null
                boolean guestRegistrationAddEditFragmentJavaLangObjectNull = false;



                guestRegistrationAddEditFragmentJavaLangObjectNull = (guestRegistrationAddEditFragment != null);
                if (guestRegistrationAddEditFragmentJavaLangObjectNull) {


                    guestRegistrationAddEditFragment.onDateClicked(false);
                }
                break;
            }
        }
    }
}
