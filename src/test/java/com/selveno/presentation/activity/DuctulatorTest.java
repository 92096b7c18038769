package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.selveno.presentation.R;
import com.selveno.presentation.coreFragments.DuctulatorFragment;
import com.selveno.presentation.coreFragments.DuctulatorTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppTestRunner;
import testsupport.Await;
import testsupport.Views;

/** Job 42: the duct calculator's deep link opens its tabs (or the new-duct sizer) and its feedback menu. */
@RunWith(AppTestRunner.class)
public class DuctulatorTest {

    private static DuctulatorActivity open(String type) {
        DuctulatorActivity activity = Robolectric.buildActivity(DuctulatorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Ductulator?type=" + type))).setup().get();
        Views.layout(activity);
        return activity;
    }

    @Test
    public void theExistingDuctCalculatorShowsItsTabsAndKeepsEntriesInRange() {
        DuctulatorActivity activity = open("existing");
        assertNotNull(Views.withText(Views.layout(activity), "Existing duct"));
        TabLayout tabs = Screens.find(activity.getWindow().getDecorView(), TabLayout.class);
        String[] names = {"Flex", "Round Steel", "Rectangular"};
        for (int i = 0; i < names.length; i++) assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(DuctulatorFragment.TAG);
        DuctulatorTabFragment flex = null;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (((DuctulatorTabFragment) f).mode == 0) flex = (DuctulatorTabFragment) f;
        }
        // an entry below the chart's range is shown at its bound
        EditText first = flex.getView().findViewById(R.id.friction_edit);
        first.setText("0.2");
        first.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Await.settle();
        assertEquals("< 30", first.getText().toString());
        // the menu's feedback item names the calculator as the page the feedback is about
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_feedback, 0);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("Duct Calculator", feedback.getStringExtra("pageComingFromName"));
    }

    @Test
    public void theNewDuctLinkOpensTheSizerOnItsDefaultSize() {
        DuctulatorActivity activity = open("new");
        assertNotNull(Views.withText(Views.layout(activity), "New duct"));
        Spinner sizes = activity.findViewById(R.id.type_spinner);
        assertEquals(6, sizes.getSelectedItemPosition());
        assertNotNull(Views.withText(sizes, sizes.getSelectedItem().toString()));
    }
}
