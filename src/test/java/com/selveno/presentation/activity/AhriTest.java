package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppTestRunner;

/** Job 19: AHRI matched systems, from a certificate search. */
@RunWith(AppTestRunner.class)
public class AhriTest {

    @Test
    public void aCertificateSearchListsTheMatchedSystems() {
        java.util.function.ToLongFunction<String> requests = Screens.from();
        Screens.preferBranch("101");
        Intent intent = Screens.submit(Screens.openSearch("searchAhriCertificate"), "AC13");
        assertEquals(AhriFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ahriMatchResults", intent.getStringExtra("currentFragment"));

        AhriFragmentActivity ahri = Robolectric.buildActivity(AhriFragmentActivity.class, intent).setup().get();
        RecyclerView systems = ahri.findViewById(R.id.resultsList);
        assertTrue(Screens.until(() -> systems.getAdapter() != null && systems.getAdapter().getItemCount() > 1));
        Screens.shown(systems, 0);
        String shown = Screens.texts(systems);
        assertTrue(shown, shown.contains("AHRI ref. # 210553880|AC13-24 / EC-36A / GF96-80|"));
        assertTrue(shown, shown.contains("AHRI ref. # 210553871|AC13-36 / EC-36A / GF96-80|"));
        assertTrue(shown, shown.contains("Coil: EC-36A|3 Ton Cased Evaporator Coil|Dimensions: W 17.5\", L 21.0\", H 22.0\"|"));
        assertEquals(1, requests.applyAsLong("POST /api/enterprise-ahri/search"));
    }
}
