/*
 * Hosts the pressure-temperature calculator and a refrigerant details page in one fragment
 * container. When the calculator fragment reports its LOG_TAG through onSecond, the activity
 * subscribes to its refrigerantSelected observable. Each emitted PtItem replaces the container
 * with the details fragment, passing the item as a serialized argument. currentPageTag records the
 * last tag reported through onFirst or onSecond. onBackPressed uses it to decide between finishing
 * and popping back to the calculator. The options menu shows a share item that sends the selected
 * value as plain text.
 */
package com.selveno.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.PtItem;
import app.api.StringEventListener;
import app.base.BaseActivity2;
import resources.IdRes;
import resources.StringRes;

import com.selveno.presentation.coreFragments.PtCalculatorFragment;
import com.selveno.presentation.coreFragments.PtCalculatorRefrigerantDetailsFragment;

import rx.functions.Action1;

import rx.Subscription;
import rx.Observable;

public class PtCalculatorActivity extends BaseActivity2 implements StringEventListener {

    /**
     * Created in onSecond for the calculator page and cancelled in onFirst when that page reports
     * its tag again.
     */
    private Subscription subscription;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private PtCalculatorFragment calculatorFragment;
    /**
     * A single instance, reused for every selected refrigerant; only its arguments change between
     * selections.
     */
    private PtCalculatorRefrigerantDetailsFragment refrigerantDetailsFragment;
    /**
     * Updated by both onFirst and onSecond. onBackPressed compares it against the two page tags.
     */
    private String currentPageTag;

    /**
     * Relies on shareMenuItem and helpMenuItem existing, so it runs only after
     * super.onCreateOptionsMenu.
     */
    public void configureOptionsMenu() {
        this.showShareItem = true;
        // filterMenuItem is null-checked, but shareMenuItem and helpMenuItem are used directly.
        if (this.filterMenuItem != null) {
            this.filterMenuItem.setVisible(false);
        }
        this.showMenuButton = false;
        this.shareMenuItem.setVisible(true);
        this.shareMenuItem.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Shares only when the calculator has a non-empty selected value. The PT
                        // text becomes the subject and the value becomes the body.
                        if (calculatorFragment.getSelectedTabValue().length() > 0) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, calculatorFragment.getSelectedPtText());
                            sendIntent.putExtra(Intent.EXTRA_TEXT, calculatorFragment.getSelectedTabValue());
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        }

                        // Returning false leaves the click unconsumed after the share intent is
                        // started.
                        return false;
                    }
                });
        this.helpMenuItem.setVisible(false);

    }

    @Override
    public void onFirst(String tag) {
        currentPageTag = tag;
        if (tag.equals(PtCalculatorFragment.LOG_TAG)) {
            // Stops listening for refrigerant selections when the calculator page reports onFirst.
            subscription.unsubscribe();
        }
    }

    @Override
    public void onSecond(String tag) {

        currentPageTag = tag;
        if (tag.equals(PtCalculatorFragment.LOG_TAG)) {
            setActionBarTitle(getResources().getString(StringRes.ptCalculatorTitle));
            Observable<Object> refrigerantSelected = calculatorFragment.refrigerantSelected;
            // Only subscribes when the fragment has already exposed its observable.
            if (refrigerantSelected != null) {
                subscription = refrigerantSelected.subscribe(refrigerantDetailsCallback);
            }

        }
        if (currentPageTag.equals(PtCalculatorRefrigerantDetailsFragment.TAG)) {

        }

    }

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    @Override
    public void onBackPressed() {
        if (PtCalculatorFragment.LOG_TAG.equals(currentPageTag)) {
            finish();
        } else if (PtCalculatorRefrigerantDetailsFragment.TAG.equals(currentPageTag)) {
            // Going back from details pops the fragment back stack and restores the calculator
            // title, which the details page had replaced.
            fragmentManager.popBackStack();
            setActionBarTitle(getResources().getString(StringRes.ptCalculatorTitle));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        actionBarToolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(actionBarToolbar);
        setHomeEnabled(true);
        setActionBarTitle(getResources().getString(StringRes.ptCalculatorTitle));
        calculatorFragment = new PtCalculatorFragment();
        // Both fragments are created up front; only the calculator is placed in the container
        // here.
        refrigerantDetailsFragment = new PtCalculatorRefrigerantDetailsFragment();
        fragmentManager = getSupportFragmentManager();
        // The first transaction is kept in the field, and refrigerantDetailsCallback later
        // replaces it with a fresh one.
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(fragmentTransaction, calculatorFragment, true, PtCalculatorFragment.LOG_TAG, IdRes.fragmentContainer);

    }

    Action1<Object> refrigerantDetailsCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            Bundle args = new Bundle();
            // Emissions must be PtItem instances for this cast to succeed.
            PtItem refrigerant = (PtItem) o;
            args.putSerializable("refrigerantDetails", refrigerant);
            // A refrigerant named "R-22" gives the title "R-22 Details".
            setActionBarTitle(refrigerant.name + " Details");
            // Old arguments are cleared before new ones are set, so the reused fragment never
            // carries a previous refrigerant.
            if (refrigerantDetailsFragment.getArguments() != null) {
                refrigerantDetailsFragment.getArguments().clear();
            }
            refrigerantDetailsFragment.setArguments(args);
            // A new transaction is begun because the one from onCreate has already been used.
            fragmentTransaction = fragmentManager.beginTransaction();
            replaceFragment(fragmentTransaction, refrigerantDetailsFragment, false, PtCalculatorRefrigerantDetailsFragment.TAG, IdRes.fragmentContainer);
        }
    };

    @Override
    public void onFlagChanged(Boolean isConnected) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super runs first, so the menu items exist before configureOptionsMenu reads them.
        super.onCreateOptionsMenu(menu);
        configureOptionsMenu();
        return true;
    }


}
