/*
 * Declares the member card's binding and its factory methods. Every inflate and bind overload ends
 * in inflateInternal or the base bind for R.layout.member_at_location_list_item, and the overloads
 * without a component argument pass the default component.
 */
package com.tordeno.android.golfer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.MemberAtLocation;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binding for one member-at-location card: the avatar and two lines of text, and the member
 * variable the subclass turns into view state.
 */
public abstract class MemberAtLocationListItemBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView avatarImageView;

  @NonNull
  public final TextView bottomTextView;

  @NonNull
  public final TextView topTextView;

  @Bindable
  protected MemberAtLocation mMember;

  protected MemberAtLocationListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CircleImageView avatarImageView, TextView bottomTextView,
      TextView topTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImageView = avatarImageView;
    this.bottomTextView = bottomTextView;
    this.topTextView = topTextView;
  }

  /**
   * Abstract; getMember returns the field last stored by the subclass, as is.
   */
  public abstract void setMember(@Nullable MemberAtLocation member);

  @Nullable
  public MemberAtLocation getMember() {
    return mMember;
  }

  @NonNull
  public static MemberAtLocationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root lends layout parameters; the view is added to it only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MemberAtLocationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads let callers pass their own binding component; the non-deprecated
    // ones forward here with the default component.
    return ViewDataBinding.<MemberAtLocationListItemBinding>inflateInternal(inflater, R.layout.member_at_location_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static MemberAtLocationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root view gets no parent layout parameters and is not attached
    // anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MemberAtLocationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MemberAtLocationListItemBinding>inflateInternal(inflater, R.layout.member_at_location_list_item, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from this layout instead of inflating a new one.
   */
  public static MemberAtLocationListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MemberAtLocationListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view comes from member_at_location_list_item; the base bind looks up
    // the binding class by that layout id.
    return (MemberAtLocationListItemBinding)bind(component, view, R.layout.member_at_location_list_item);
  }
}
