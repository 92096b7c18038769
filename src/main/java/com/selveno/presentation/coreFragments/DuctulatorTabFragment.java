/*
 * Drives a duct-sizing screen with velocity, friction, pressure and width panels, plus an altitude
 * panel in mode 2, where each panel pairs an EditText with a SeekBar. Moving a bar emits into that
 * panel's plain BehaviorSubject2, whose text action writes the field and calls publishEdit.
 * Pressing Done emits into the B subject, whose seek action moves the bar, and that bar change
 * then reaches publishEdit through the plain subject. publishEdit gathers every field into a
 * DuctState and hands it to the StepSolver stored under focusMode; the solver calls this
 * fragment's on...Result methods, which write the other panels while an updating flag keeps their
 * bar listeners quiet. mode, isCompact and argKey are read during onCreate and onCreateView,
 * subject subscriptions live from onResume to onPause, and onPause stores a CachedModel that the
 * next onCreateView restores.
 */
package com.selveno.presentation.coreFragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.adapters.TextSpinnerAdapter;
import app.brew.AirflowIndex;
import app.brew.BrewListener;
import app.brew.BrewMath;
import app.brew.BrewStageListener;
import app.brew.DoseFormatter;
import app.brew.DuctCalculator;
import app.brew.DuctSizeUtil;
import app.brew.DuctState;
import app.brew.GaugeValue;
import app.brew.MeasureSettings;
import app.brew.MetricSource;
import app.brew.RatioScale;
import app.brew.ReturnSolver;
import app.brew.StandardBrewCalculator;
import app.brew.StepSolver;
import app.brew.SupplySolver;
import callbacks.DataCallback;
import formatting.ValueFormatter;
import koin.locator.ServiceLocator;
import models.CachedModel;
import models.DuctSize;
import com.selveno.presentation.R;
import rx.android.schedulers.AndroidSchedulers;
import seekbarevents.SeekBarObservables;
import subjects.BehaviorSubject2;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FontLoader;
import viewevents.FocusObservables;

import com.es.CEdev.customViews.CustomImageView;
import com.es.CEdev.framework.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscription;

