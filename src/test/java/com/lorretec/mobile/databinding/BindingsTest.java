package com.lorretec.mobile.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.BR;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.R;
import com.lorretec.mobile.Views;
import com.lorretec.mobile.models.Bookmark;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.models.KioskLaunchApp;
import com.lorretec.mobile.viewmodels.AboutViewModel;
import com.lorretec.mobile.viewmodels.DeviceStatusViewModel;
import com.lorretec.mobile.viewmodels.EnrolViewModel;
import com.lorretec.mobile.viewmodels.HomeViewModel;
import com.lorretec.mobile.viewmodels.SetupViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collection;

/**
 * Each data-bound layout inflates through DataBindingUtil into its binding class, with its views
 * found and a bound value shown.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BindingsTest
{
    interface Check
    {
        void run(ViewDataBinding binding, Activity activity);
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts()
    {
        return Arrays.asList(new Object[][] {
            {"about_fragment", R.layout.about_fragment, AboutFragmentBindingImpl.class, (Check) (binding, activity) -> {
                binding.setVariable(BR.about, new AboutViewModel(activity.getApplication()));
                binding.executePendingBindings();
                assertEquals("Version 1.0", Views.texts(binding.getRoot()).get(0));
            }},
            {"activity_main", R.layout.activity_main, MainActivityBindingImpl.class, (Check) (binding, activity) ->
                assertNotNull(((MainActivityBinding) binding).bottomNav)},
            {"bookmark_list_item_view", R.layout.bookmark_list_item_view, BookmarkBindingImpl.class, (Check) (binding, activity) -> {
                Bookmark bookmark = new Bookmark();
                bookmark.setTitle("Intranet");
                bookmark.setUrl("https://intranet.example");
                binding.setVariable(BR.bookmark, bookmark);
                binding.executePendingBindings();
                assertEquals(Arrays.asList("Intranet", "https://intranet.example"), Views.texts(binding.getRoot()));
            }},
            {"bookmarks_list_view_container", R.layout.bookmarks_list_view_container, BookmarksListViewContainerBindingImpl.class, (Check) (binding, activity) -> {
                BookmarksListViewContainerBinding container = (BookmarksListViewContainerBinding) binding;
                assertNotNull(container.listView);
                assertEquals(activity.getString(R.string.no_items_text), container.noItems.getText().toString());
            }},
            {"config_fragment", R.layout.config_fragment, ConfigFragmentBindingImpl.class, (Check) (binding, activity) -> {
                ConfigFragmentBinding config = (ConfigFragmentBinding) binding;
                Host.deviceOwner();
                binding.setVariable(BR.config, new DeviceStatusViewModel(activity.getApplication()));
                binding.executePendingBindings();
                assertNotNull(config.kioskAppsList);
                assertNotNull(config.wifiList);
                assertNotNull(config.bookmarksList);
                assertTrue(Views.texts(binding.getRoot()).contains(activity.getString(R.string.password_quality_unspecified)));
            }},
            {"enrol_phase_1", R.layout.enrol_phase_1, EnrolFragmentBindingImpl.class, (Check) (binding, activity) -> {
                EnrolViewModel viewModel = new EnrolViewModel(activity.getApplication());
                viewModel.getEmailAddress().setValue("user@example.com");
                viewModel.getServerName().setValue("mdm.example.com");
                binding.setVariable(BR.viewModel, viewModel);
                binding.executePendingBindings();
                assertNotNull(((EnrolFragmentBinding) binding).enrolPrompt);
                assertTrue(Views.texts(binding.getRoot()).containsAll(Arrays.asList("user@example.com", "mdm.example.com")));
            }},
            {"enrol_phase_2", R.layout.enrol_phase_2, FormFragmentBindingImpl.class, (Check) (binding, activity) -> {
                EnrolViewModel viewModel = new EnrolViewModel(activity.getApplication());
                viewModel.getPassCode().setValue("4711");
                binding.setVariable(BR.viewModel, viewModel);
                binding.executePendingBindings();
                assertEquals("4711", Views.texts(binding.getRoot()).get(0));
            }},
            {"home_fragment", R.layout.home_fragment, ComplianceItemBinding2.class, (Check) (binding, activity) -> {
                Enrolment.setEmailAddress("user@example.com");
                binding.setVariable(BR.viewModel, new HomeViewModel(activity.getApplication()));
                binding.executePendingBindings();
                HomeFragmentBinding home = (HomeFragmentBinding) binding;
                assertNotNull(home.complianceItem.getBinding());
                assertEquals(activity.getString(R.string.last_sync_time, activity.getString(R.string.never)), home.titleText.getText().toString());
                assertTrue(Views.texts(binding.getRoot()).contains("user@example.com"));
            }},
            {"kiosk_activity", R.layout.kiosk_activity, KioskActivityBindingImpl.class, (Check) (binding, activity) -> {
                assertNotNull(((KioskActivityBinding) binding).kioskListView);
                assertNotNull(((KioskActivityBinding) binding).kioskRoot);
            }},
            {"kiosk_mode_item", R.layout.kiosk_mode_item, KioskLaunchAppBindingImpl.class, (Check) (binding, activity) -> {
                binding.setVariable(BR.kioskLaunchApp, new KioskLaunchApp("com.example.notes", "Notes", new ColorDrawable(Color.BLUE)));
                binding.executePendingBindings();
                assertEquals("Notes", Views.texts(binding.getRoot()).get(0));
                assertNotNull(((KioskLaunchAppBinding) binding).iconView.getDrawable());
            }},
            {"setup_progress_view", R.layout.setup_progress_view, SetupProgressBindingImpl.class, (Check) (binding, activity) -> {
                SetupViewModel viewModel = new SetupViewModel(activity.getApplication());
                viewModel.updateProgress(0.3f);
                binding.setVariable(BR.viewModel, viewModel);
                binding.executePendingBindings();
                SetupProgressBinding progress = (SetupProgressBinding) binding;
                assertEquals(30, progress.progressBar.getProgress());
                assertEquals(activity.getString(R.string.setup_progress_stage3), progress.titleText.getText().toString());
                assertEquals("30%", progress.messageText.getText().toString());
            }},
            {"setup_start_view", R.layout.setup_start_view, SetupBindingImpl.class, (Check) (binding, activity) -> {
                binding.setVariable(BR.viewModel, new SetupViewModel(activity.getApplication()));
                binding.executePendingBindings();
                assertTrue(((AbstractSetupBinding) binding).actionButton.isEnabled());
            }},
            {"string_list_view", R.layout.string_list_view, TextLabelBindingImpl.class, (Check) (binding, activity) -> {
                binding.setVariable(BR.label, "Office Wi-Fi");
                binding.executePendingBindings();
                assertEquals("Office Wi-Fi", Views.texts(binding.getRoot()).get(0));
            }},
        });
    }

    @Rule
    public final AppState appState = new AppState();

    private final int layout;
    private final Class<?> bindingClass;
    private final Check check;

    public BindingsTest(String name, int layout, Class<?> bindingClass, Check check)
    {
        this.layout = layout;
        this.bindingClass = bindingClass;
        this.check = check;
    }

    @Test
    public void inflatesThroughItsBindingAndShowsABoundValue()
    {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewDataBinding binding = DataBindingUtil.inflate(activity.getLayoutInflater(), layout, null, false);

        assertEquals(bindingClass, binding.getClass());
        check.run(binding, activity);
    }
}
