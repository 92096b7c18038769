/*
 * Runs a refrigerant pressure–temperature calculator tab. Text typed into one or two inputs starts
 * a background LookupTask for the selected refrigerant, and ResultListener callbacks write the
 * returned values into result views. The public mode field picks the calculation: 0 looks up
 * pressure from temperature, 1 looks up temperature from pressure, 2 computes subcool and 3
 * computes superheat, the last two from a pressure lookup plus the entered temperature. Every
 * lookup is sent in PSIG and Fahrenheit. The pressureUnit and temperatureUnit fields, switched by
 * two pairs of toggles, decide how inputs are converted before a lookup and how temperatures are
 * shown after it. Each unit change is pushed to unitsSubject as a pair of 0/1 codes, and
 * applyUnits takes such a pair back in.
 */
package com.selveno.presentation.coreFragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.PtItem;

import com.es.CEdev.customViews.PtCalculatorToggleButton;
import com.es.CEdev.framework.BaseFragment;

import rx.functions.Action1;

import java.util.Locale;

import bindings.ObservableSubscriber;

import app.refrigerant.LookupTask;
import app.refrigerant.PressureTempResult;
import app.refrigerant.ResultListener;
import app.refrigerant.SaturationResult;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import subjects.BehaviorSubject2;

import app.util.AppUtils;

/**
 * Hosts calculator operations inside a fragment.
 */
public class PtCalculatorTabFragment extends BaseFragment {
    /**
     * Currently selected refrigerant reference
     */
    public PtItem refrigerant;

    /**
     * The calculation this tab runs, read when the view is built and on every input change: 0 is
     * temperature to pressure, 1 is pressure to temperature, 2 is subcool and 3 is superheat. It
     * must be set before onCreateView, whose switch picks the title and hint rows from it.
     */
    public int mode;

    /**
     * Action to clear the inputs and results of this fragment
     */
    public Action1<Object> clearAction = new Action1<Object>() {
        @Override
        public void call(Object o) {
            // The null check skips everything until onCreateView has bound the views. After that,
            // both inputs are emptied, the toggles are reset from the unit fields, results are
            // hidden and the soft keyboard is closed through the pressure input's window.
            if (pressureInput != null) {
                pressureInput.setText("");
                pressureInput.clearFocus();
                temperatureInput.setText("");
                temperatureInput.clearFocus();
                syncToggles();
                clearResults();
                hideKeyboard(pressureInput);
            }
        }
    };

    /**
     * Receives the unit codes from currentUnits after every toggle selection. It must be assigned
     * before any toggle fires, because each handler calls onNext on it without a null check.
     */
    public BehaviorSubject2<Pair<Integer, Integer>> unitsSubject;

    // Private members
    private String pressureUnit = "PSIG";
    /**
     * Holds "F" or "C". Celsius inputs are converted to Fahrenheit before lookup, and Fahrenheit
     * results are converted back to Celsius for display.
     */
    private String temperatureUnit = "F";

    /**
     * Both inputs hold user text in the selected units, and the text-change subscriptions on them
     * start every lookup.
     */
    private EditText temperatureInput, pressureInput;
    private TextView hintLabel, titleLabel;
    private RelativeLayout hintRow, titleRow;
    private TextView temperatureValue, pressureValue, liquidValue, superHeatValue, subCoolValue;
    /**
     * Its visibility tells whether any result is shown. clearResults also checks it to know
     * whether the views are bound yet.
     */
    private TextView resultsContainer;

    /**
     * Holds one result row per mode, plus a row shown for both modes 0 and 1. showResults makes
     * visible only the rows that match mode.
     */
    private RelativeLayout mode0Row, sharedModeRow, mode1Row, mode2Row, mode3Row;

    /**
     * Handles T2P results for mode 0. A null result hides everything. Otherwise a type 1
     * refrigerant shows a single pressure, and other types show separate vapor and liquid
     * pressures.
     */
    private ResultListener temperatureToPressureListener = new ResultListener() {
        @Override
        public void onResult(Object result) {
            SaturationResult saturationResult = (SaturationResult) result;
            if (saturationResult != null) {
                showResults();
                if (refrigerant.type == 1) {
                    pressureValue.setText(saturationResult.pressure);
                    temperatureValue.setText("");
                } else {
                    pressureValue.setText(saturationResult.vaporPressure);
                    liquidValue.setText(saturationResult.liquidPressure);
                }
            } else {
                clearResults();
            }
        }
    };