public class DuctulatorTabFragment extends BaseFragment
        implements BrewStageListener, MeasureSettings, MetricSource, BrewListener {

    /**
     * Class.toString yields "class " followed by the full class name, so the tag carries that
     * prefix.
     */
    public static final String TAG = DuctulatorTabFragment.class.toString();
    //constant values for focus modes
    private static int FOCUS_FRICTION = 1, FOCUS_PRESSURE = 2, FOCUS_WIDTH = 3;

    /* Fragment View Objects */
    public Context context;
    /**
     * Read while the view is built (createSubjects, setupModeLabels) and on every solve, so it
     * must be set before onCreateView; values other than 0, 1 and 2 get the default title without
     * the help text that mode 0 shows.
     */
    public int mode; //represents the mode of the fragment; 2 adds the altitude panel
    /**
     * Holds the spinner item text restored from the saved model; getTitle returns it and refresh
     * sets it back to null.
     */
    private String lastPhotoName;
    /**
     * Compact layout hides the velocity panel and the friction icon, shows the type spinner and
     * starts focus on pressure; it is read during onCreateView, so it must be set before that.
     */
    public boolean isCompact = false;
    /**
     * The two unit flags are kept opposite: loadImperialFlags derives the metric flag from the
     * imperial one, and each unit click flips both.
     */
    private boolean isImperialUnits = true,
            isMetricMode = false,
            isHelpShown = false;

    private int focusMode = 1;
    /**
     * Index and state returned by getResult; set by setResult and onSizeSelected, or built lazily
     * on the first getResult call.
     */
    private Pair<Integer, DuctState> pendingResult;
    /**
     * Each converter carries a field's minValue and maxValue; readValue falls back to minValue for
     * an empty field. The velocity converter is built only outside compact mode, the altitude one
     * only when the altitude panel is shown.
     */
    private DoseFormatter frictionConverter, pressureConverter, widthConverter, velocityConverter, altitudeConverter;

    /* Model */
    public String argKey;
    /**
     * Loaded in onCreate under argKey; when it is null, loadImperialFlags and restoreState do
     * nothing and the defaults chosen during setup stay.
     */
    public CachedModel savedState;
    /**
     * Each updating flag is raised while a solver result moves its bar, so that bar's change
     * listener does not send the value back and start another solve. enabled is returned by
     * isActive and is set by any spinner selection or by setEnabled.
     */
    private boolean updatingFriction = false, updatingPressure = false, updatingWidth = false, enabled = false;
    private AppPreferences store;

    private View rootView;

    /* Main Panel Elements */
    private Subscription typeSubscription;
    /**
     * Click subscriptions of the two unit labels, created in onResume and ended in onPause.
     */
    private Subscription nameSubscription, unitsSubscription;
    private TextView resultText, typeText, widthLabelText, nameText, valueText;
    private Spinner typeSpinner;

    /**
     * Maps each focus constant to the solver for that panel. It is filled by setupHandlers and has
     * exactly three entries.
     */
    private HashMap<Integer, StepSolver> handlers;
    /**
     * Carries the focused panel's constant. The three photo views subscribe to it between onResume
     * and onPause, and each one was given its own constant as activeValue.
     */
    private BehaviorSubject2<Integer> focusSubject;

    private TextView modeLabel, nameLabel, unitsLabel, helpLabel;
    private SeekBar velocitySeek,
            altitudeSeek;
    private EditText velocityEdit,
            altitudeEdit;
    /**
     * For every panel, the plain subject feeds the text action, fed by bar moves, and the B
     * subject feeds the seek action, fed by Done in the editor. The altitude pair exists only in
     * mode 2.
     */
    private BehaviorSubject2<DuctCalculator> velocitySubject,
            velocitySubjectB,
            altitudeSubject,
            altitudeSubjectB;
    /**
     * Kept so unsubscribeAll can end them in onPause; the altitude ones are assigned only in mode
     * 2.
     */
    private Subscription velocitySubscription,
            velocitySubscriptionB,
            altitudeSubscription,
            altitudeSubscriptionB;

    /* Friction Ratio panel */
    private SeekBar frictionSeek;
    /**
     * Labels that show the friction range endpoints, rewritten by updateLimitLabels on each unit
     * switch.
     */
    private TextView frictionLimitMax, frictionLimitMin;
    private EditText frictionEdit;
    private BehaviorSubject2<RatioScale> frictionSubject,
            frictionSubjectB;
    private Subscription frictionSubscription,
            frictionSubscriptionB;

    /* Static Pressure panel */
    private SeekBar pressureSeek;
    private EditText pressureEdit;
    private BehaviorSubject2<GaugeValue> pressureSubject;
    private Subscription pressureSubscription;
    private BehaviorSubject2<GaugeValue> pressureSubjectB;
    private Subscription pressureSubscriptionB;

    /* Width panel */
    private SeekBar widthSeek;
    private EditText widthEdit;
    private BehaviorSubject2<AirflowIndex> widthSubject,
            widthSubjectB;
    private Subscription widthSubscription,
            widthSubscriptionB;

    /* Photo Views */
    private CustomImageView photoViewA, photoViewB, photoViewC;

    // Set before a value is pushed from an editor, so the echoed result does not overwrite the typed text
    private boolean suppressVelocityText = false,
            suppressAltitudeText = false,
            suppressFrictionText = false,
            suppressWidthText = false,
            suppressPressureText = false;

    /**
     * Handles a friction bar move or a unit toggle. It writes the bounded text unless an editor
     * Done raised suppressFrictionText, in which case it clears the flag and keeps the typed text.
     * In metric mode it also refreshes resultText, and it always solves with source field 1.
     */
    private DataCallback<RatioScale> frictionTextAction = new DataCallback<RatioScale>() {
        @Override
        public void call(RatioScale ratioScale) {
            String text = ratioScale.getText();
            String textB = frictionConverter.formatWithBounds(text);

            if (!suppressFrictionText) {
                frictionEdit.setText(textB);
            } else
                suppressFrictionText = false;

            if (isMetricMode)
                showFrictionResult(ratioScale);

            publishEdit(1);
        }
    };

    /**
     * Handles a typed friction value by moving the bar to that value's index. A real move fires
     * the bar listener, which leads to frictionTextAction and the solve.
     */
    private DataCallback<RatioScale> frictionSeekAction = new DataCallback<RatioScale>() {
        @Override
        public void call(RatioScale ratio) {
            int idxB = ratio.getIndex();

            // Progress is read before and after the set so an unchanged bar can be detected;
            // SeekBar clamps to its max, so a typed value whose index lies past the end while the
            // bar is already at the end also counts as unchanged.
            int before = frictionSeek.getProgress();
            frictionSeek.setProgress(idxB);
            // A typed value on the seek bar's current position moves nothing, so no echo solves it
            // or clears the flag: it is solved here.
            if (suppressFrictionText && frictionSeek.getProgress() == before) {
                suppressFrictionText = false;
                publishEdit(1);
            }
        }
    };

    /**
     * Same pattern as friction for pressure: keeps typed text when suppressPressureText is raised,
     * otherwise writes the formatted gauge text, then solves with source field 2. There is no
     * metric result line here.
     */
    private DataCallback<GaugeValue> pressureTextAction = new DataCallback<GaugeValue>() {
        @Override
        public void call(GaugeValue gauge) {

            String text = gauge.format();
            String textB = pressureConverter.formatWithBounds(text);

            if (!suppressPressureText)
                pressureEdit.setText(textB);
            else
                suppressPressureText = false;

            publishEdit(2);

        }
    };

    /**
     * GaugeValue.parseValue turns the typed text into the bar index; the unchanged-bar rule works
     * as it does for friction.
     */
    private DataCallback<GaugeValue> pressureSeekAction = new DataCallback<GaugeValue>() {
        @Override
        public void call(GaugeValue gauge) {

            int idx = gauge.parseValue();

            int before = pressureSeek.getProgress();
            pressureSeek.setProgress(idx);
            if (suppressPressureText && pressureSeek.getProgress() == before) {
                suppressPressureText = false;
                publishEdit(2);
            }
        }
    };

    /**
     * Velocity text is written as DuctCalculator gives it, without formatWithBounds, then a solve
     * runs with source field 0.
     */
    private DataCallback<DuctCalculator> velocityTextAction = new DataCallback<DuctCalculator>() {

        @Override
        public void call(DuctCalculator ductCalculator) {

            String text = ductCalculator.getText();

            if (!suppressVelocityText)
                velocityEdit.setText(text);
            else
                suppressVelocityText = false;

            publishEdit(0);

        }
    };

    /**
     * The bar index comes from getDuctIndex, which needs the context; the unchanged-bar rule works
     * as it does for friction.
     */
    private DataCallback<DuctCalculator> velocitySeekAction = new DataCallback<DuctCalculator>() {

        @Override
        public void call(DuctCalculator ductCalculator) {

            int idx = ductCalculator.getDuctIndex(context);

            int before = velocitySeek.getProgress();
            velocitySeek.setProgress(idx);
            if (suppressVelocityText && velocitySeek.getProgress() == before) {
                suppressVelocityText = false;
                publishEdit(0);
            }
        }
    };

    /**
     * Altitude shares source field 0 with velocity, so solvers cannot tell the two apart from
     * sourceField alone.
     */
    private DataCallback<DuctCalculator> altitudeTextAction = new DataCallback<DuctCalculator>() {

        @Override
        public void call(DuctCalculator ductCalculator) {

            String text = ductCalculator.getText();

            if (!suppressAltitudeText)
                altitudeEdit.setText(text);
            else
                suppressAltitudeText = false;

            publishEdit(0);

        }
    };

    /**
     * Moves the altitude bar to the typed value's index, or solves directly when the bar stays put
     * while its suppress flag is raised.
     */
    private DataCallback<DuctCalculator> altitudeSeekAction = new DataCallback<DuctCalculator>() {

        @Override
        public void call(DuctCalculator ductCalculator) {

            int idx = ductCalculator.getDuctIndex(context);

            int before = altitudeSeek.getProgress();
            altitudeSeek.setProgress(idx);
            if (suppressAltitudeText && altitudeSeek.getProgress() == before) {
                suppressAltitudeText = false;
                publishEdit(0);
            }
        }
    };

    //Return Panel
    private DataCallback<AirflowIndex> widthTextAction = new DataCallback<AirflowIndex>() {
        @Override
        public void call(AirflowIndex airflow) {

            // Writes the bounded width text unless suppressWidthText is raised, then solves with
            // source field 3.
            String text = airflow.toText();
            String textB = widthConverter.formatWithBounds(text);

            if (!suppressWidthText)
                widthEdit.setText(textB);
            else
                suppressWidthText = false;

            publishEdit(3);

        }
    };

    /**
     * AirflowIndex.computeIndex gives the width bar position for the typed value; the
     * unchanged-bar rule works as it does for friction.
     */
    private DataCallback<AirflowIndex> widthSeekAction = new DataCallback<AirflowIndex>() {

        @Override
        public void call(AirflowIndex airflowIndex) {

            int idx = airflowIndex.computeIndex();

            int before = widthSeek.getProgress();
            widthSeek.setProgress(idx);
            if (suppressWidthText && widthSeek.getProgress() == before) {
                suppressWidthText = false;
                publishEdit(3);
            }

        }
    };

    /**
     * Receives states from the spinner adapter's selectionSubject, which is subscribed only in
     * compact mode. It writes the size's primary dimensions to nameText and its secondary
     * dimensions to valueText.
     */
    private DataCallback<DuctState> stateAction = new DataCallback<DuctState>() {
        @Override
        public void call(DuctState state) {

            showVelocityUnits(state);
            showVelocityResult(state);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ductulator_tab;
    }

    /**
     * Finds the views used in every layout and builds the friction, pressure and width converters.
     * The velocity converter is made later in setupMainPanel, and the altitude views in
     * findAltitudeViews.
     */
    void findViews() {

        modeLabel = (TextView) rootView.findViewById(R.id.mode_label);
        nameLabel = (TextView) rootView.findViewById(R.id.imperial_toggle);
        unitsLabel = (TextView) rootView.findViewById(R.id.metric_toggle);
        helpLabel = (TextView) rootView.findViewById(R.id.help_label);


        /* Friction Panel*/

        frictionSeek = (SeekBar) rootView.findViewById(R.id.friction_seek);

        frictionEdit = (EditText) rootView.findViewById(R.id.friction_edit);
        // Starts with the friction range 30 to 10000, the same bounds applyUnitLimits sets when
        // switching to imperial units.
        frictionConverter = new DoseFormatter(true, true, false, 10000.0F, 30.0F);

        frictionLimitMax = (TextView) rootView.findViewById(R.id.label_top_right);
        frictionLimitMin = (TextView) rootView.findViewById(R.id.label_top_left);

        /* Pressure Panel*/

        pressureEdit = (EditText) rootView.findViewById(R.id.pressure_edit);
        // Pressure runs from 0.01 to 1.0, with both minimum and maximum fraction digits fixed at
        // four.
        DoseFormatter formatter = new DoseFormatter(false, true, true, 1.0F, 0.01F);
        pressureConverter = formatter;
        formatter.minFractionDigits = 4;
        formatter.maxFractionDigits = 4;
        pressureSeek = (SeekBar) rootView.findViewById(R.id.pressure_seek);

        velocityEdit = (EditText) rootView.findViewById(R.id.velocity_edit);

        velocitySeek = (SeekBar) rootView.findViewById(R.id.velocity_seek);

        widthEdit = (EditText) rootView.findViewById(R.id.width_edit);
        // Width runs from 300 to 3000.
        widthConverter = new DoseFormatter(true, true, false, 3000.0F, 300.0F);
        widthSeek = (SeekBar) rootView.findViewById(R.id.width_seek);

        resultText = (TextView) rootView.findViewById(R.id.result_text);


        /* Photo Views*/

        photoViewA = (CustomImageView) rootView.findViewById(R.id.friction_icon);
        photoViewB = (CustomImageView) rootView.findViewById(R.id.pressure_icon);
        photoViewC = (CustomImageView) rootView.findViewById(R.id.width_icon);
    }


    /**
     * Called only from showAltitudePanel, so altitudeEdit and altitudeSeek stay null unless that
     * ran.
     */
    private void findAltitudeViews() {
        altitudeEdit = (EditText) rootView.findViewById(R.id.altitude_edit);
        altitudeSeek = (SeekBar) rootView.findViewById(R.id.altitude_seek);

        ((TextView) rootView.findViewById(R.id.altitude_label)).setText(getResources().getString(R.string.altitude_label));
    }

    //Store selection and configuration
    public CachedModel buildState() {
        // Takes a snapshot of the bar positions and field texts. Friction, pressure and width text
        // is stored with bounds stripped, and restoreState applies formatWithBounds again.
        // Altitude is saved only in mode 2, and the spinner and compact labels only in compact
        // mode.
        CachedModel state = new CachedModel();
        state.velocityProgress = velocitySeek.getProgress();
        state.velocityText = velocityEdit.getText().toString();
        if (mode == 2) {
            state.altitudeProgress = altitudeSeek.getProgress();
            state.altitudeText = altitudeEdit.getText().toString();
        }
        state.frictionProgress = frictionSeek.getProgress();
        state.frictionText = frictionConverter.stripBounds(frictionEdit.getText().toString());
        state.pressureProgress = pressureSeek.getProgress();
        state.pressureText = pressureConverter.stripBounds(pressureEdit.getText().toString());
        state.widthProgress = widthSeek.getProgress();
        state.widthText = widthConverter.stripBounds(widthEdit.getText().toString());
        // Only the imperial flag is stored; loadImperialFlags derives the metric flag from it.
        state.isImperialMode = isImperialUnits;

        if (isCompact) {
            state.typeText = typeText.getText().toString();
            state.widthLabelText = widthLabelText.getText().toString();
            state.nameText = nameText.getText().toString();
            state.photoName = typeSpinner.getSelectedItem().toString();
            state.spinnerProgress = typeSpinner.getSelectedItemPosition();
            state.name = valueText.getText().toString();
        }

        return state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // argKey must already be set, because it names the stored model loaded here.
        this.context = getActivity();
        this.store = ServiceLocator.get(AppPreferences.class);
        this.savedState = store.loadPreferenceModel(context, argKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        rootView =
                inflater.inflate(getLayoutId(), container, false);

        // findViews must come first, because every later step uses the views it looks up.
        findViews();

        createSubjects();

        // Flags must be loaded before setupFrictionPanel, which picks the friction bar range and
        // the default text from them.
        loadImperialFlags();

        setupMainPanel();

        setupFrictionPanel();

        setupPressurePanel();

        setupSliders();

        setupPanelVisibility();

        setupTypePanel();

        setupPhotoViews();

        setupHandlers();

        // Runs last because it writes into the views and spinner that the earlier steps created,
        // replacing their defaults with the saved values.
        restoreState();

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends every subject, click and type subscription, then stores the current panel state
        // under argKey.
        unsubscribeAll();
        saveState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing first lets the photo views, bound in subscribeAll, receive the initial focus
        // emitted by setFocusMode.
        subscribeAll();
        if (isCompact)
            setFocusMode(FOCUS_PRESSURE);
        else
            setFocusMode(FOCUS_FRICTION);
    }

    @Override
    public boolean isActive() {
        // Becomes true after any spinner selection or setEnabled(true).
        return enabled;
    }

    @Override
    public boolean isHelpVisible() {
        // Only mode 0 sets this, in setupModeLabels.
        return isHelpShown;
    }

    @Override
    public boolean usesImperialUnits() {
        return isImperialUnits;
    }

    public void setHelpText(String text) {
        // The help view is looked up on each call instead of being cached in a field.
        TextView helpView = (TextView) rootView.findViewById(R.id.help_text);

        helpView.setText(text);
    }

    // Toggling the units label switches the friction panel between imperial and metric
    private Subscription bindClickSubject(TextView v) {

        return FocusObservables.clicks(v).subscribe(new DataCallback<Void>() {
            @Override
            public void call(Void aVoid) {

                // applyUnitLimits runs while the flags still hold the old units, so it sets the
                // range of the units being switched to. The two label methods then flip one flag
                // each.
                applyUnitLimits();
                updateImperialLabels();
                updateMetricLabels();
                updateLimitLabels();
                refreshFrictionSeek();

                // The index refreshFrictionSeek just derived from the old text is turned back into
                // a RatioScale, so frictionTextAction rewrites the text and solves under the new
                // units.
                int seekIdx = frictionSeek.getProgress();
                RatioScale ratioScale = new RatioScale(seekIdx);
                ratioScale.resolver = DuctulatorTabFragment.this;

                frictionSubject.onNext(ratioScale);
            }
        });


    }

    /**
     * Ends only the altitude subscriptions, which exist only in mode 2; the velocity ones are
     * ended directly in unsubscribeAll.
     */
    private void unsubscribeVelocity() {
        if (mode == 2) {
            altitudeSubscriptionB.unsubscribe();
            altitudeSubscription.unsubscribe();
        }
    }

    /**
     * The type subscription exists only in compact mode, matching subscribeTypes.
     */
    private void unsubscribeTypes() {
        if (isCompact) {
            typeSubscription.unsubscribe();
        }
    }

    /**
     * Mirrors subscribeAll, so each subscription ended here must have been created by the matching
     * onResume.
     */
    private void unsubscribeAll() {
        nameSubscription.unsubscribe();
        unitsSubscription.unsubscribe();

        frictionSubscription.unsubscribe();
        frictionSubscriptionB.unsubscribe();
        pressureSubscription.unsubscribe();
        pressureSubscriptionB.unsubscribe();
        velocitySubscription.unsubscribe();
        velocitySubscriptionB.unsubscribe();

        widthSubscription.unsubscribe();
        widthSubscriptionB.unsubscribe();

        releasePhotoViews();

        unsubscribeVelocity();
        unsubscribeTypes();
    }

    /**
     * Altitude text and seek actions are delivered on the main thread through observeOn.
     */
    private void subscribeVelocity() {
        if (mode == 2) {
            altitudeSubscription = altitudeSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(altitudeTextAction);
            altitudeSubscriptionB = altitudeSubjectB.observeOn(AndroidSchedulers.mainThread()).subscribe(altitudeSeekAction);
        }

    }

    /**
     * The adapter's selectionSubject is reached by casting the spinner's adapter, which
     * setupTypeSpinner set as a TextSpinnerAdapter.
     */
    private void subscribeTypes() {
        if (isCompact) {
            typeSubscription = ((TextSpinnerAdapter) typeSpinner.getAdapter()).selectionSubject
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(stateAction);
        }
    }

    /**
     * Reads every field into a new DuctState for the solvers. Friction, pressure and width text is
     * stripped of bounds before parsing, while velocity and altitude text is parsed as shown.
     */
    private DuctState buildDuctState() {

        DuctState state = new DuctState();

        // In mode 2 the velocity text goes into width (with altitude as length), and diameter stays unset.
        if (mode == 2) {
            state.width = readValue(velocityEdit.getText().toString(), velocityConverter);
            state.length = readValue(altitudeEdit.getText().toString(), altitudeConverter);
        } else
            state.diameter = readValue(velocityEdit.getText().toString(), velocityConverter);

        // Metric friction text is passed through BrewMath.toScaled before it reaches the solvers;
        // imperial text is passed as read. The RatioScale made here is not passed on.
        if (isMetricMode) {
            RatioScale ratio = new RatioScale();
            ratio.resolver = this;
            state.extraction = readValue(frictionConverter.stripBounds(frictionEdit.getText().toString()), frictionConverter);
            state.extraction = BrewMath.toScaled(state.extraction);
        } else {
            state.extraction = readValue(frictionConverter.stripBounds(frictionEdit.getText().toString()), frictionConverter);
        }

        // Pressure text feeds flow and width text feeds density.
        state.flow = readValue(pressureConverter.stripBounds(pressureEdit.getText().toString()), pressureConverter);
        state.density = readValue(widthConverter.stripBounds(widthEdit.getText().toString()), widthConverter);
        state.mode = mode;
        state.isCompact = isCompact;

        if (isCompact) {
            state.typeName = DuctSizeUtil.parseSize(typeText.getText().toString());
            state.widthName = DuctSizeUtil.parseSize(widthLabelText.getText().toString());
            // In compact mode state.length is overwritten with the spinner's parsed size,
            // replacing any altitude value set above.
            state.length = DuctSizeUtil.parseSize(typeSpinner.getSelectedItem().toString());
        }

        return state;
    }

    // A cleared field reads as its converter's minimum, the value it shows once it loses focus
    private float readValue(String text, DoseFormatter converter) {
        // With the width converter a cleared field gives 300. Once the limits are metric, a
        // cleared friction field gives 1.5, which buildDuctState then scales.
        return text.isEmpty() ? converter.minValue : Float.valueOf(text);
    }


    //Constructs proper input and calls the handler of the focused panel
    private void publishEdit(int type) {

        // Every field's text is parsed with Float.valueOf, an empty field as its converter's
        // minimum. A non-numeric field throws NumberFormatException.
        DuctState state = buildDuctState();
        // Tells the solver which panel changed: 0 for velocity or altitude, 1 for friction, 2 for
        // pressure, 3 for width.
        state.sourceField = type;

        // The solver is chosen by focus, not by source, so a velocity change re-solves whichever
        // panel is focused.
        handlers.get(focusMode).solve(state);

    }

    private void setupWidthLabel() {

        // Found only in compact mode; buildDuctState, buildState, restoreState and
        // onWidthLabelResult use it.
        widthLabelText = (TextView) rootView.findViewById(R.id.width_label);

        Typeface tfm = FontLoader.getTypeface(context);
        widthLabelText.setTypeface(tfm);
    }


    private void setupTypePanel() {

        // Non-compact layouts hide the type and mode panels. Compact layouts prepare typeText,
        // widthLabelText and the spinner, which other methods read only when isCompact is set.
        if (!isCompact) {
            //Hide Type Panel
            ((ConstraintLayout) rootView.findViewById(R.id.type_panel)).setVisibility(View.GONE);
            ((ConstraintLayout) rootView.findViewById(R.id.mode_panel)).setVisibility(View.GONE);
        } else {
            setupTypeFace();

            setupWidthLabel();

            setupTypeSpinner();
        }
    }

    private void setupTypeSpinner() {

        Typeface tfm = FontLoader.getTypeface(context);
        (nameText = (TextView) rootView.findViewById(R.id.name_text)).setTypeface(tfm);
        (valueText = (TextView) rootView.findViewById(R.id.value_text)).setTypeface(tfm);
        typeSpinner = (Spinner) rootView.findViewById(R.id.type_spinner);
        // The selection listener is attached before the adapter and the initial selection are set.
        setupTypeSelection();
        ArrayList<String> sizes = new DuctCalculator().getSizeLabels();
        FragmentActivity activity = getActivity();
        int textColor = R.color.spinner_text;
        // Item labels come from DuctCalculator.getSizeLabels, so spinner positions match the
        // indices that indexOfSize returns in onSizeSelected.
        TextSpinnerAdapter adapter = new TextSpinnerAdapter(activity, sizes, textColor, textColor, 17, this, true);
        typeSpinner.setAdapter(adapter);
        // The initial selection 6 is the same index used as the default in getResult.
        typeSpinner.setSelection(6);
    }

    //Listens for changes to selection
    private void setupTypeSelection() {

        // Any selection marks the fragment enabled; only setEnabled(false) clears it again.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long i) {
                enabled = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void subscribeAltitude() {
        // Both unit labels share bindClickSubject, so a click on either one flips the units.
        nameSubscription = bindClickSubject(nameLabel);
    }

    private void subscribeUnitsLabel() {
        unitsSubscription = bindClickSubject(unitsLabel);
    }

    private void subscribeAll() {

        subscribeAltitude();

        subscribeUnitsLabel();

        // Friction, pressure and velocity text subjects are consumed on the emitting thread; the
        // seek-side subjects for velocity and width, and the width text subject, go through
        // observeOn on the main thread.
        frictionSubscription = frictionSubject.subscribe(frictionTextAction);
        frictionSubscriptionB = frictionSubjectB.subscribe(frictionSeekAction);

        pressureSubscription = pressureSubject.subscribe(pressureTextAction);
        pressureSubscriptionB = pressureSubjectB.subscribe(pressureSeekAction);

        velocitySubscription = velocitySubject.subscribe(velocityTextAction);
        velocitySubscriptionB = velocitySubjectB.observeOn(AndroidSchedulers.mainThread()).subscribe(velocitySeekAction);

        //Return Loss
        widthSubscription = widthSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(widthTextAction);
        widthSubscriptionB = widthSubjectB.observeOn(AndroidSchedulers.mainThread()).subscribe(widthSeekAction);

        // Photo views subscribe to focusSubject here and are released again in unsubscribeAll.
        bindPhotoViews();

        subscribeVelocity();

        subscribeTypes();
    }

    /**
     * Must run after mode is set, since the altitude subjects are created only in mode 2.
     */
    private void createSubjects() {
        frictionSubject = BehaviorSubject2.create();
        frictionSubjectB = BehaviorSubject2.create();
        pressureSubject = BehaviorSubject2.create();
        pressureSubjectB = BehaviorSubject2.create();
        velocitySubjectB = BehaviorSubject2.create();
        velocitySubject = BehaviorSubject2.create();
        widthSubjectB = BehaviorSubject2.create();
        widthSubject = BehaviorSubject2.create();
        focusSubject = BehaviorSubject2.create();
        createAltitudeSubjects();
    }

    private void createAltitudeSubjects() {
        if (mode == 2) {
            altitudeSubjectB = BehaviorSubject2.create();
            // Outside mode 2 both altitude subjects stay null; subscribeVelocity and
            // unsubscribeVelocity check the same condition.
            altitudeSubject = BehaviorSubject2.create();
        }
    }

    private void bindPhotoViews() {
        photoViewA.subscribe(focusSubject);
        photoViewB.subscribe(focusSubject);
        photoViewC.subscribe(focusSubject);
    }

    //Release all objects that involve photo view bitmaps (with config change, etc)
    private void releasePhotoViews() {
        // Each photo view drops its focusSubject subscription, undoing bindPhotoViews.
        photoViewA.unsubscribe();
        photoViewB.unsubscribe();
        photoViewC.unsubscribe();
    }

    private void loadImperialFlags() {
        // With no saved model the field defaults stay: imperial on, metric off.
        if (savedState != null) {
            isImperialUnits = savedState.isImperialMode;
            isMetricMode = !isImperialUnits;
        }
    }

    private void setupPhotoViews() {

        // Only the friction icon starts with its active image, matching focusMode's starting
        // value. In compact mode the friction icon is not configured here, and setDefaultPressure
        // hides it.
        configurePhotoView(photoViewC, FOCUS_WIDTH, R.drawable.focus_icon_inactive, R.drawable.focus_icon_active, R.drawable.focus_icon_inactive, false);
        configurePhotoView(photoViewB, FOCUS_PRESSURE, R.drawable.focus_icon_inactive, R.drawable.focus_icon_active, R.drawable.focus_icon_inactive, false);

        if (!isCompact) {
            configurePhotoView(photoViewA, FOCUS_FRICTION, R.drawable.focus_icon_active, R.drawable.focus_icon_active, R.drawable.focus_icon_inactive, true);
        }

    }

    /**
     * The view's starting image, its focus constant and its active and inactive images are set in
     * one place for all three icons.
     */
    private void configurePhotoView(CustomImageView view, int focusType, int image, int activeImage, int inactiveImage, boolean showActive) {
        view.setImageResource(image);
        view.activeValue = focusType;
        view.setResourceImageActive(activeImage);
        view.setResourceImageDeactive(inactiveImage);
        view.setShowingActiveImage(showActive);
    }

    private void setupFrictionEditor() {
        frictionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // The typed text is sent, with bounds stripped, to frictionSubjectB.
                    // hideKeyboard moves focus away, so the focus listener below reformats the
                    // field first.
                    String textB = frictionConverter.stripBounds(frictionEdit.getText().toString());

                    RatioScale ratioScale = new RatioScale(textB);
                    ratioScale.resolver = DuctulatorTabFragment.this;

                    hideKeyboard();

                    // Raised before onNext so it is already set when frictionSeekAction and then
                    // frictionTextAction run.
                    suppressFrictionText = true;
                    frictionSubjectB.onNext(ratioScale);

                }

                // Returning false leaves the action unconsumed, so the editor's default Done
                // handling still runs.
                return false;
            }
        });


        frictionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // In compact mode, focusing friction leaves focusMode alone, just as the friction
                // bar listener skips focus changes there.
                if (!isCompact)
                    applyFocusMode(FOCUS_FRICTION, hasFocus);

                // On focus gain the field shows the bare number for editing; on focus loss the
                // number is formatted again for display.
                String text = frictionEdit.getText().toString();
                text = frictionConverter.stripBounds(text);
                if (!hasFocus)
                    text = frictionConverter.formatValue(text);

                frictionEdit.setText(text);
            }
        });

    }

    private void setupVelocityEditor() {
        velocityEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Velocity text is passed to DuctCalculator with no bounds stripping, since
                    // velocity text is never written with bounds.
                    String textB = velocityEdit.getText().toString();

                    DuctCalculator ductCalculator = new DuctCalculator(textB);
                    ductCalculator.settings = DuctulatorTabFragment.this;

                    hideKeyboard();

                    suppressVelocityText = true;
                    velocitySubjectB.onNext(ductCalculator);

                }

                return false;
            }
        });

        // Only focus loss is handled: velocity keeps its text on focus gain and never changes
        // focusMode.
        velocityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (!hasFocus) {
                    String text = velocityEdit.getText().toString();
                    text = velocityConverter.formatValue(text);
                    velocityEdit.setText(text);
                }
            }
        });

    }

    // Friction limits differ between metric and imperial units
    private void applyUnitLimits() {
        // Leaving metric sets the range 30 to 10000 with no digit grouping; leaving imperial sets
        // 1.5 to 10 with grouping on.
        if (isMetricMode) {
            frictionConverter.minValue = 30.0F;
            frictionConverter.maxValue = 10000.0F;
            frictionConverter.groupDigits = false;
            return;
        }

        frictionConverter.minValue = 1.5F;
        frictionConverter.maxValue = 10.0F;
        frictionConverter.groupDigits = true;
    }


    private void setupWidthEditor() {

        widthEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Done sends the stripped width text to widthSubjectB, after raising
                    // suppressWidthText so the echo keeps the typed value.
                    String widthText = widthConverter.stripBounds(widthEdit.getText().toString());

                    AirflowIndex airflow = new AirflowIndex(widthText);

                    hideKeyboard();

                    suppressWidthText = true;
                    widthSubjectB.onNext(airflow);

                }

                return false;
            }
        });


        widthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Width focus moves the solver to width in every layout.
                applyFocusMode(FOCUS_WIDTH, hasFocus);

                String text = hasFocus ? widthConverter.stripBounds(widthEdit.getText().toString())
                        : widthConverter.formatValue(widthEdit.getText().toString());

                widthEdit.setText(text);
            }
        });

    }

    /**
     * Focus loss changes nothing, so focusMode stays with the last focused panel until another one
     * gains focus or a bar moves.
     */
    private void applyFocusMode(int newMode, boolean hasFocus) {
        if (hasFocus)
            setFocusMode(newMode);
    }

    private void subscribeFrictionSeek() {
        // skip(1) drops the first emission of the change stream. The returned Subscription is not
        // kept, so unsubscribeAll does not end this stream.
        SeekBarObservables.changes(frictionSeek).skip(1).subscribe(new DataCallback<Integer>() {

            @Override
            public void call(Integer integer) {

                // Changes made by showFrictionValue are ignored while updatingFriction is raised,
                // which stops a solve result from starting another solve.
                if (!updatingFriction) {

                    if (!isCompact) {
                        focusSubject.onNext(FOCUS_FRICTION);
                        focusMode = FOCUS_FRICTION;
                    }

                    RatioScale ratioScale = new RatioScale(integer.intValue());
                    ratioScale.resolver = DuctulatorTabFragment.this;

                    frictionSubject.onNext(ratioScale);
                }
            }
        });
    }


    private void subscribePressureSeek() {
        // Besides forwarding the value, a pressure bar move makes pressure the focused solver in
        // every layout.
        SeekBarObservables.changes(pressureSeek).skip(1).subscribe(new DataCallback<Integer>() {

            @Override
            public void call(Integer integer) {

                if (!updatingPressure) {
                    focusSubject.onNext(FOCUS_PRESSURE);
                    focusMode = FOCUS_PRESSURE;

                    GaugeValue gauge = new GaugeValue(integer.intValue());

                    pressureSubject.onNext(gauge);
                }
            }
        });
    }


    private void subscribeWidthSeek() {

        SeekBarObservables.changes(widthSeek).skip(1).subscribe(new DataCallback<Integer>() {

            @Override
            public void call(Integer integer) {

                if (!updatingWidth) {

                    focusSubject.onNext(FOCUS_WIDTH);
                    focusMode = FOCUS_WIDTH;

                    // The progress is read from the view rather than from the emitted value.
                    int progress = widthSeek.getProgress();

                    AirflowIndex index = new AirflowIndex(progress);

                    widthSubject.onNext(index);

                }

            }
        });

    }

    private void subscribeVelocitySeek() {

        // This listener has no updating flag and no focus change: every velocity bar change after
        // the first emission is forwarded.
        SeekBarObservables.changes(velocitySeek).skip(1).subscribe(new DataCallback<Integer>() {

            @Override
            public void call(Integer integer) {

                DuctCalculator ductCalculator = new DuctCalculator(integer.intValue());
                ductCalculator.settings = DuctulatorTabFragment.this;
                velocitySubject.onNext(ductCalculator);

            }
        });
    }

    private void updateMetricLabels() {

        // unitsLabel is styled from the metric flag before it flips. Once metric is on, friction
        // input accepts a decimal point and the metric buttons appear.
        String helpText = getActivity().getString(R.string.metric_help);

        styleTypeButton(unitsLabel, isMetricMode, helpText);

        isMetricMode = !isMetricMode;

        if (isMetricMode) {

            frictionEdit.setKeyListener(DigitsKeyListener.getInstance(false, true));

            ((LinearLayout) rootView.findViewById(R.id.metric_buttons)).setVisibility(View.VISIBLE);

        }

    }


    /**
     * Must run together with updateMetricLabels, since each one flips only its own flag. Going
     * imperial limits friction input to unsigned whole numbers and hides the metric buttons.
     */
    private void updateImperialLabels() {

        //Styles nameLabel and resets help text
        String helpText = getActivity().getString(R.string.imperial_help);

        styleTypeButton(nameLabel, isImperialUnits, helpText);
        isImperialUnits = !isImperialUnits;

        if (isImperialUnits) {

            frictionEdit.setKeyListener(DigitsKeyListener.getInstance(false, false));

            ((LinearLayout) rootView.findViewById(R.id.metric_buttons)).setVisibility(View.GONE);

        }

    }

    /**
     * Selected gives accent-coloured text on toggle_background. Unselected gives toggle_text
     * colour on an accent background and also replaces the help label with helpText.
     */
    private void styleTypeButton(TextView view, boolean selected, String helpText) {
        int textColor;

        if (selected) {
            textColor = getActivity().getResources().getColor(R.color.toggle_accent);
            view.setBackground(AppUtils.getDrawableCompat(getActivity(), R.drawable.toggle_background));
        } else {

            textColor = getActivity().getResources().getColor(R.color.toggle_text);
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.toggle_accent));
            helpLabel.setText(helpText);

        }
        view.setTextColor(textColor);

    }


    /**
     * Runs after the flags have flipped. Metric gives 1.5 and 10.0, imperial gives 30 and 10,000,
     * the same bounds applyUnitLimits set.
     */
    private void updateLimitLabels() {
        String left;
        String right;
        if (!isImperialUnits) {
            left = "1.5";
            right = "10.0";
        } else {
            left = "30";
            right = "10,000";
        }
        frictionLimitMax.setText(left);
        frictionLimitMin.setText(right);
    }


    /**
     * Finds the bar position for the current text under the new units. Metric parses with
     * parseRatio and narrows the bar to 0..10. Imperial widens it to 0..320 before setting
     * progress, so an index above the old maximum of 10 is not clamped.
     */
    private void refreshFrictionSeek() {

        String frictionText = frictionConverter.stripBounds(frictionEdit.getText().toString());

        RatioScale ratioScale = new RatioScale();
        ratioScale.resolver = this;

        if (isMetricMode) {
            float metric = ratioScale.parseRatio(frictionText);

            RatioScale temp = new RatioScale(metric);
            temp.resolver = this;
            int idx = temp.getIndex();

            frictionSeek.setProgress(idx);

            frictionSeek.setMax(10);
        } else {

            frictionSeek.setMax(320);

            float progress = ratioScale.parseValue(frictionText);
            RatioScale temp = new RatioScale(progress);
            temp.resolver = this;
            int idx = temp.getIndex();
            frictionSeek.setProgress(idx);

        }

    }


    /**
     * Default positions are index 2 of 10 for metric and index 97 of 320 for imperial; the
     * imperial maximum is raised before its progress is set.
     */
    private void setupFrictionSeekRange() {

        if (isMetricMode) {

            frictionSeek.setProgress(2);
            frictionSeek.setMax(10);
        } else {
            frictionSeek.setMax(320);
            frictionSeek.setProgress(97);

        }
    }


    private void refreshVelocityText() {

        // The starting velocity text is the calculator's width limit under this fragment's
        // settings.
        velocityEdit.setText(String.valueOf(new DuctCalculator(this).getWidthLimit()));
    }

    private void refreshAltitudeText() {

        altitudeEdit.setText(String.valueOf(new DuctCalculator(this).getWidthLimit()));
    }

    /**
     * 2.5 for metric and 1000 for imperial, each inside that unit's range (1.5 to 10, and 30 to
     * 10000).
     */
    private void setDefaultFriction() {

        String defaultText;

        if (!isImperialUnits)
            defaultText = "2.5";
        else
            defaultText = "1000";

        frictionEdit.setText(defaultText);
    }

    private void setupFrictionPanel() {

        setupFrictionSeekRange();

        subscribeFrictionSeek();

        setDefaultFriction();

        setupFrictionEditor();

    }


    private void showFrictionResult(RatioScale ratio) {

        String result;

        // The ratio's display text is formatted into the friction_result string resource and
        // rendered as HTML: from API 24 (N) the flags form of Html.fromHtml is used, below it the
        // single-argument form.
        String text = ValueFormatter.format(ratio.getDisplayText());

        result = getActivity().getResources().getString(R.string.friction_result, text);
        Spanned htmlResult;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlResult = Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY);
        } else {

            htmlResult = Html.fromHtml(result);

        }

        resultText.setText(htmlResult);


    }


    private void setDefaultWidth() {

        // 600 lies inside the width range of 300 to 3000.
        widthEdit.setText("600");
    }


    private void setupPanelVisibility() {

        // Only one of the full and compact panels stays visible, chosen by isCompact.
        if (isCompact)
            ((ConstraintLayout) rootView.findViewById(R.id.full_mode_panel)).setVisibility(View.GONE);
        else
            ((ConstraintLayout) rootView.findViewById(R.id.compact_mode_panel)).setVisibility(View.GONE);
    }

    private void setupMainPanel() {

        // The velocity panel exists only outside compact mode, so the velocity converter, its
        // listeners and, in mode 2, the altitude panel are set up only here.
        if (isCompact) {
            ((ConstraintLayout) rootView.findViewById(R.id.velocity_panel)).setVisibility(View.GONE);
        } else {
            setupModeLabels();
            setupVelocityConverter();
            setupVelocitySeekRange();
            subscribeVelocitySeek();
            refreshVelocityText();
            setupVelocityEditor();
        }
    }

    private void setupModeLabels() {

        switch (mode) {
            case 0:
                modeLabel.setText(getResources().getString(R.string.mode_default_title));
                // Only mode 0 marks help as shown and fills in the help text.
                isHelpShown = true;
                setHelpText(getActivity().getResources().getString(R.string.mode_default_help));
                break;
            case 1:
                modeLabel.setText(getResources().getString(R.string.mode_one_title));
                break;
            case 2:
                modeLabel.setText(getResources().getString(R.string.mode_altitude_title));
                showAltitudePanel();
                break;
            default:
                modeLabel.setText(getResources().getString(R.string.mode_default_title));
                break;
        }
    }

    private void setupVelocityConverter() {
        DuctCalculator ductCalculator = new DuctCalculator();
        ductCalculator.settings = this;
        // The converter takes the calculator's bounds under the current settings, maximum first
        // and then minimum.
        velocityConverter = new DoseFormatter(false, false, false, ductCalculator.getMaxValue(), ductCalculator.getMinValue());
    }

    private void setupAltitudeConverter() {
        DuctCalculator ductCalculator = new DuctCalculator();
        ductCalculator.settings = this;
        // Built the same way as the velocity converter, so altitude shares velocity's bounds.
        altitudeConverter = new DoseFormatter(false, false, false, ductCalculator.getMaxValue(), ductCalculator.getMinValue());
    }

    private void setupVelocitySeekRange() {
        // The bar range and starting index come from the calculator under this fragment's
        // settings.
        DuctCalculator ductCalculator = new DuctCalculator(this);
        velocitySeek.setMax(ductCalculator.getMaxIndex());
        velocitySeek.setProgress(ductCalculator.getDefaultIndex());
    }

    private void setupAltitudeSeekRange() {
        // Uses the same range and default as the velocity bar.
        DuctCalculator ductCalculator = new DuctCalculator(this);
        altitudeSeek.setMax(ductCalculator.getMaxIndex());
        altitudeSeek.setProgress(ductCalculator.getDefaultIndex());
    }

    private void subscribeAltitudeSeek() {

        // As with velocity, there is no updating flag or focus change, and the Subscription is not
        // kept.
        SeekBarObservables.changes(altitudeSeek).skip(1).subscribe(new DataCallback<Integer>() {

            @Override
            public void call(Integer integer) {

                DuctCalculator ductCalculator = new DuctCalculator(integer.intValue());
                ductCalculator.settings = DuctulatorTabFragment.this;
                altitudeSubject.onNext(ductCalculator);
            }
        });
    }

    private void showAltitudePanel() {
        ((ConstraintLayout) rootView.findViewById(R.id.altitude_panel)).setVisibility(View.VISIBLE);
        // findAltitudeViews must run first, because every later step uses altitudeEdit or
        // altitudeSeek.
        findAltitudeViews();
        setupAltitudeConverter();
        setupAltitudeSeekRange();
        subscribeAltitudeSeek();
        refreshAltitudeText();
        setupAltitudeEditor();
    }

    private void setupAltitudeEditor() {
        altitudeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Handled like the velocity editor: the raw text goes to altitudeSubjectB
                    // after suppressAltitudeText is raised.
                    String textB = altitudeEdit.getText().toString();

                    DuctCalculator ductCalculator = new DuctCalculator(textB);
                    ductCalculator.settings = DuctulatorTabFragment.this;

                    hideKeyboard();

                    suppressAltitudeText = true;
                    altitudeSubjectB.onNext(ductCalculator);

                }

                return false;
            }
        });


        altitudeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Only focus loss reformats the altitude text; focus gain leaves the text and
                // focusMode unchanged.
                if (!hasFocus) {
                    String text = altitudeEdit.getText().toString();
                    text = altitudeConverter.formatValue(text);
                    altitudeEdit.setText(text);
                }
            }
        });

    }

    private void setupPressurePanel() {
        setupPressureSeekRange();
        subscribePressureSeek();
        setDefaultPressure();
        setupPressureEditor();
    }

    private void setupPressureSeekRange() {
        // The pressure bar spans 100 positions and starts at 9, next to the default text 0.1.
        pressureSeek.setMax(99);
        pressureSeek.setProgress(9);
    }

    private void setDefaultPressure() {
        pressureEdit.setText(String.valueOf(0.1F));
        // Compact mode hides the friction icon here, and setupPhotoViews also leaves it
        // unconfigured.
        if (isCompact) {
            photoViewA.setVisibility(View.GONE);
            // Friction field takes the velocity field's end margin while the friction icon is hidden
            ViewGroup.MarginLayoutParams velocityParams = (ConstraintLayout.LayoutParams) velocityEdit.getLayoutParams();
            ViewGroup.MarginLayoutParams frictionParams = (ConstraintLayout.LayoutParams) frictionEdit.getLayoutParams();
            frictionParams.setMarginEnd(velocityParams.getMarginEnd());
            frictionEdit.setLayoutParams(frictionParams);
        }
    }

    private void setupPressureEditor() {

        pressureEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String pressureText = pressureEdit.getText().toString();
                    pressureText = pressureConverter.stripBounds(pressureText);
                    // Done passes the stripped pressure text to pressureSubjectB, with
                    // suppressPressureText raised so the typed text survives the echo.
                    GaugeValue gauge = new GaugeValue(pressureText);

                    hideKeyboard();

                    suppressPressureText = true;
                    pressureSubjectB.onNext(gauge);
                }

                return false;
            }
        });

        pressureEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Pressure focus moves the solver to pressure in every layout.
                applyFocusMode(FOCUS_PRESSURE, hasFocus);

                String text = hasFocus ? pressureConverter.stripBounds(pressureEdit.getText().toString())
                        : pressureConverter.formatValue(pressureEdit.getText().toString());

                pressureEdit.setText(text);
            }
        });
    }

    private void restoreState() {

        CachedModel saved = this.savedState;
        if (saved != null) {
            // Bars and texts are restored before any subscription exists, since subscribeAll runs
            // only later, in onResume.
            velocitySeek.setProgress(saved.velocityProgress);
            velocityEdit.setText(this.savedState.velocityText);
            if (mode == 2) {
                altitudeSeek.setProgress(this.savedState.altitudeProgress);
                altitudeEdit.setText(this.savedState.altitudeText);
            }
            frictionSeek.setProgress(this.savedState.frictionProgress);
            frictionEdit.setText(frictionConverter.formatWithBounds(this.savedState.frictionText));
            pressureSeek.setProgress(this.savedState.pressureProgress);
            pressureEdit.setText(pressureConverter.formatWithBounds(this.savedState.pressureText));
            widthSeek.setProgress(this.savedState.widthProgress);
            widthEdit.setText(widthConverter.formatWithBounds(this.savedState.widthText));

            // Labels start in imperial state, so toggle them over to metric
            if (isMetricMode) {
                // Forcing the flags to imperial makes the two label methods, which flip them, end
                // on metric, while applyUnitLimits, reading the old flag, sets the metric range
                // 1.5 to 10.
                isImperialUnits = true;
                isMetricMode = false;
                applyUnitLimits();
                updateImperialLabels();
                updateMetricLabels();
                RatioScale ratioScale = new RatioScale(this.savedState.frictionText);
                ratioScale.resolver = this;
                // resultText shows the saved friction text as a metric ratio.
                showFrictionResult(ratioScale);
                updateLimitLabels();
            }

            // Compact views get their saved texts back; lastPhotoName takes the saved spinner item
            // text, and the spinner moves to the saved position.
            if (isCompact) {
                typeText.setText(this.savedState.typeText);
                widthLabelText.setText(this.savedState.widthLabelText);
                nameText.setText(this.savedState.nameText);
                CachedModel model = this.savedState;
                lastPhotoName = model.photoName;
                typeSpinner.setSelection(model.spinnerProgress);
                valueText.setText(this.savedState.name);
            }
        }
    }

    private void saveState() {
        CachedModel state = buildState();
        // Stores the snapshot under the same argKey that onCreate loads from.
        store.savePreferenceModel(context, state, argKey);
    }

    void setupHandlers() {

        // Friction, pressure and width each get a solver, and every solver reports back to this
        // fragment as its listener.
        handlers = new HashMap<Integer, StepSolver>();

        StandardBrewCalculator frictionHandler = new StandardBrewCalculator();
        frictionHandler.listener = this;
        handlers.put(FOCUS_FRICTION, frictionHandler);

        SupplySolver pressureHandler = new SupplySolver();
        pressureHandler.listener = this;
        handlers.put(FOCUS_PRESSURE, pressureHandler);

        ReturnSolver widthHandler = new ReturnSolver();
        widthHandler.listener = this;
        handlers.put(FOCUS_WIDTH, widthHandler);

    }

    private void setupTypeFace() {

        typeText = (TextView) rootView.findViewById(R.id.type_text);

        Typeface tfm = FontLoader.getTypeface(context);
        typeText.setTypeface(tfm);
    }

    private void setFocusMode(int newMode) {

        // Keeps focusSubject and focusMode in step, the same way the bar listeners set both.
        focusSubject.onNext(newMode);
        focusMode = newMode;
    }

    private void showPressureUnits(DuctState state) {

        // Writes the width panel from state.density, which is cut to an int first, e.g. 612.7
        // becomes "612". updatingWidth stays raised while the bar moves so its listener does not
        // start a solve.
        updatingWidth = true;
        String text = String.valueOf((int) state.density);
        AirflowIndex index = new AirflowIndex(text);

        int seekIdx = index.computeIndex();

        widthSeek.setProgress(seekIdx);

        text = widthConverter.formatWithBounds(text);

        widthEdit.setText(text);

        updatingWidth = false;
    }

    private void showPressureValue(DuctState state) {
        updatingPressure = true;
        // flow is written as its full float string, e.g. 0.25 gives "0.25", before
        // formatWithBounds; updatingPressure is raised around the bar move.
        String text = String.valueOf(state.flow);
        GaugeValue gauge = new GaugeValue(text);

        int seekIdx = gauge.parseValue();

        pressureSeek.setProgress(seekIdx);

        text = pressureConverter.formatWithBounds(text);

        pressureEdit.setText(text);

        updatingPressure = false;
    }

    private void showFrictionValue(DuctState state) {

        updatingFriction = true;
        // Imperial uses extraction directly as the ratio, while metric converts it with
        // RatioScale.toRatio before the bar index is computed.
        float fraction = usesImperialUnits() ? state.extraction : RatioScale.getInstance().toRatio(state.extraction);

        RatioScale ratioScale = new RatioScale(fraction);
        ratioScale.resolver = this;

        int idx = ratioScale.getIndex();
        frictionSeek.setProgress(idx);

        String text = String.valueOf(state.extraction);

        // In metric mode resultText is refreshed from the bar index, and the field shows
        // snapToValue of the ratio instead of the raw extraction.
        if (isMetricMode) {
            RatioScale metricRatio = new RatioScale(idx);

            metricRatio.resolver = this;
            metricRatio.getText();

            showFrictionResult(metricRatio);

            text = String.valueOf(metricRatio.snapToValue(fraction));

        }

        text = frictionConverter.formatWithBounds(text);

        frictionEdit.setText(text);

        updatingFriction = false;
    }

    private void showVelocityUnits(DuctState state) {

        // Reached through stateAction in compact mode; it writes the size's width and height to
        // nameText.
        DuctSize size = state.size;
        String text = DuctSizeUtil.formatSize(size.width, size.height);
        nameText.setText(text);
    }

    private void showVelocityResult(DuctState state) {

        DuctSize size = state.size;
        // Writes the size's secondary width and height to valueText.
        String text = DuctSizeUtil.formatSize(size.secondaryWidth, size.secondaryHeight);
        valueText.setText(text);
    }

    private void setupSliders() {

        // The width panel is set up in this order: bar range, bar listener, default text, editor
        // listeners.
        setupWidthSeek();

        subscribeWidthSeek();

        setDefaultWidth();

        setupWidthEditor();

    }

    private void setupWidthSeek() {

        // The width bar spans 342 positions and starts at 60, next to the default text 600.
        widthSeek.setMax(341);
        widthSeek.setProgress(60);

    }

    @Override
    public void setResult(Pair<Integer, DuctState> result) {
        // The stored pair is returned as is by getResult until another result replaces it.
        pendingResult = result;
    }

    @Override
    public Pair<Integer, DuctState> getResult() {
        // A missing result is built from the current fields with index 6, the spinner's initial
        // selection. buildDuctState reads the views, so this must not run before they exist.
        if (pendingResult == null) {
            DuctState state = buildDuctState();
            pendingResult = new Pair<>(6, state);
        }
        return pendingResult;
    }

    @Override
    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    @Override
    public String getTitle() {
        // Returns the saved spinner item text, or null after refresh.
        return lastPhotoName;
    }

    @Override
    public void refresh() {
        lastPhotoName = null;
    }

    @Override
    public void onSizeSelected(DuctState state) {

        // Looks up the spinner index from the size's name, stores it with the state as the pending
        // result, and moves the spinner there; typeSpinner exists only in compact mode.
        int idx = new DuctCalculator().indexOfSize(state.size.name);
        pendingResult = new Pair<>(idx, state);
        typeSpinner.setSelection(idx);

    }

    @Override
    public void onTypeResult(DuctState state) {

        // Writes to typeText, which exists only in compact mode.
        typeText.setText(String.valueOf(state.typeName));
    }

    @Override
    public void onWidthLabelResult(DuctState state) {

        // Writes to widthLabelText, which exists only in compact mode.
        widthLabelText.setText(String.valueOf(state.widthName));
    }

    @Override
    public void onPressureResult(DuctState state) {
        // Pressure results rewrite the pressure panel with updatingPressure raised.
        showPressureValue(state);
    }

    @Override
    public void onFrictionResult(DuctState state) {
        // Friction results rewrite the friction panel, and in metric mode resultText as well.
        showFrictionValue(state);
    }

    @Override
    public void onAirflowResult(DuctState state) {

        // Airflow results update the width panel from state.density.
        showPressureUnits(state);
    }

    private void hideKeyboard() {

        // Focus moves to the content layout, so the editor loses it and runs its focus-loss
        // formatting; then the soft keyboard for the root view's window is hidden.
        LinearLayout mLinearLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        mLinearLayout.setFocusable(true);
        mLinearLayout.setFocusableInTouchMode(true);
        mLinearLayout.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

    }
}
