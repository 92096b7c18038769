/*
 * Drives the AHRI matched-system screens under Robolectric: a certificate search, search deep
 * links, the system-needs form and the header of the results list. Each test builds
 * AhriFragmentActivity from an intent and waits on Screens.until for asynchronous results. It then
 * compares rendered text from Screens.texts, where each view's text is followed by "|". Request
 * counts come from the ToLongFunction returned by Screens.from, keyed by method and path.
 * Screens.preferBranch sets branch "101" before any screen that searches is opened.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;

/** AHRI matched systems, from a certificate search. */
@RunWith(AppTestRunner.class)
public class AhriTest {

    @Test
    public void aCertificateSearchListsTheMatchedSystems() {
        // The counter is read at the end, so exactly one search POST must have been sent for the
        // whole flow.
        java.util.function.ToLongFunction<String> requests = Screens.from();
        Screens.preferBranch("101");
        Intent intent = Screens.submit(Screens.openSearch("searchAhriCertificate"), "AC13");
        // The submitted search does not show results itself: it hands off to the AHRI activity,
        // naming the results fragment in the "currentFragment" extra.
        assertEquals(AhriFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ahriMatchResults", intent.getStringExtra("currentFragment"));

        AhriFragmentActivity ahri = Robolectric.buildActivity(AhriFragmentActivity.class, intent).setup().get();
        RecyclerView systems = ahri.findViewById(R.id.resultsList);
        // More than one row is required because row 0 is the searched unit's header, so at least
        // one matched system must follow it.
        assertTrue(Screens.until(() -> systems.getAdapter() != null && systems.getAdapter().getItemCount() > 1));
        Screens.shown(systems, 0);
        String shown = Screens.texts(systems);
        // Each expected string is a row's consecutive texts joined by "|", so the reference
        // number, the model combination and their order must all match.
        assertTrue(shown, shown.contains("AHRI ref. # 210553880|AC13-24 / EC-36A / GF96-80|"));
        assertTrue(shown, shown.contains("AHRI ref. # 210553871|AC13-36 / EC-36A / GF96-80|"));
        assertTrue(shown, shown.contains("Coil: EC-36A|3 Ton Cased Evaporator Coil|Dimensions: W 17.5\", L 21\", H 22\"|"));
        assertEquals(1, requests.applyAsLong("POST /api/enterprise-ahri/search"));
    }

    @Test
    public void aSearchLinkWithOrWithoutAQueryOpensTheSearchForm() {
        // Both forms of the link must open the same search form, so a missing query parameter must
        // not stop the screen from loading.
        for (String link : new String[] {"LaunchEC://AhriSearch?q=furnace", "LaunchEC://AhriSearch"}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
            AhriFragmentActivity ahri = Robolectric.buildActivity(AhriFragmentActivity.class, intent).setup().get();
            assertTrue(link, Screens.until(() -> ahri.findViewById(R.id.search_button) != null));
        }
    }

    @Test
    public void packagedUnitsAreSearchedAsMatchedSystemsAndNoneIsSaid() {
        java.util.function.ToLongFunction<String> requests = Screens.from();
        Screens.preferBranch("101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AhriFragmentActivity.class).putExtra("currentFragment", "ahriSearchSystemNeeds");
        AhriFragmentActivity ahri = Robolectric.buildActivity(AhriFragmentActivity.class, intent).setup().get();
        assertTrue(Screens.until(() -> ahri.findViewById(R.id.search_button) != null));
        Spinner equipment = ahri.findViewById(R.id.es_spinner);
        // The index is checked before it is selected, so a reordered equipment list fails here and
        // not later at the dialog.
        assertEquals("Packaged units", equipment.getAdapter().getItem(4).toString());
        equipment.setSelection(4);
        ahri.findViewById(R.id.search_button).performClick();
        // none in stock: the offer to search without the in-stock filter, then none at all
        assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() != null));
        // By the time the first dialog appears, only the in-stock search has been sent.
        assertEquals(1, requests.applyAsLong("POST /api/enterprise-ahri/search"));
        // Accepting the offer sends a second search, which lifts the in-stock filter and also
        // finds nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.md_button_positive).performClick();
        assertTrue(Screens.until(() -> requests.applyAsLong("POST /api/enterprise-ahri/search") == 2));
        assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.md_text_message) != null
                && "No systems match your selections. Try other options.".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.md_text_message)).getText().toString())));
    }

    @Test
    public void theSearchedUnitHeadsTheMatchedSystemsAndTheFilterChoicesStayInTheirPanel() {
        Screens.preferBranch("101");
        Intent intent = Screens.submit(Screens.openSearch("searchAhriCertificate"), "AC13");
        AhriFragmentActivity ahri = Robolectric.buildActivity(AhriFragmentActivity.class, intent).setup().get();
        RecyclerView systems = ahri.findViewById(R.id.resultsList);
        assertTrue(Screens.until(() -> systems.getAdapter() != null && systems.getAdapter().getItemCount() > 1));
        String header = Screens.texts(Screens.shown(systems, 0));
        // The header is checked with endsWith, so any leading views in row 0 are ignored while the
        // unit's model, description and caption must close it.
        assertTrue(header, header.endsWith("AC13-24|2 Ton 13.4 SEER2 Split System Air Conditioner|Systems matched to this unit:|"));
        assertFalse(ahri.findViewById(R.id.optionCheckBox).isShown());
        // The option checkbox stays hidden and belongs to filterPanel, not to the results list.
        assertEquals(ahri.findViewById(R.id.filterPanel), ahri.findViewById(R.id.optionCheckBox).getParent());
    }
}