    /**
     * Handles P2T results for mode 1. Each returned Fahrenheit temperature is converted when C is
     * selected, so a returned "50" is shown as the Celsius equivalent, 10.
     */
    private ResultListener pressureToTemperatureListener = new ResultListener() {
        @Override
        public void onResult(Object result) {
            PressureTempResult pressTempResult = (PressureTempResult) result;
            if (pressTempResult != null) {
                showResults();
                if (refrigerant.type == 1) {
                    temperatureValue.setText(temperatureUnit.equalsIgnoreCase("F")
                            ? pressTempResult.temperature
                            : AppUtils.fahrenheitToCelsius(pressTempResult.temperature, false));
                    liquidValue.setText("");
                } else {
                    temperatureValue.setText(temperatureUnit.equalsIgnoreCase("F")
                            ? pressTempResult.vaporTemperature
                            : AppUtils.fahrenheitToCelsius(pressTempResult.vaporTemperature, false));
                    liquidValue.setText(temperatureUnit.equalsIgnoreCase("F")
                            ? pressTempResult.liquidTemperature
                            : AppUtils.fahrenheitToCelsius(pressTempResult.liquidTemperature, false));
                }
            } else {
                clearResults();
            }
        }
    };

    private ResultListener subCoolListener = new ResultListener() {
        @Override
        public void onResult(Object mixedResult) {
            PressureTempResult pressureTempResult = (PressureTempResult) mixedResult;
            try {
                // The entered temperature is read when the result arrives, not when the lookup
                // starts. Empty or non-numeric text throws NumberFormatException. The catch also
                // covers the parse inside updateSubCool, so on failure the shown results stay as
                // they were.
                Float temperature = Float.parseFloat(temperatureInput.getText().toString());
                updateSubCool(temperature, pressureTempResult);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

    private ResultListener superHeatListener = new ResultListener() {
        @Override
        public void onResult(Object mixedResult) {
            PressureTempResult pressureTempResult = (PressureTempResult) mixedResult;
            try {
                // Reads the input and handles failures the same way as the subcool listener; only
                // the computation differs.
                Float temperature = Float.parseFloat(temperatureInput.getText().toString());
                updateSuperHeat(temperature, pressureTempResult);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

    // Private Functions

    private void updateSubCool(Float temperature, PressureTempResult pressList) {
        // Subcool is the saturated temperature at the entered pressure minus the entered
        // temperature, both in the selected unit. For example, saturation at 100 F with 90 F
        // entered gives "10.00 F". Type 2 refrigerants use the liquid saturation temperature;
        // others use the single temperature.
        if (pressList != null) {
            showResults();

            String pressure = refrigerant.type == 2 ? pressList.liquidTemperature : pressList.temperature;

            // The lookup answered in Fahrenheit, so when C is selected the saturation value is
            // converted before the entered Celsius value is subtracted from it.
            Float saturatedTemperature = Float.parseFloat(temperatureUnit.equalsIgnoreCase("F")
                    ? pressure
                    : AppUtils.fahrenheitToCelsius(pressure, false));

            Float subCool = saturatedTemperature - temperature;
            // Formatting uses the device locale, so the decimal separator may be a comma.
            subCoolValue.setText(String.format(Locale.getDefault(), "%.2f", subCool) + " " + temperatureUnit);
        } else {
            clearResults();
        }
    }

    private void updateSuperHeat(Float temperature, PressureTempResult pressList) {
        // Superheat is the entered temperature minus the saturation temperature, using the vapor
        // value for type 2 and the single value otherwise. For example, 55 F entered over a 40 F
        // saturation gives "15.00 F", and a reading below saturation gives a negative number.
        if (pressList != null) {
            showResults();
            String suctionPressure = (refrigerant.type == 2 ? pressList.vaporTemperature : pressList.temperature);
            Float suctionSat = Float.parseFloat(temperatureUnit.equalsIgnoreCase("F")
                    ? suctionPressure
                    : AppUtils.fahrenheitToCelsius(suctionPressure, false));

            Float saturationTDiff = temperature - suctionSat;

            superHeatValue.setText(String.format(Locale.getDefault(), "%.2f", saturationTDiff) + " " + temperatureUnit);
        } else {
            clearResults();
        }
    }

    /**
     * Modes 1, 2 and 3 all need the saturation temperature at the entered pressure, so each runs a
     * P2T lookup; the three methods differ only in the listener that receives the result.
     */
    private void startSubCoolLookup() {
        new LookupTask(subCoolListener, PtCalculatorFragment.PtCalculatorMode.P2T)
                .execute(refrigerant.id, getPressureForLookup());
    }

    private void startSuperHeatLookup() {
        new LookupTask(superHeatListener, PtCalculatorFragment.PtCalculatorMode.P2T)
                .execute(refrigerant.id, getPressureForLookup());
    }

    private void startPressureLookup() {
        new LookupTask(pressureToTemperatureListener, PtCalculatorFragment.PtCalculatorMode.P2T)
                .execute(refrigerant.id, getPressureForLookup());
    }

    /**
     * Only the mode 0 branch of the temperature input handler starts this T2P lookup, and it sends
     * the temperature already converted to Fahrenheit.
     */
    private void startTemperatureLookup() {
        new LookupTask(temperatureToPressureListener, PtCalculatorFragment.PtCalculatorMode.T2P)
                .execute(refrigerant.id, getTemperatureForLookup());
    }

    /**
     * Converts result text that is already shown into newUnit, where the argument names the target
     * unit. For example, "BARG" converts from PSI and "C" converts from Fahrenheit. Null or empty
     * text, and any unknown unit, give "0", so an empty result field becomes "0".
     */
    private String convertUnit(String value, String newUnit) {
        if (value != null && !value.isEmpty()) {
            switch (newUnit) {
                case "PSIG":
                    return AppUtils.barToPsi(value, false);
                case "BARG":
                    return AppUtils.psiToBar(value, false);
                case "F":
                    return AppUtils.celsiusToFahrenheit(value, false);
                case "C":
                    return AppUtils.fahrenheitToCelsius(value, false);
                default:
                    return "0";
            }
        } else {
            return "0";
        }
    }

    /**
     * Runs on every successful result, so the visible rows follow mode as it is at that moment. A
     * mode outside 0–3 leaves every mode row hidden.
     */
    private void showResults() {
        resultsContainer.setVisibility(View.VISIBLE);

        mode0Row.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        mode1Row.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        mode2Row.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        mode3Row.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
        sharedModeRow.setVisibility((mode == 1 || mode == 0) ? View.VISIBLE : View.GONE);
    }

    // first: 0 = F, 1 = C; second: 0 = PSIG, 1 = BARG
    private Pair<Integer, Integer> currentUnits() {
        // The matches are exact and case-sensitive. Any temperature unit other than "F" encodes as
        // 1, and any pressure unit other than "PSIG" encodes as 1.
        return new Pair<Integer, Integer>(
                temperatureUnit.equals("F") ? 0 : 1,
                pressureUnit.equals("PSIG") ? 0 : 1
        );
    }

    /**
     * Lookups take PSI, so a BARG entry is converted first. PSIG text passes through as typed,
     * even if it is empty or not a number.
     */
    private String getPressureForLookup() {
        if (pressureUnit.equalsIgnoreCase("BARG")) {
            return AppUtils.barToPsi(pressureInput.getText().toString(), true);
        } else {
            return pressureInput.getText().toString();
        }
    }

    /**
     * Celsius input is converted to Fahrenheit for the lookup, and Fahrenheit text is sent as
     * typed.
     */
    private String getTemperatureForLookup() {
        if (temperatureUnit.equalsIgnoreCase("C")) {
            return AppUtils.celsiusToFahrenheit(temperatureInput.getText().toString(), true);
        } else {
            return temperatureInput.getText().toString();
        }
    }

    /**
     * Needs a host activity and a view attached to a window, because the window token identifies
     * which input session to close.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Show hints per mode

    private void showMode1Hints() {
        // Mode 1 shows a title and no hint. Each of these four methods sets both label texts and
        // all four visibilities, so the last one called fully decides the header.
        titleLabel.setText(StringRes.mode1_title);
        titleLabel.setVisibility(View.VISIBLE);
        titleRow.setVisibility(View.VISIBLE);

        hintLabel.setText(StringRes.mode0_hint);
        hintLabel.setVisibility(View.GONE);
        hintRow.setVisibility(View.GONE);
    }

    private void showMode2Hints() {
        // Modes 2 and 3 need both inputs, so they show the title and the hint together.
        titleLabel.setText(StringRes.mode2_title);
        titleLabel.setVisibility(View.VISIBLE);
        titleRow.setVisibility(View.VISIBLE);

        hintLabel.setText(StringRes.mode2_hint);
        hintLabel.setVisibility(View.VISIBLE);
        hintRow.setVisibility(View.VISIBLE);

    }

    private void showMode3Hints() {
        titleLabel.setText(StringRes.mode3_title);
        titleLabel.setVisibility(View.VISIBLE);
        titleRow.setVisibility(View.VISIBLE);

        hintLabel.setText(StringRes.mode3_hint);
        hintLabel.setVisibility(View.VISIBLE);
        hintRow.setVisibility(View.VISIBLE);
    }

    private void showMode0Hints() {
        // Mode 0 is the reverse of mode 1: the hint is visible and the title is hidden.
        hintLabel.setText(StringRes.mode0_hint);
        hintLabel.setVisibility(View.VISIBLE);
        hintRow.setVisibility(View.VISIBLE);

        titleLabel.setText(StringRes.mode1_title);
        titleLabel.setVisibility(View.GONE);
        titleRow.setVisibility(View.GONE);
    }

    private void syncToggles() {
        // Brings both toggle pairs in line with the unit fields, for example after applyUnits has
        // changed them. It runs on every resume and from clearAction.
        Pair<Integer, Integer> units = currentUnits();
        if (units.first == 0) {
            tempScaleToggle.selectFirst();
            tempScaleToggleAlt.selectFirst();
        } else {
            tempScaleToggle.selectSecond();
            tempScaleToggleAlt.selectSecond();
        }

        if (units.second == 0) {
            pressureScaleToggle.selectFirst();
            pressureScaleToggleAlt.selectFirst();
        } else {
            pressureScaleToggle.selectSecond();
            pressureScaleToggleAlt.selectSecond();
        }
    }

    // Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private PtCalculatorToggleButton tempScaleToggle;
    private PtCalculatorToggleButton pressureScaleToggle;

    private PtCalculatorToggleButton pressureScaleToggleAlt;
    private PtCalculatorToggleButton tempScaleToggleAlt;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View view = inflator.inflate(ViewIds.pt_calculator_tab, container, false);

        hintLabel = (TextView) view.findViewById(IdRes.hint_label);
        titleLabel = (TextView) view.findViewById(IdRes.title_label);
        hintRow = (RelativeLayout) view.findViewById(IdRes.hint_row);
        titleRow = (RelativeLayout) view.findViewById(IdRes.title_row);
        resultsContainer = (TextView) view.findViewById(IdRes.results_container);

        mode0Row = (RelativeLayout) view.findViewById(IdRes.mode0_row);
        mode1Row = (RelativeLayout) view.findViewById(IdRes.mode1_row);
        mode2Row = (RelativeLayout) view.findViewById(IdRes.mode2_row);
        mode3Row = (RelativeLayout) view.findViewById(IdRes.mode3_row);

        sharedModeRow = (RelativeLayout) view.findViewById(IdRes.shared_mode_row);

        pressureValue = (TextView) view.findViewById(IdRes.pressure_value);
        temperatureValue = (TextView) view.findViewById(IdRes.temperature_value);
        liquidValue = (TextView) view.findViewById(IdRes.liquid_value);
        superHeatValue = (TextView) view.findViewById(IdRes.super_heat_value);
        subCoolValue = (TextView) view.findViewById(IdRes.sub_cool_value);

        // EditText inputs
        temperatureInput = (EditText) view.findViewById(IdRes.temperature_input);
        // On each text change, empty text hides the results. In mode 0, any text starts a
        // temperature-to-pressure lookup. In modes 2 and 3, a lookup starts only once both fields
        // hold text, and mode 1 ignores temperature edits.
        ObservableSubscriber.textChanges(temperatureInput).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                if (temperatureInput.getText().length() == 0) {
                    clearResults();
                } else if (temperatureInput.getText().length() > 0 && mode == 0) {
                    startTemperatureLookup();
                } else if (temperatureInput.getText().length() > 0 && pressureInput.getText().length() > 0) {
                    if (mode == 2) {
                        startSubCoolLookup();
                    } else if (mode == 3) {
                        startSuperHeatLookup();
                    }
                }
            }
        });

        pressureInput = (EditText) view.findViewById(IdRes.pressure_input);
        // Mirrors the temperature handler. Mode 1 looks up a temperature from any pressure text,
        // modes 2 and 3 wait until both fields hold text, and mode 0 ignores pressure edits.
        ObservableSubscriber.textChanges(pressureInput).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                if (pressureInput.getText().length() == 0) {
                    clearResults();
                } else if (pressureInput.getText().length() > 0 && mode == 1) {
                    startPressureLookup();
                } else if (temperatureInput.getText().length() > 0 && pressureInput.getText().length() > 0) {
                    if (mode == 2) {
                        startSubCoolLookup();
                    } else if (mode == 3) {
                        startSuperHeatLookup();
                    }
                }
            }
        });

        tempScaleToggle = (PtCalculatorToggleButton) view.findViewById(IdRes.temp_scale_toggle);
        tempScaleToggle.setType(0);
        tempScaleToggle.firstSelected.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Selecting Fahrenheit re-sets both inputs to their own text and moves the cursor
                // back to the end, since setText moves it to the start. It then records the unit
                // and publishes the new codes.
                pressureInput.setText(pressureInput.getText().toString());
                pressureInput.setSelection(pressureInput.getText().length());
                temperatureInput.setText(temperatureInput.getText().toString());
                temperatureInput.setSelection(temperatureInput.getText().length());
                temperatureUnit = "F";
                unitsSubject.onNext(currentUnits());
            }
        });
        tempScaleToggle.secondSelected.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Selecting Celsius converts the shown temperature and liquid values in place from
                // Fahrenheit instead of running a new lookup.
                temperatureValue.setText(convertUnit(temperatureValue.getText().toString(), "C"));
                liquidValue.setText(convertUnit(liquidValue.getText().toString(), "C"));
                temperatureUnit = "C";
                unitsSubject.onNext(currentUnits());
            }
        });

        pressureScaleToggle = (PtCalculatorToggleButton) view.findViewById(IdRes.pressure_scale_toggle);
        pressureScaleToggle.setType(1);
        pressureScaleToggle.firstSelected.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Selecting PSIG re-sets both inputs the same way as the Fahrenheit handler, then
                // records the unit and publishes the codes.
                pressureInput.setText(pressureInput.getText().toString());
                pressureInput.setSelection(pressureInput.getText().length());
                temperatureInput.setText(temperatureInput.getText().toString());
                temperatureInput.setSelection(temperatureInput.getText().length());
                pressureUnit = "PSIG";
                unitsSubject.onNext(currentUnits());
            }
        });
        pressureScaleToggle.secondSelected.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Switching to BARG converts the shown pressure and liquid values in place from
                // PSI, with no new lookup.
                pressureValue.setText(convertUnit(pressureValue.getText().toString(), "BARG"));
                liquidValue.setText(convertUnit(liquidValue.getText().toString(), "BARG"));
                pressureUnit = "BARG";
                unitsSubject.onNext(currentUnits());
            }
        });

        tempScaleToggleAlt = (PtCalculatorToggleButton) view.findViewById(IdRes.temp_scale_toggle_alt);
        tempScaleToggleAlt.setContentDescription(getString(StringRes.temp_toggle_description));
        tempScaleToggleAlt.setType(0);
        tempScaleToggleAlt.firstSelected.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The alternate toggles set the unit before re-setting only their own input, so
                // any lookup started by that text change reads the new unit.
                temperatureUnit = "F";
                temperatureInput.setText(temperatureInput.getText());
                temperatureInput.setSelection(temperatureInput.getText().length());
                unitsSubject.onNext(currentUnits());
            }
        });
        tempScaleToggleAlt.secondSelected.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                temperatureUnit = "C";
                temperatureInput.setText(temperatureInput.getText());
                temperatureInput.setSelection(temperatureInput.getText().length());
                unitsSubject.onNext(currentUnits());
            }
        });

        pressureScaleToggleAlt = (PtCalculatorToggleButton) view.findViewById(IdRes.pressure_scale_toggle_alt);
        pressureScaleToggleAlt.setType(1);
        pressureScaleToggleAlt.firstSelected.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Handles pressure the same way as the alternate temperature toggle: the unit is
                // set first, then the pressure input is re-set and the cursor is moved to the end.
                pressureUnit = "PSIG";
                pressureInput.setText(pressureInput.getText().toString());
                pressureInput.setSelection(pressureInput.getText().length());
                unitsSubject.onNext(currentUnits());
            }
        });
        pressureScaleToggleAlt.secondSelected.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                pressureUnit = "BARG";
                pressureInput.setText(pressureInput.getText().toString());
                pressureInput.setSelection(pressureInput.getText().length());
                unitsSubject.onNext(currentUnits());
            }
        });

        // Results start hidden, and the switch then shows the header for mode. A mode outside 0–3
        // leaves the title and hint rows as the layout defines them.
        clearResults();

        switch (mode) {
            case 0:
                showMode0Hints();
                break;
            case 1:
                showMode1Hints();
                break;
            case 2:
                showMode2Hints();
                break;
            case 3:
                showMode3Hints();
                break;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the unit fields to the toggles each time the tab resumes, so units changed
        // through applyUnits while it was paused appear on the toggles.
        syncToggles();
    }


    /**
     * Clear temperature and pressure results displayed
     */
    public void clearResults() {
        // If the views are not bound yet, the call does nothing.
        if (resultsContainer != null) {
            resultsContainer.setVisibility(View.GONE);
            temperatureValue.setText("");
            pressureValue.setText("");
            liquidValue.setText("");
            subCoolValue.setText("");
            superHeatValue.setText("");
            mode0Row.setVisibility(View.GONE);
            sharedModeRow.setVisibility(View.GONE);
            mode1Row.setVisibility(View.GONE);
            mode2Row.setVisibility(View.GONE);
            mode3Row.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutResId() {
        // Returns the same layout that onCreateView inflates directly.
        return ViewIds.pt_calculator_tab;
    }

    public String buildSummary() {
        // Needs bound views and a non-null refrigerant. For temperature and pressure, typed input
        // takes priority over a looked-up value, so at most one line is written per quantity,
        // followed by the current unit.
        String summary = "Refrigerant: " + refrigerant.toString();
        // append all results if not empty
        if (temperatureInput.getText().toString().length() > 0) {
            summary += "\nTemperature: " + temperatureInput.getText().toString() + " " + temperatureUnit;
        } else if (temperatureValue.getText().length() > 0) {
            summary += "\nTemperature: " + temperatureValue.getText().toString() + " " + temperatureUnit;
        }

        if (pressureInput.getText().toString().length() > 0) {
            summary += "\nPressure: " + pressureInput.getText().toString() + " " + pressureUnit;
        } else if (pressureValue.getText().length() > 0) {
            summary += "\nPressure: " + pressureValue.getText().toString() + " " + pressureUnit;
        }

        // The liquid, subcool and superheat lines are added only when their fields hold text. For
        // example, in mode 0 with only a temperature typed, the summary lists that temperature and
        // the looked-up pressure.
        if (liquidValue.getText().length() > 0) {
            summary += "\nLiquid: " + liquidValue.getText().toString();
        }
        if (subCoolValue.getText().length() > 0) {
            summary += "\nSubCool: " + subCoolValue.getText() + " PSIG";
        }
        if (superHeatValue.getText().length() > 0) {
            summary += "\nSuperHeat: " + superHeatValue.getText() + "F";
        }

        return summary;
    }

    /**
     * Apply the given temperature and pressure units
     *
     * @param unitPair first: 0 = F, otherwise C; second: 0 = PSIG, otherwise BARG
     */
    public void applyUnits(Pair<Integer, Integer> unitPair) {
        // Only the two unit fields change. The toggles follow at the next syncToggles, shown
        // values are not converted and unitsSubject is not notified. A null element throws when it
        // is unboxed for the comparison.
        Integer temp = unitPair.first;
        Integer pressure = unitPair.second;
        temperatureUnit = temp == 0 ? "F" : "C";
        pressureUnit = pressure == 0 ? "PSIG" : "BARG";
    }
}
