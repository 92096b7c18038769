package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.list.SingleChoiceDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.es.CEdev.coreFragments.GenericPageFragment;
import com.selveno.presentation.AppStartTest;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.OrderTestSupport;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.data.BaseViewModel;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;

/** Job 12: a customer with several accounts switches the account home works on from its greeting card. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class AccountSwitchTest {

    @Test
    public void choosingAnotherAccountMakesItTheSessionsAccount() {
        OrderTestSupport.signIn();
        BaseViewModel user = ServiceLocator.get(BaseViewModel.class);
        assertEquals(450012, user.getAccountId());

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                HomePageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        GenericPageFragment[] page = new GenericPageFragment[1];
        assertTrue(Await.until(() -> {
            page[0] = (GenericPageFragment) home.getSupportFragmentManager().findFragmentByTag("landingPageFragment");
            return page[0] != null && page[0].contentAdapter != null && page[0].contentAdapter.getItemCount() > 1;
        }));
        RecyclerView list = page[0].getView().findViewById(R.id.recyclerView);
        AppStartTest.cards(list, page[0]);
        View greeting = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if ("Greeting".equals(page[0].contentAdapter.layout.getData().get(position).getModuleName())) greeting = list.getChildAt(i);
        }
        assertNotNull("greeting card", greeting);
        greeting.findViewById(R.id.accountTopContainer).performClick();

        MaterialDialog accounts = (MaterialDialog) ShadowDialog.getLatestDialog();
        SingleChoiceDialogAdapter choices = (SingleChoiceDialogAdapter) DialogListExtKt.getListAdapter(accounts);
        assertEquals(3, choices.getItemCount());                 // 450012 ship-to 1 and 2, 450013 ship-to 1
        choices.itemClicked$core(2);

        assertEquals(450013, user.getAccountId());
        assertEquals("1", user.getCustomerInfo().defaultAccountId);
        String shown = ((TextView) greeting.findViewById(R.id.accountTypeText)).getText().toString();
        assertTrue(shown, shown.contains("450013"));
    }
}
