/*
 * Declares the binding contract for the generic message row. The subclass owns one bindable string
 * and renders it, and inflate builds that subclass from R.layout.generic_message_item with the
 * default binding component.
 */
package com.tordeno.android.golfer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordeno.android.golfer.R;

/**
 * A list row that shows one message, e.g. when a list has no entries.
 */
public abstract class GenericMessageItemBinding extends ViewDataBinding {
  @Bindable
  protected String mMessage;

  protected GenericMessageItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setMessage(@Nullable String message);

  @NonNull
  public static GenericMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // inflateInternal picks the concrete binding registered for this layout; root only lends
    // layout parameters unless attachToRoot is true.
    return ViewDataBinding.<GenericMessageItemBinding>inflateInternal(inflater, R.layout.generic_message_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
