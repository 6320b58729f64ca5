/*
 * Maps layout ids, layout tags and property ids to binding objects and names for the data binding
 * runtime, and lists two other mappers it depends on. Its layout tables hold no entries, so the
 * binder and layout-id lookups return their defaults. The property table mirrors the constants in
 * BR.
 */
package com.tordeno.android.golfer.brand;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * This table has no entries, so get returns 0 for every layout id and the tag checks and
   * switches below are never entered.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    // Every layout reaches this line, because no layout id maps to a positive value, so callers
    // get null.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, and since the map is empty every tag gives 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 26 give the matching BR name. Any other id gives null from the SparseArray.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added: the library's base adapters mapper and the one in
    // com.tordeno.android.golfer.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.tordeno.android.golfer.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * An initial capacity of 27 fits the entries 0 through 26 put in by the static block.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(27);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "access");
      sKeys.put(2, "album");
      sKeys.put(3, "clickListener");
      sKeys.put(4, "company");
      sKeys.put(5, "companyEnabled");
      sKeys.put(6, "companyName");
      sKeys.put(7, "configName");
      sKeys.put(8, "endDate");
      sKeys.put(9, "endsAt");
      sKeys.put(10, "filter");
      sKeys.put(11, "firstName");
      sKeys.put(12, "fragment");
      sKeys.put(13, "guest");
      sKeys.put(14, "guestName");
      sKeys.put(15, "lastName");
      sKeys.put(16, "listener");
      sKeys.put(17, "member");
      sKeys.put(18, "message");
      sKeys.put(19, "mode");
      sKeys.put(20, "parent");
      sKeys.put(21, "permanent");
      sKeys.put(22, "permanentEnabled");
      sKeys.put(23, "previewBackgroundImagePath");
      sKeys.put(24, "startDate");
      sKeys.put(25, "startsAt");
      sKeys.put(26, "style");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
