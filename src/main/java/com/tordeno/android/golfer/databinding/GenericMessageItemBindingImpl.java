/*
 * Fills the message row in two steps: setters record what changed as dirty bits and request a
 * rebind, and executeBindings later applies the pending bits to the text view in one pass.
 */
package com.tordeno.android.golfer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.tordeno.android.golfer.BR;
import com.tordeno.android.util.BrandAttribute;
import com.tordeno.android.util.FontType;

/**
 * Binds generic_message_item: slot 0 the root, slot 1 the message text. Dirty bits: 0x1 message,
 * 0x2 full rebind.
 */
public class GenericMessageItemBindingImpl extends GenericMessageItemBinding {

    @NonNull
    private final View mboundView0;
    @NonNull
    private final TextView mboundView1;
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x2, so the
     * first pass applies both the font and the text.
     */
    private long mDirtyFlags = -1L;

    public GenericMessageItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }
    private GenericMessageItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so a pending message bit is replaced. Nothing
                // is lost, because the 0x3 mask in executeBindings also sets the text when 0x2 is
                // set.
                mDirtyFlags = 0x2L;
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
        if (BR.message == variableId) {
            setMessage((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMessage(@Nullable String Message) {
        this.mMessage = Message;
        synchronized(this) {
            // The bit is set under the same lock that executeBindings uses to read and clear the
            // flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.message);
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
            // Reading and zeroing the flags together means a setter that runs during this pass
            // sets a fresh bit and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String message = mMessage;

        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setTypeface(BrandAttribute.brandTypeface(FontType.REGULAR));
        }
        // The 0x3 mask sets the text on a message change or a full rebind. Example: after only
        // setMessage the flags are 0x1, so the typeface step is skipped and only the text is set.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, message);
        }
    }
}
