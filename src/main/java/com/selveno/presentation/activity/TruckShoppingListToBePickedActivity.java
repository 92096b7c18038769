/*
 * Shows one shopping list of a stock list that still has to be picked. start writes the list id
 * and name, plus the shopping list's id, supplier and status, as top-level extras. onCreate reads
 * them back, titles the toolbar with the list name and builds a
 * TruckShoppingListToBePickedFragment from them. The only menu item this screen turns on is the
 * second one, which it hands to the fragment as a scroll-to-top control.
 */
package com.selveno.presentation.activity;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import com.selveno.presentation.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckShoppingListToBePickedFragment;

import logging.Logger;

import koin.locator.ServiceLocator;

public class TruckShoppingListToBePickedActivity extends BaseActivity2 implements StringEventListener  {
    private TruckShoppingListToBePickedFragment listFragment;


    /**
     * Boxed but filled through getInt, so it becomes 0 when the key is missing and stays null only
     * when the intent has no extras at all.
     */
    private Integer stockListId;
    private String shoppingListId;
    private String supplier;
    private String status;

    @Override
    protected int getToolbarId() {
        return R.id.id_toolbar;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a non-Activity context; every extra key written here is read
     * back in onCreate.
     */
    public static void start(Context context, StockListItem stockListItem, ShoppingListItem shoppingListItem) {
        Intent intent = new Intent(context, TruckShoppingListToBePickedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("stockListIdKey", stockListItem.listId);
        intent.putExtra("stockListShoppingListIdKey", shoppingListItem.id);
        intent.putExtra("stockListShoppingSupplier", shoppingListItem.supplier);
        intent.putExtra("stockListShoppingStatus", shoppingListItem.status);
        intent.putExtra("stockListNameKey", stockListItem.listName);
        context.startActivity(intent);
    }

    @Override
    public void onFirst(String message) {

    }

    @Override
    public void onSecond(String message) {

    }

    @Override
    public void onFlagChanged(Boolean answer) {

    }
    /**
     * Called after the base menu setup; it makes only the second item visible, hides the third and
     * fourth, and leaves the first item untouched.
     */
    public void configureMenu() {

        showFourthMenu = false;
        showSecondMenu = true;
        showThirdMenu = false;

        showFirstMenu = false;



        if (this.secondMenuItem != null) {
            // Shown with a literal true, so the showSecondMenu flag set above does not decide this
            // item's visibility.
            this.secondMenuItem.setVisible(true);

            this.secondMenuItem.setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return false;
                        }

                    }
            );

            // The fragment receives the item through setScrollToTopMenuItem; the listener above
            // returns false, so the click is not consumed here.
            this.listFragment.setScrollToTopMenuItem(this.secondMenuItem);

        }
        if (this.thirdMenuItem != null) {
            this.thirdMenuItem.setVisible(showThirdMenu);
        }
        if (this.fourthMenuItem != null) {
            this.fourthMenuItem.setVisible(showFourthMenu);
        }
    }

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * Holds the list name from stockListNameKey; for example, a null or "" name makes onCreate
     * show R.string.shopping_list_title instead.
     */
    private String title;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns the logger field inherited from the base class rather than a local variable.
        logger = ServiceLocator.get(Logger.class);
        this.activity = this;

        toolbar = (Toolbar) findViewById(getToolbarId());
        setSupportToolbar(toolbar);
        this.setHomeEnabled(true);
        if (getIntent().getExtras() != null) {
            stockListId = getIntent().getExtras().getInt("stockListIdKey");
            shoppingListId = getIntent().getExtras().getString("stockListShoppingListIdKey");

            supplier = getIntent().getExtras().getString("stockListShoppingSupplier");
            title = getIntent().getExtras().getString("stockListNameKey");
            status = getIntent().getExtras().getString("stockListShoppingStatus");
        }
        if (title!= null && !title.isEmpty())
            setToolbarTitle(title);
        else
            setToolbarTitle(getResources().getString(R.string.shopping_list_title));


        // The ids, supplier and status are passed unchanged; each string is null when its key was
        // not supplied.
        listFragment = TruckShoppingListToBePickedFragment.newInstance(stockListId, shoppingListId, supplier, status);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(
                fragmentTransaction,
                listFragment,
                true,
                TruckShoppingListToBePickedFragment.TAG,
                R.id.id_fragment_container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        configureMenu();

        return true;
    }
}
