/*
 * Binds one member-at-location list item: a card holding an avatar image and two text views.
 * setMember stores the member and sets dirty bit 0x1, and executeBindings later copies the avatar
 * path, the name and a contextual string built from the update timestamp into the views. A second
 * bit, 0x2, is set only by invalidateAll and also applies the brand regular and bold typefaces.
 * Every read and write of mDirtyFlags is synchronized on the binding, so setters can run while a
 * bind pass is pending.
 */
package com.tordeno.android.golfer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tordeno.android.golfer.BR;

public class MemberAtLocationListItemBindingImpl extends MemberAtLocationListItemBinding  {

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
    private final androidx.cardview.widget.CardView cardView;

    public MemberAtLocationListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a four-slot array from the inflated layout: slot 0 is the card root,
        // and slots 1 to 3 are the avatar and the two text views handed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private MemberAtLocationListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // initialize components
        this.avatarImageView.setTag(null);
        this.bottomTextView.setTag(null);
        this.cardView = (androidx.cardview.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        this.topTextView.setTag(null);
        // setRootTag ties this binding to the root view, and invalidateAll schedules the first
        // bind, so a new item gets its typefaces and empty member fields before any member is set.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces the all-ones starting value with bit 0x2
                // alone. Because 0x2 falls in both the 0x3 and 0x2 masks of executeBindings, the
                // next pass rebinds the member fields and the typefaces.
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

    @SuppressWarnings("unchecked")
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the superclass is given a count of 0), so field
        // changes never cause a rebind; only setMember and invalidateAll do.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.member is accepted, and any other ID returns false. A value that is not a
        // MemberAtLocation fails with a ClassCastException.
        if (BR.member == variableId) {
            setMember((com.tordeno.android.golfer.entities.MemberAtLocation) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMember(@Nullable com.tordeno.android.golfer.entities.MemberAtLocation Member) {
        this.mMember = Member;
        synchronized(this) {
            // Sets only bit 0x1, so the following pass updates the avatar and texts but leaves the
            // typefaces alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.member);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are snapshotted and cleared under the lock, so a setter that runs during
            // this pass sets its bit again and gets a later bind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // member.avatarPath
        java.net.URL memberAvatarPath = null;
        // member.name
        java.lang.String memberName = null;
        // member
        com.tordeno.android.golfer.entities.MemberAtLocation member = mMember;
        // member.updatedAt
        int memberUpdatedAt = 0;
        // member.updatedAt com.tordeno.android.util.Common.contextualStringFromTimestamp(integer)
        java.lang.String memberUpdatedAtCommonContextualStringFromTimestamp = null;

        if ((dirtyFlags & 0x3L) != 0) {




                // With a null member, the avatar path and name stay null and the timestamp stays
                // 0, and contextualStringFromTimestamp is still called with 0.
                if (member != null) {
                    // read member.avatarPath
                    memberAvatarPath = member.avatarPath;
                    // read member.updatedAt
                    memberUpdatedAt = member.updatedAt;
                    // read member.name
                    memberName = member.name;
                }


                // read com.tordeno.android.util.Common.contextualStringFromTimestamp(member.updatedAt)
                memberUpdatedAtCommonContextualStringFromTimestamp = com.tordeno.android.util.Common.contextualStringFromTimestamp(memberUpdatedAt);
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            com.tordeno.android.golfer.membersatlocation.MembersAtLocationBindingAdapter.setItemAvatarImageUrl(this.avatarImageView, memberAvatarPath);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.bottomTextView, memberUpdatedAtCommonContextualStringFromTimestamp);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.topTextView, memberName);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.bottomTextView.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.REGULAR));
            this.topTextView.setTypeface(com.tordeno.android.util.BrandAttribute.brandTypeface(com.tordeno.android.util.FontType.BOLD));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): member
        flag 1 (0x2L): null
    flag mapping end*/
}
