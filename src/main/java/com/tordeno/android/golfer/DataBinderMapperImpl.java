/*
 * Resolves layout resource ids and root view tags to the binding classes of nine layouts, and maps
 * property ids back to their names. A static SparseIntArray turns each R.layout id into a private
 * number from 1 to 9. getDataBinder switches on that number and builds the binding only when the
 * root view's tag names the same layout with the suffix _0. getLayoutId goes the other way, from
 * tag to R.layout id, convertBrIdToString reads InnerBrLookup, and collectDependencies returns the
 * base adapters mapper as the single dependency.
 */
package com.tordeno.android.golfer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tordeno.android.golfer.databinding.FragmentGuestRegistrationAddEditBindingImpl;
import com.tordeno.android.golfer.databinding.FragmentGuestRegistrationBottomSheetViewBindingImpl;
import com.tordeno.android.golfer.databinding.FragmentGuestRegistrationReInviteBottomSheetBindingImpl;
import com.tordeno.android.golfer.databinding.GenericMessageItemBindingImpl;
import com.tordeno.android.golfer.databinding.GuestRegistrationAddGuestItemBindingImpl;
import com.tordeno.android.golfer.databinding.GuestRegistrationFilterViewBindingImpl;
import com.tordeno.android.golfer.databinding.GuestRegistrationGuestItemBindingImpl;
import com.tordeno.android.golfer.databinding.MemberAtLocationListItemBindingImpl;
import com.tordeno.android.golfer.databinding.PhotoAlbumItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private numbers start at 1, not 0, because SparseIntArray.get returns 0 for a missing key and
   * getDataBinder treats 0 as an unknown layout.
   */
  private static final int LAYOUT_FRAGMENTGUESTREGISTRATIONADDEDIT = 1;

  private static final int LAYOUT_FRAGMENTGUESTREGISTRATIONBOTTOMSHEETVIEW = 2;

  private static final int LAYOUT_FRAGMENTGUESTREGISTRATIONREINVITEBOTTOMSHEET = 3;

  private static final int LAYOUT_GENERICMESSAGEITEM = 4;

  private static final int LAYOUT_GUESTREGISTRATIONADDGUESTITEM = 5;

  private static final int LAYOUT_GUESTREGISTRATIONFILTERVIEW = 6;

  private static final int LAYOUT_GUESTREGISTRATIONGUESTITEM = 7;

  private static final int LAYOUT_MEMBERATLOCATIONLISTITEM = 8;

  private static final int LAYOUT_PHOTOALBUMITEM = 9;

  /**
   * Capacity 9 matches the nine layouts put below; the key is the R.layout id and the value is one
   * of the LAYOUT_ constants.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_guest_registration_add_edit, LAYOUT_FRAGMENTGUESTREGISTRATIONADDEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_guest_registration_bottom_sheet_view, LAYOUT_FRAGMENTGUESTREGISTRATIONBOTTOMSHEETVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_guest_registration_re_invite_bottom_sheet, LAYOUT_FRAGMENTGUESTREGISTRATIONREINVITEBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.generic_message_item, LAYOUT_GENERICMESSAGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guest_registration_add_guest_item, LAYOUT_GUESTREGISTRATIONADDGUESTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guest_registration_filter_view, LAYOUT_GUESTREGISTRATIONFILTERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guest_registration_guest_item, LAYOUT_GUESTREGISTRATIONGUESTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.member_at_location_list_item, LAYOUT_MEMBERATLOCATIONLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.photo_album_item, LAYOUT_PHOTOALBUMITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Worked example: R.layout.generic_message_item gives 4, so the LAYOUT_GENERICMESSAGEITEM case
    // runs; a layout id not in the table gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag cannot be matched to a binding, so this throws
      // instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTGUESTREGISTRATIONADDEDIT: {
          // Each case accepts only the exact tag string for its layout; equals is called on the
          // literal, so a tag of another type just fails the match and reaches the throw.
          if ("layout/fragment_guest_registration_add_edit_0".equals(tag)) {
            return new FragmentGuestRegistrationAddEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_guest_registration_add_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGUESTREGISTRATIONBOTTOMSHEETVIEW: {
          if ("layout/fragment_guest_registration_bottom_sheet_view_0".equals(tag)) {
            return new FragmentGuestRegistrationBottomSheetViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_guest_registration_bottom_sheet_view is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGUESTREGISTRATIONREINVITEBOTTOMSHEET: {
          if ("layout/fragment_guest_registration_re_invite_bottom_sheet_0".equals(tag)) {
            return new FragmentGuestRegistrationReInviteBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_guest_registration_re_invite_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_GENERICMESSAGEITEM: {
          if ("layout/generic_message_item_0".equals(tag)) {
            return new GenericMessageItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for generic_message_item is invalid. Received: " + tag);
        }
        case  LAYOUT_GUESTREGISTRATIONADDGUESTITEM: {
          if ("layout/guest_registration_add_guest_item_0".equals(tag)) {
            return new GuestRegistrationAddGuestItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guest_registration_add_guest_item is invalid. Received: " + tag);
        }
        case  LAYOUT_GUESTREGISTRATIONFILTERVIEW: {
          if ("layout/guest_registration_filter_view_0".equals(tag)) {
            return new GuestRegistrationFilterViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guest_registration_filter_view is invalid. Received: " + tag);
        }
        case  LAYOUT_GUESTREGISTRATIONGUESTITEM: {
          if ("layout/guest_registration_guest_item_0".equals(tag)) {
            return new GuestRegistrationGuestItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guest_registration_guest_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MEMBERATLOCATIONLISTITEM: {
          if ("layout/member_at_location_list_item_0".equals(tag)) {
            return new MemberAtLocationListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for member_at_location_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PHOTOALBUMITEM: {
          if ("layout/photo_album_item_0".equals(tag)) {
            return new PhotoAlbumItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for photo_album_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout this only checks that the first view carries a tag; no case builds a
    // binding, so the method returns null for every input that does not throw.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0 both for a null tag and for a tag missing from the map, and the null check on
    // tmpVal avoids unboxing a null Integer.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 26, so callers can receive null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds exactly one mapper, the base adapters one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Reverse of BR: the key is the property id and the value its field name; capacity 27 covers ids
   * 0 through 26.
   */
  private static class InnerBrLookup {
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

  /**
   * Keys are the root view tags checked in getDataBinder and values are R.layout ids, the opposite
   * direction of INTERNAL_LAYOUT_ID_LOOKUP, so a new layout needs an entry in both tables and a
   * case in the switch.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/fragment_guest_registration_add_edit_0", R.layout.fragment_guest_registration_add_edit);
      sKeys.put("layout/fragment_guest_registration_bottom_sheet_view_0", R.layout.fragment_guest_registration_bottom_sheet_view);
      sKeys.put("layout/fragment_guest_registration_re_invite_bottom_sheet_0", R.layout.fragment_guest_registration_re_invite_bottom_sheet);
      sKeys.put("layout/generic_message_item_0", R.layout.generic_message_item);
      sKeys.put("layout/guest_registration_add_guest_item_0", R.layout.guest_registration_add_guest_item);
      sKeys.put("layout/guest_registration_filter_view_0", R.layout.guest_registration_filter_view);
      sKeys.put("layout/guest_registration_guest_item_0", R.layout.guest_registration_guest_item);
      sKeys.put("layout/member_at_location_list_item_0", R.layout.member_at_location_list_item);
      sKeys.put("layout/photo_album_item_0", R.layout.photo_album_item);
    }
  }
}
