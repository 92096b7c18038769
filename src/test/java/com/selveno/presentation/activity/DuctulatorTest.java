package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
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

/** The duct calculator's deep link opens its tabs (or the new-duct sizer) and its feedback menu. */
@RunWith(AppTestRunner.class)
public class DuctulatorTest {

    private static DuctulatorActivity open(String type) {
        DuctulatorActivity activity = Robolectric.buildActivity(DuctulatorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Ductulator?type=" + type))).setup().get();
        Views.layout(activity);
        return activity;
    }

    @Test
    public void theExistingDuctCalculatorShowsItsTabsAndFeedbackMenu() {
        DuctulatorActivity activity = open("existing");
        assertNotNull(Views.withText(Views.layout(activity), "Existing duct"));
        TabLayout tabs = Screens.find(activity.getWindow().getDecorView(), TabLayout.class);
        String[] names = {"Flex", "Round Steel", "Rectangular"};
        for (int i = 0; i < names.length; i++) assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        // the menu's feedback item names the calculator as the page the feedback is about
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_feedback, 0);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("Duct Calculator", feedback.getStringExtra("pageComingFromName"));
    }

    private static DuctulatorTabFragment tab(DuctulatorActivity activity, int mode) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(DuctulatorFragment.TAG);
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (((DuctulatorTabFragment) f).mode == mode) return (DuctulatorTabFragment) f;
        }
        throw new AssertionError("no tab " + mode);
    }

    private static void enter(DuctulatorTabFragment tab, int field, String value) {
        EditText edit = tab.getView().findViewById(field);
        edit.setText(value);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Await.settle();
    }

    private static String text(DuctulatorTabFragment tab, int field) {
        return ((EditText) tab.getView().findViewById(field)).getText().toString();
    }

    /** A 14 in duct carrying 1000 CFM: its friction rate (flex with its 1.83 correction) and velocity. */
    @Test
    public void aSizeAndAirflowGiveTheFrictionRateAndVelocity() {
        DuctulatorActivity activity = open("existing");
        DuctulatorTabFragment flex = tab(activity, 0);
        DuctulatorTabFragment steel = tab(activity, 1);
        for (DuctulatorTabFragment t : new DuctulatorTabFragment[]{flex, steel}) {
            enter(t, R.id.friction_edit, "1000");
            enter(t, R.id.velocity_edit, "14");
        }
        // (1000 / (3.12 x 14^2.63))^2 per 100 ft, times 1.83 for flex; 1000 CFM over a 14 in circle
        assertEquals("0.1760", text(flex, R.id.pressure_edit));
        assertEquals("0.0962", text(steel, R.id.pressure_edit));
        assertEquals("935", text(flex, R.id.width_edit));
        assertEquals("935", text(steel, R.id.width_edit));
        // a 12 x 12 in rectangular duct sizes as its equivalent 14 in round one: (900 / (3.12 x 14^2.63))^2
        DuctulatorTabFragment rectangular = tab(activity, 2);
        enter(rectangular, R.id.velocity_edit, "12");
        enter(rectangular, R.id.altitude_edit, "12");
        enter(rectangular, R.id.friction_edit, "900");
        assertTrue(text(rectangular, R.id.pressure_edit).startsWith("0.077"));
    }

    /** The size slider moved to its end gives the largest size, 100 in. */
    @Test
    public void theSizeSliderAtItsEndGivesTheLargestSize() {
        DuctulatorTabFragment flex = tab(open("existing"), 0);
        SeekBar sizes = flex.getView().findViewById(R.id.velocity_seek);
        sizes.setProgress(sizes.getMax());
        Await.settle();
        assertEquals("100", text(flex, R.id.velocity_edit));
    }

    @Test
    public void theNewDuctLinkOpensTheSizerOnItsDefaultSize() {
        DuctulatorActivity activity = open("new");
        assertNotNull(Views.withText(Views.layout(activity), "New duct"));
        Spinner sizes = activity.findViewById(R.id.type_spinner);
        assertEquals(6, sizes.getSelectedItemPosition());
        assertNotNull(Views.withText(sizes, sizes.getSelectedItem().toString()));
    }

    /** Once the new-duct sizer shows its size, drawing it again asks for no further redraw: it settles. */
    @Test
    public void theSizeSpinnerSettlesOnceDrawn() {
        DuctulatorActivity activity = open("new");
        Spinner sizes = activity.findViewById(R.id.type_spinner);
        int[] redraws = {0};
        sizes.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        Views.layout(activity);
        assertEquals(0, redraws[0]);
    }

    /** A cleared friction-rate field does not stop the airflow slider's solve, which fills it in again. */
    @Test
    public void theAirflowSliderSolvesWithAClearedField() {
        DuctulatorTabFragment flex = tab(open("existing"), 0);
        enter(flex, R.id.velocity_edit, "14");
        EditText frictionRate = flex.getView().findViewById(R.id.pressure_edit);
        frictionRate.requestFocus();
        frictionRate.setText("");
        ((SeekBar) flex.getView().findViewById(R.id.friction_seek)).setProgress(77);
        Await.settle();
        assertEquals("800", text(flex, R.id.friction_edit));
        assertEquals("0.1126", text(flex, R.id.pressure_edit));
    }

    /** An airflow typed on the airflow slider's current position is solved, and the slider moved next shows its own airflow. */
    @Test
    public void anAirflowOnTheSlidersPositionIsSolved() {
        DuctulatorTabFragment flex = tab(open("existing"), 0);
        enter(flex, R.id.velocity_edit, "14");
        int position = ((SeekBar) flex.getView().findViewById(R.id.friction_seek)).getProgress();
        enter(flex, R.id.friction_edit, "1005");
        assertEquals(position, ((SeekBar) flex.getView().findViewById(R.id.friction_seek)).getProgress());
        // (1005 / (3.12 x 14^2.63))^2 x 1.83
        assertEquals("0.1778", text(flex, R.id.pressure_edit));
        ((SeekBar) flex.getView().findViewById(R.id.friction_seek)).setProgress(77);
        Await.settle();
        assertEquals("800", text(flex, R.id.friction_edit));
        assertEquals("0.1126", text(flex, R.id.pressure_edit));
    }

    /** The velocity a solve writes back is not taken as the user's entry: a new size keeps the airflow typed. */
    @Test
    public void aNewSizeKeepsTheAirflowEntered() {
        DuctulatorTabFragment flex = tab(open("existing"), 0);
        enter(flex, R.id.friction_edit, "1000");
        enter(flex, R.id.velocity_edit, "14");
        enter(flex, R.id.velocity_edit, "12");
        // 1000 CFM over a 12 in circle
        assertEquals("1000", text(flex, R.id.friction_edit));
        assertEquals("1,273", text(flex, R.id.width_edit));
    }
}
