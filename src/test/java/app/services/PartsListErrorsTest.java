/*
 * Checks how PartsListController reports look-up failures through its subjects. The requests
 * recorded by the test runner's server show whether a call actually went out.
 */
package app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;

/** How a parts-list look-up's failures reach the screen: each error answer maps to its own message. */
@RunWith(AppTestRunner.class)
public class PartsListErrorsTest {

    private static boolean asked(String path) {
        // Matches on the "METHOD path" prefix, so a query string after the path still counts as
        // asked.
        return AppTestRunner.server().requests().stream().anyMatch(r -> r.startsWith("GET " + path));
    }

    @Test
    public void aProductWithoutPartsListSaysNotFoundAndABlankNumberIsRefusedUnasked() {
        Context context = RuntimeEnvironment.getApplication();
        PartsListController parts = ServiceLocator.get(PartsListController.class);

        parts.requestPartList("CAP-45-5");   // a part, not a model: the server answers 404
        // The error subject receiving a value marks the look-up as finished.
        assertTrue(Await.until(() -> parts.partsErrorSubject.getValue() != null));
        assertTrue(asked("/api/product/CAP-45-5/parts_list"));
        assertEquals(context.getString(R.string.partsNotFound), parts.partsErrorSubject.getValue());
        // A failed look-up publishes no parts list.
        assertFalse(parts.partsSubject.hasValue());

        // An empty number is refused before any request is made. The generic error is asserted
        // without waiting, and no request to the double-slash path is recorded.
        parts.requestPartList("");
        assertEquals(context.getString(R.string.genericError), parts.partsErrorSubject.getValue());
        assertFalse(asked("/api/product//parts_list"));
    }
}
