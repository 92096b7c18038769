package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;

/** Job 20: the models that use a part. */
@RunWith(AppTestRunner.class)
public class WhereUsedTest {

    @Test
    public void aPartNumberListsTheModelsThatUseIt() {
        Activity screen = Robolectric.buildActivity(WhereUsedActivity.class, new Intent(RuntimeEnvironment.getApplication(), WhereUsedActivity.class)).setup().get();
        ((TextView) screen.findViewById(R.id.search_input)).setText("CAP-45-5");
        screen.findViewById(R.id.search_button).performClick();

        assertTrue(Screens.until(() -> screen.findViewById(R.id.where_used_list) != null));
        RecyclerView models = screen.findViewById(R.id.where_used_list);
        assertTrue(Screens.until(() -> models.getAdapter() != null && models.getAdapter().getItemCount() == 3));
        assertEquals("AC13-24|Acme Comfort|2 Ton 13.4 SEER2 Split System Air Conditioner|", Screens.texts(Screens.row(models, 0)));
        assertEquals("HP15-36|Northwind Air|3 Ton 15.2 SEER2 Heat Pump|", Screens.texts(Screens.row(models, 2)));
        assertEquals(1, Screens.requests("GET /api/product/CAP-45-5/part_models?"));
    }
}
