/*
 * Opens the PT calculator through its link and reads results from the calculator fragment's tabs,
 * found by mode. Mode 0 turns a temperature into a pressure, mode 1 a pressure into a temperature,
 * mode 2 gives subcool and mode 3 superheat. Values are typed into a tab's fields, and the result
 * view is polled until it shows text, because results appear only after the input changes.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.list.SingleChoiceDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.selveno.presentation.R;
import com.selveno.presentation.coreFragments.PtCalculatorFragment;
import com.selveno.presentation.coreFragments.PtCalculatorTabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;
import testsupport.Await;

/** Saturation pressure and temperature from the bundled refrigerant database. */
@RunWith(AppTestRunner.class)
public class PtCalculatorTest {

    private PtCalculatorActivity activity;

    @Before
    public void open() {
        // the calculators landing's card link
        activity = Robolectric.buildActivity(PtCalculatorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://PTCalculator"))).setup().get();
        // Lets the fragment and its tabs be added before any test looks them up.
        Await.settle();
    }

    private PtCalculatorFragment calculator() {
        // The fragment is found by its LOG_TAG, which serves as its fragment tag.
        return (PtCalculatorFragment) activity.getSupportFragmentManager().findFragmentByTag(PtCalculatorFragment.LOG_TAG);
    }

    private View tab(int mode) {
        for (Fragment f : calculator().getChildFragmentManager().getFragments()) {
            // Tabs are matched by their mode field, not by their position among the child
            // fragments.
            if (f instanceof PtCalculatorTabFragment && ((PtCalculatorTabFragment) f).mode == mode) return f.getView();
        }
        throw new AssertionError("no tab " + mode);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into a field of a tab and waits until the given result view holds text. */
    private static String enter(View root, int input, String value, int result) {
        ((EditText) root.findViewById(input)).setText(value);
        // If the wait times out, the empty text is returned and the caller's assertEquals shows
        // it.
        Await.until(() -> text(root, result).length() > 0);
        return text(root, result);
    }

    private void chooseRefrigerant(String name) {
        activity.findViewById(R.id.change_refrigerant_button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's single-choice adapter is reached through the library's Kotlin accessors,
        // and the item is clicked on it directly.
        SingleChoiceDialogAdapter adapter = (SingleChoiceDialogAdapter) DialogListExtKt.getListAdapter(dialog);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(adapter.getItems$core().get(i).toString())) {
                adapter.itemClicked$core(i);
                Await.settle();
                return;
            }
        }
        throw new AssertionError("no refrigerant " + name);
    }

    @Test
    public void temperatureGivesTheSaturationPressureOfTheDefaultRefrigerant() {
        assertEquals("R-410A", text(activity.getWindow().getDecorView(), R.id.selected_refrigerant_text));
        assertEquals("118.6", enter(tab(0), R.id.temperature_input, "40", R.id.pressure_value));
    }

    @Test
    public void zeroDegreesGivesItsSaturationPressure() {
        assertEquals("48.3", enter(tab(0), R.id.temperature_input, "0", R.id.pressure_value));
    }

    @Test
    public void pressureGivesTheSaturationTemperatureBothWaysAndInBar() {
        chooseRefrigerant("R-22");
        View t2p = tab(0);
        assertEquals("68.6", enter(t2p, R.id.temperature_input, "40", R.id.pressure_value));
        View p2t = tab(1);
        // The reverse lookup of 69 gives 40.3, close to the 40 that gave 68.6 above.
        assertEquals("40.3", enter(p2t, R.id.pressure_input, "69", R.id.temperature_value));
        // a pressure between the table's whole psig rows has no row
        ((EditText) p2t.findViewById(R.id.pressure_input)).setText("69.5");
        // Polled until empty, since the cleared result follows the new entry.
        assertTrue(Await.until(() -> text(p2t, R.id.temperature_value).isEmpty()));
        // in bar gauge the entry is converted to psig before the lookup: 4.76 bar = 69 psig
        p2t.findViewById(R.id.pressure_scale_toggle).findViewById(R.id.toggleSecondButton).performClick();
        assertEquals("40.3", enter(p2t, R.id.pressure_input, "4.76", R.id.temperature_value));
        // the shown result follows a switch to Celsius
        p2t.findViewById(R.id.temp_scale_toggle).findViewById(R.id.toggleSecondButton).performClick();
        // The expected text is built with String.format("%.2f"), so it has two decimals and the
        // default locale's separator, unlike the one-decimal Fahrenheit results.
        assertEquals(String.format("%.2f", 4.6), text(p2t, R.id.temperature_value));
    }

    @Test
    public void blendsShowVapourAndLiquidAndSubcoolUsesTheLiquidSide() {
        chooseRefrigerant("R-407C");
        View t2p = tab(0);
        assertEquals("63.2", enter(t2p, R.id.temperature_input, "40", R.id.pressure_value));
        // For this blend the liquid side reads higher than the vapour side at the same 40: 80.2
        // against 63.2.
        assertEquals("80.2", text(t2p, R.id.liquid_value));
        // subcool: liquid (bubble) temperature at 250 psig minus the measured line temperature
        View subcool = tab(2);
        ((EditText) subcool.findViewById(R.id.temperature_input)).setText("95");
        String result = enter(subcool, R.id.pressure_input, "250", R.id.sub_cool_value);
        // 107.2 - 95 = 12.2, expected as "12.20 F".
        assertEquals(String.format("%.2f", 107.2f - 95f) + " F", result);
        // superheat: measured suction line temperature minus the vapour (dew) temperature at 63 psig
        View superheat = tab(3);
        ((EditText) superheat.findViewById(R.id.pressure_input)).setText("63");
        // 50 - 39.9 = 10.1, expected as "10.10 F".
        assertEquals(String.format("%.2f", 50f - 39.9f) + " F", enter(superheat, R.id.temperature_input, "50", R.id.super_heat_value));
    }

    @Test
    public void aPressureEnteredAfterSwitchingToCelsiusGivesCelsius() {
        View p2t = tab(1);
        // The scale is switched before any pressure is entered, so the first result is already in
        // Celsius.
        p2t.findViewById(R.id.temp_scale_toggle).findViewById(R.id.toggleSecondButton).performClick();
        // 118 psig of R-410A saturates at 39.7 F, 4.3 C
        ((EditText) p2t.findViewById(R.id.pressure_input)).setText("118");
        // The expected text is "4.30", with two decimals as after the Celsius switch in the R-22
        // test.
        assertTrue(Await.until(() -> String.format("%.2f", 4.3).equals(text(p2t, R.id.temperature_value))));
    }
}
