/*
 * Sets up each screen in onCreate in a fixed order. It first pulls the logger, the session object
 * and the unread-count subject from the service locator. It then sets the subclass's layout and
 * finally looks up and installs its toolbar; the toolbar lookup needs the inflated layout, which
 * is why it comes last. Subclasses pick the ids through the two hooks and then use the title,
 * up-arrow and visibility helpers, which do nothing while no action bar or toolbar is attached.
 * Menu clicks from every screen are routed centrally.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.data.BaseViewModel;
import com.selveno.presentation.R;
import app.services.UAShipController;
import koin.locator.ServiceLocator;
import logging.Logger;
import rx.subjects.PublishSubject;

/**
 * Root of the app's screens: it sets the layout a subclass names, attaches the toolbar the
 * subclass names as the action bar, and hands subclasses the logger, the user session and the
 * unread-message count.
 */
public abstract class BaseFrameActivity extends AppCompatActivity {

    public static String logTag = "BaseFrameActivity";

    protected Logger logger;
    /**
     * The signed-in user's session (the UserSessionController single).
     */
    protected BaseViewModel userManager;
    /**
     * The same session, read for the current region code.
     */
    protected BaseViewModel regionHelper;
    /**
     * Emits the unread message-center count (Integer).
     */
    protected PublishSubject<Object> unreadSubject;

    protected Toolbar toolbar;

    /**
     * This activity as a Context, for adapters and dialogs that need an activity; set in onCreate.
     */
    protected android.content.Context activityContext;

    /**
     * The layout set as content in onCreate; 0 leaves the content to the subclass.
     */
    protected abstract int getLayoutId();

    /**
     * The toolbar view id in the layout; 0 when the screen has none.
     */
    protected int getToolbarId() {
        return 0;
    }

    /**
     * Told whether the user's authentication is valid; screens that show auth-dependent content
     * override it.
     */
    public void updateAuthState(Boolean authState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // These lookups happen in onCreate, so the fields stay null until a subclass has called
        // super.onCreate.
        logger = ServiceLocator.get(Logger.class);
        userManager = ServiceLocator.get(BaseViewModel.class);
        // regionHelper is the very same object as userManager, not a second session.
        regionHelper = userManager;
        unreadSubject = ServiceLocator.get(UAShipController.class).unreadCountSubject;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // Runs after setContentView so findViewById can see the inflated toolbar. An id that finds
        // nothing, or finds a view that is not a Toolbar, is ignored and leaves toolbar null.
        int toolbarId = getToolbarId();
        if (toolbarId != 0) {
            View view = findViewById(toolbarId);
            if (view instanceof Toolbar) {
                setupToolbar((Toolbar) view);
            }
        }
    }

    /**
     * Makes the given toolbar this screen's action bar.
     */
    protected void setupToolbar(Toolbar toolbar) {
        // A null toolbar is ignored, and any toolbar set earlier stays in place.
        if (toolbar == null) {
            return;
        }
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
    }

    protected void attachToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    protected void setToolbarTitle(String title) {
        // Prefers the action bar. Only when there is none does it title the stored toolbar
        // directly, and with neither the call does nothing.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Shows or hides the up arrow; the arrow goes back like the back button.
     */
    protected void setBackEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    protected void showToolbar(boolean visible) {
        if (toolbar != null) {
            // GONE makes the toolbar give up its space rather than leave a blank gap; before a
            // toolbar is attached this does nothing.
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The toolbar items the screens show lead where the app's own navigation takes them: login to
     * the sign-in page, account and region to the account picker, location to the branch lookup,
     * search to the product search, notifications to the inbox and settings to the settings page.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        app.navigation2.NavigationIntents navigation = ServiceLocator.get(app.navigation2.NavigationIntents.class);
        int id = item.getItemId();
        if (id == R.id.menu_login) {
            app.util.AuthNavigator.checkAuth(this);
        } else if (id == R.id.menu_account || id == R.id.menu_region) {
            app.util.AccountSelector.showAccountSelection(this, userManager, new android.widget.TextView(this), new android.widget.TextView(this));
        } else if (id == R.id.menu_location) {
            android.content.Intent intent = navigation.createBranchInformationIntent(this);
            // The bare-string extras tell the target screen which mode to open in, so the
            // receiving screen must read the same key spelling.
            intent.putExtra("currentFragment", "branchLookup");
            startActivity(intent);
        } else if (id == R.id.menuSearch) {
            android.content.Intent intent = navigation.createCallIntent(this);
            intent.putExtra("searchModeKey", "searchProducts");
            startActivity(intent);
        } else if (id == R.id.menu_notifications) {
            startActivity(navigation.createTermsIntent(this));
        } else if (id == R.id.menu_settings) {
            startActivity(navigation.createSettingsPageIntent(this));
        } else {
            // Ids not matched here return the superclass answer, which for the up arrow lets
            // AppCompat go on to onSupportNavigateUp.
            return super.onOptionsItemSelected(item);
        }
        // Returning true marks the click as consumed, so no further handler runs.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true tells AppCompat that navigation was handled, so it does not also try to
        // navigate to a parent activity.
        return true;
    }
}
