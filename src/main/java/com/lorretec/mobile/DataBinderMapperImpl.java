/*
 * Maps each of the app's data-bound layouts to its binding class, first checking that the root
 * view's tag names the requested layout. The tag table is shared by both getDataBinder methods and
 * getLayoutId, and convertBrIdToString reads the variable names. When no view matches or a lookup
 * misses, the result is null or 0, and a mismatched tag on one of these layouts throws.
 * collectDependencies hands the merged mapper the adapters library's own mapper.
 */
package com.lorretec.mobile;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.databinding.AboutFragmentBindingImpl;
import com.lorretec.mobile.databinding.BookmarkBindingImpl;
import com.lorretec.mobile.databinding.BookmarksListViewContainerBindingImpl;
import com.lorretec.mobile.databinding.HomeFragmentBindingImpl;
import com.lorretec.mobile.databinding.ComplianceItemBindingImpl;
import com.lorretec.mobile.databinding.ConfigFragmentBindingImpl;
import com.lorretec.mobile.databinding.EnrolFragmentBindingImpl;
import com.lorretec.mobile.databinding.FormFragmentBindingImpl;
import com.lorretec.mobile.databinding.KioskActivityBindingImpl;
import com.lorretec.mobile.databinding.KioskLaunchAppBindingImpl;
import com.lorretec.mobile.databinding.MainActivityBindingImpl;
import com.lorretec.mobile.databinding.SetupBindingImpl;
import com.lorretec.mobile.databinding.SetupProgressBindingImpl;
import com.lorretec.mobile.databinding.TextLabelBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the binding class of each of the app's data-bound layouts, as the data binding compiler's
 * mapper would. A layout's root carries the tag "layout/name_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Each key has the form layout/<name>_0 and maps to that layout's resource id. A new data-bound
   * layout needs an entry here and a case in getDataBinder, or its views are rejected or bound to
   * nothing.
   */
  private static final Map<String, Integer> LAYOUT_IDS_BY_TAG = new HashMap<>();

  static {
    LAYOUT_IDS_BY_TAG.put("layout/about_fragment_0", R.layout.about_fragment);
    LAYOUT_IDS_BY_TAG.put("layout/activity_main_0", R.layout.activity_main);
    LAYOUT_IDS_BY_TAG.put("layout/bookmark_list_item_view_0", R.layout.bookmark_list_item_view);
    LAYOUT_IDS_BY_TAG.put("layout/bookmarks_list_view_container_0", R.layout.bookmarks_list_view_container);
    LAYOUT_IDS_BY_TAG.put("layout/compliance_item_0", R.layout.compliance_item);
    LAYOUT_IDS_BY_TAG.put("layout/config_fragment_0", R.layout.config_fragment);
    LAYOUT_IDS_BY_TAG.put("layout/enrol_phase_1_0", R.layout.enrol_phase_1);
    LAYOUT_IDS_BY_TAG.put("layout/enrol_phase_2_0", R.layout.enrol_phase_2);
    LAYOUT_IDS_BY_TAG.put("layout/home_fragment_0", R.layout.home_fragment);
    LAYOUT_IDS_BY_TAG.put("layout/kiosk_activity_0", R.layout.kiosk_activity);
    LAYOUT_IDS_BY_TAG.put("layout/kiosk_mode_item_0", R.layout.kiosk_mode_item);
    LAYOUT_IDS_BY_TAG.put("layout/setup_progress_view_0", R.layout.setup_progress_view);
    LAYOUT_IDS_BY_TAG.put("layout/setup_start_view_0", R.layout.setup_start_view);
    LAYOUT_IDS_BY_TAG.put("layout/string_list_view_0", R.layout.string_list_view);
  }

  /**
   * Variable names by BR id; ids 2 and 4 also stand for kioskLaunchApp and about.
   */
  private static final String[] VARIABLE_NAMES = {"_all", "icon", "bookmark", "label", "viewModel", "config"};

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    // The tag must map to this exact id. For example, asking for about_fragment with tag
    // "layout/home_fragment_0" looks up home_fragment's id, which differs, so the view goes to the
    // branch below.
    if (tag == null || !Integer.valueOf(layoutId).equals(LAYOUT_IDS_BY_TAG.get(tag))) {
      // A mismatch on one of this app's own layouts is an error, while an unknown id returns null
      // so that another mapper can answer for it.
      if (LAYOUT_IDS_BY_TAG.containsValue(layoutId)) {
        throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
      }
      return null;
    }
    // Every id in the table has a case, so the default branch is not reached once the tag check
    // has passed.
    switch (layoutId) {
      case R.layout.about_fragment:
        return new AboutFragmentBindingImpl(component, view);
      case R.layout.activity_main:
        return new MainActivityBindingImpl(component, view);
      case R.layout.bookmark_list_item_view:
        return new BookmarkBindingImpl(component, view);
      case R.layout.bookmarks_list_view_container:
        return new BookmarksListViewContainerBindingImpl(component, view);
      case R.layout.compliance_item:
        // compliance_item's binding takes an array of roots, so a single root view is wrapped in a
        // one-element array.
        return new ComplianceItemBindingImpl(component, new View[] {view});
      case R.layout.config_fragment:
        return new ConfigFragmentBindingImpl(component, view);
      case R.layout.enrol_phase_1:
        return new EnrolFragmentBindingImpl(component, view);
      case R.layout.enrol_phase_2:
        return new FormFragmentBindingImpl(component, view);
      case R.layout.home_fragment:
        return new HomeFragmentBindingImpl(component, view);
      case R.layout.kiosk_activity:
        return new KioskActivityBindingImpl(component, view);
      case R.layout.kiosk_mode_item:
        return new KioskLaunchAppBindingImpl(component, view);
      case R.layout.setup_progress_view:
        return new SetupProgressBindingImpl(component, view);
      case R.layout.setup_start_view:
        return new SetupBindingImpl(component, view);
      case R.layout.string_list_view:
        return new TextLabelBindingImpl(component, view);
      default:
        return null;
    }
  }

  /**
   * Only compliance_item is a merge layout, bound through its several roots.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array, or any layout other than compliance_item, gives null. After that,
    // only the first root's tag is checked.
    if (views == null || views.length == 0 || layoutId != R.layout.compliance_item) {
      return null;
    }
    Object tag = views[0].getTag();
    if (!"layout/compliance_item_0".equals(tag)) {
      throw new IllegalArgumentException("The tag for compliance_item is invalid. Received: " + tag);
    }
    return new ComplianceItemBindingImpl(component, views);
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0, which is never a valid resource id.
    Integer layoutId = tag == null ? null : LAYOUT_IDS_BY_TAG.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 5 give null. For example, 4 returns "viewModel" even for the about binding,
    // which shares that id.
    return localId >= 0 && localId < VARIABLE_NAMES.length ? VARIABLE_NAMES[localId] : null;
  }

  /**
   * The adapters library keeps its own mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<>(1);
    // Naming this dependency lets the merged mapper load the adapters library's mapper beside this
    // one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
