/*
 * Binds the guest-registration filter dialog layout. It locates nineteen views from the inflated
 * root, applies the brand typeface to the title, headers, radio buttons and buttons, and gives the
 * positive button the brand section color. It also wires every radio button and both buttons to
 * click callbacks. Each callback carries a numeric id and funnels into _internalCallbackOnClick,
 * which maps that id to an access choice, a status choice, cancel or apply on the parent dialog
 * fragment. The parent is read from its field at click time, so replacing it needs no view update.
 * Styling and listeners are applied once, on the full-invalidate pass started from the
 * constructor.
 */
package com.tordeno.android.golfer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tordeno.android.golfer.BR;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.generated.callback.OnClickListener;
import com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationFilterDialogFragment;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationFilter;
import com.tordeno.android.util.BrandAttribute;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

public class GuestRegistrationFilterViewBindingImpl extends GuestRegistrationFilterViewBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps views that carry an id but no binding expression to their slot in the bindings
        // array: slots 13 to 18 hold the guideline, the dividers and the two radio groups, while
        // slots 0 to 12 are the tagged views the constructor later untags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gr_filter_center_guideline, 13);
        sViewsWithIds.put(R.id.gr_filter_dialog_title_divider, 14);
        sViewsWithIds.put(R.id.gr_filter_access_radio_group, 15);
        sViewsWithIds.put(R.id.gr_filter_status_radio_group, 16);
        sViewsWithIds.put(R.id.gr_filter_buttons_top_divider, 17);
        sViewsWithIds.put(R.id.dialog_button_divider, 18);
    }

    /**
     * Root CardView from slot 0; apart from having its tag cleared, it gets no bindings.
     */
    @NonNull
    private final CardView mboundView0;
    /**
     * There are nine click callbacks, and each constructor pairs one with a source id from 1 to 9
     * for _internalCallbackOnClick to switch on. The number in the field name is not that id;
     * mCallback17, for example, carries id 9.
     */
    private final View.OnClickListener mCallback17;
    private final View.OnClickListener mCallback15;
    private final View.OnClickListener mCallback13;
    private final View.OnClickListener mCallback11;
    private final View.OnClickListener mCallback16;
    private final View.OnClickListener mCallback14;
    private final View.OnClickListener mCallback12;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback9;
    /**
     * Holds pending-rebind bits: 0x4 means full invalidate and 0x2 means the parent changed.
     * Starting at -1 marks every bit dirty until the constructor's invalidateAll narrows it to
     * 0x4.
     */
    private long mDirtyFlags = -1L;

    public GuestRegistrationFilterViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 19-slot array, one slot per bound or id-carrying view, before the
        // private constructor casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private GuestRegistrationFilterViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 says this binding observes no fields of its variables, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
            , (View) bindings[18]
            , (CustomTextView) bindings[2]
            , (RadioGroup) bindings[15]
            , (RadioButton) bindings[3]
            , (View) bindings[17]
            , (Guideline) bindings[13]
            , (CustomTextView) bindings[1]
            , (View) bindings[14]
            , (Button) bindings[11]
            , (RadioButton) bindings[5]
            , (Button) bindings[12]
            , (RadioButton) bindings[8]
            , (RadioButton) bindings[7]
            , (RadioButton) bindings[10]
            , (RadioButton) bindings[9]
            , (CustomTextView) bindings[6]
            , (RadioGroup) bindings[16]
            , (RadioButton) bindings[4]
            );
        // Clearing each tag drops the marker that mapBindings used to find the view.
        this.grFilterAccessHeader.setTag(null);
        this.grFilterAllRadioButton.setTag(null);
        this.grFilterDialogTitle.setTag(null);
        this.grFilterNegativeButton.setTag(null);
        this.grFilterPermRadioButton.setTag(null);
        this.grFilterPositiveButton.setTag(null);
        this.grFilterStatusActiveRadioButton.setTag(null);
        this.grFilterStatusAllRadioButton.setTag(null);
        this.grFilterStatusExpiredRadioButton.setTag(null);
        this.grFilterStatusFutureRadioButton.setTag(null);
        this.grFilterStatusHeader.setTag(null);
        this.grFilterTempRadioButton.setTag(null);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback17 = new OnClickListener(this, 9);
        mCallback15 = new OnClickListener(this, 7);
        mCallback13 = new OnClickListener(this, 5);
        mCallback11 = new OnClickListener(this, 3);
        mCallback16 = new OnClickListener(this, 8);
        mCallback14 = new OnClickListener(this, 6);
        mCallback12 = new OnClickListener(this, 4);
        mCallback10 = new OnClickListener(this, 2);
        mCallback9 = new OnClickListener(this, 1);
        // Schedules the first executeBindings pass, which applies the fonts and attaches the
        // listeners created just above. Until that pass runs, taps reach none of the callbacks.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Overwrites the flags instead of ORing them, because 0x4 is the only bit executeBindings
        // acts on.
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit reports pending work until the next pass clears the flags, including 0x2
            // from setParent, which executeBindings never acts on.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a value by its BR id; an unknown id returns false so the caller can tell it was
        // not consumed. A value of the wrong type fails its cast with ClassCastException.
        boolean variableSet = true;
        if (BR.filter == variableId) {
            setFilter((GuestRegistrationFilter) variable);
        }
        else if (BR.parent == variableId) {
            setParent((GuestRegistrationFilterDialogFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFilter(@Nullable GuestRegistrationFilter Filter) {
        // Only stores the filter: no binding expression reads mFilter, so no dirty bit is set and
        // no rebind is requested.
        this.mFilter = Filter;
    }
    @Override
    public void setParent(@Nullable GuestRegistrationFilterDialogFragment Parent) {
        // The new parent takes effect on the next click even before any rebind, because click
        // handling reads mParent directly. The 0x2 bit and the rebind request change no view.
        this.mParent = Parent;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.parent);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable objects are registered (the local field count is 0), so no change ever
        // needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags under the lock, so a change arriving during this pass
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        GuestRegistrationFilterDialogFragment Parent = mParent;

        // Only the full-invalidate bit triggers work. Typefaces, the positive button color and all
        // nine click listeners are applied in one go, and a pass caused only by setParent (flags
        // 0x2) leaves the views untouched.
        if ((dirtyFlags & 0x4L) != 0) {
            this.grFilterAccessHeader.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterAllRadioButton.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterAllRadioButton.setOnClickListener(mCallback9);
            this.grFilterDialogTitle.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterNegativeButton.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterNegativeButton.setOnClickListener(mCallback16);
            this.grFilterPermRadioButton.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterPermRadioButton.setOnClickListener(mCallback11);
            this.grFilterPositiveButton.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterPositiveButton.setTextColor(BrandAttribute.brandSectionColor());
            this.grFilterPositiveButton.setOnClickListener(mCallback17);
            this.grFilterStatusActiveRadioButton.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterStatusActiveRadioButton.setOnClickListener(mCallback13);
            this.grFilterStatusAllRadioButton.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterStatusAllRadioButton.setOnClickListener(mCallback12);
            this.grFilterStatusExpiredRadioButton.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterStatusExpiredRadioButton.setOnClickListener(mCallback15);
            this.grFilterStatusFutureRadioButton.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterStatusFutureRadioButton.setOnClickListener(mCallback14);
            this.grFilterStatusHeader.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterTempRadioButton.setTypeface(BrandAttribute.brandTypeface(FontType.MEDIUM));
            this.grFilterTempRadioButton.setOnClickListener(mCallback10);
        }
    }

    /**
     * Receives clicks from all nine callbacks along with each callback's source id. For example,
     * tapping the expired status button fires mCallback15, whose id 7 reaches the EXPIRED branch.
     * A null parent makes every branch a no-op, so clicks that arrive before setParent are
     * dropped.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        boolean parentJavaLangObjectNull = false;
        GuestRegistrationFilterDialogFragment parent = mParent;

        switch(sourceId) {
            // Id 9 is the positive button and id 8 the negative button; ids 1 to 3 are the access
            // radio buttons and ids 4 to 7 the status radio buttons.
            case 9: {
                // parent.onApplyClicked()
                parentJavaLangObjectNull = (parent) != (null);
                if (parentJavaLangObjectNull) {
                    parent.onApplyClicked();
                }
                break;
            }
            case 7: {
                // parent.statusRadioButtonClicked(GuestRegistrationFilterStatus.EXPIRED)
                parentJavaLangObjectNull = (parent) != (null);
                if (parentJavaLangObjectNull) {
                    parent.statusRadioButtonClicked(GuestRegistrationFilter.GuestRegistrationFilterStatus.EXPIRED);
                }
                break;
            }
            case 5: {
                // parent.statusRadioButtonClicked(GuestRegistrationFilterStatus.ACTIVE)
                parentJavaLangObjectNull = (parent) != (null);
                if (parentJavaLangObjectNull) {
                    parent.statusRadioButtonClicked(GuestRegistrationFilter.GuestRegistrationFilterStatus.ACTIVE);
                }
                break;
            }
            case 3: {
                // parent.accessRadioButtonClicked(GuestRegistrationFilterAccess.PERMANENT)
                parentJavaLangObjectNull = (parent) != (null);
                if (parentJavaLangObjectNull) {
                    parent.accessRadioButtonClicked(GuestRegistrationFilter.GuestRegistrationFilterAccess.PERMANENT);
                }
                break;
            }
            case 8: {
                // parent.onCancelClicked()
                parentJavaLangObjectNull = (parent) != (null);
                if (parentJavaLangObjectNull) {
                    parent.onCancelClicked();
                }
                break;
            }
            case 6: {
                // parent.statusRadioButtonClicked(GuestRegistrationFilterStatus.FUTURE)
                parentJavaLangObjectNull = (parent) != (null);
                if (parentJavaLangObjectNull) {
                    parent.statusRadioButtonClicked(GuestRegistrationFilter.GuestRegistrationFilterStatus.FUTURE);
                }
                break;
            }
            case 4: {
                // parent.statusRadioButtonClicked(GuestRegistrationFilterStatus.ALL)
                parentJavaLangObjectNull = (parent) != (null);
                if (parentJavaLangObjectNull) {
                    parent.statusRadioButtonClicked(GuestRegistrationFilter.GuestRegistrationFilterStatus.ALL);
                }
                break;
            }
            case 2: {
                // parent.accessRadioButtonClicked(GuestRegistrationFilterAccess.TEMPORARY)
                parentJavaLangObjectNull = (parent) != (null);
                if (parentJavaLangObjectNull) {
                    parent.accessRadioButtonClicked(GuestRegistrationFilter.GuestRegistrationFilterAccess.TEMPORARY);
                }
                break;
            }
            case 1: {
                // parent.accessRadioButtonClicked(GuestRegistrationFilterAccess.ALL)
                parentJavaLangObjectNull = (parent) != (null);
                if (parentJavaLangObjectNull) {
                    parent.accessRadioButtonClicked(GuestRegistrationFilter.GuestRegistrationFilterAccess.ALL);
                }
                break;
            }
        }
    }

}
