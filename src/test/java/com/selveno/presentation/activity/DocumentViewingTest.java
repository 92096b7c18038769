/*
 * Opens the service-facts document reached from SearchDetailTest's flow in
 * DocumentViewingActivity. Checks that the reader shows a single page whose bytes start with %PDF
 * and that the file was fetched exactly once. Then the share button must start a chooser wrapping
 * an application/pdf send intent whose stream is a content URI.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppTestRunner;

/** A document from a model's list is shown in the PDF viewer and shared. */
@RunWith(AppTestRunner.class)
public class DocumentViewingTest {

    @Test
    public void theDocumentIsShownAndSharedAsAPdf() {
        java.util.function.ToLongFunction<String> requests = Screens.from();
        Intent open = SearchDetailTest.openServiceFacts();
        Activity viewer = Robolectric.buildActivity(DocumentViewingActivity.class, open).setup().get();
        assertTrue(Screens.until(() -> Screens.find(viewer.getWindow().getDecorView(), ReaderView.class) != null));
        ReaderView reader = Screens.find(viewer.getWindow().getDecorView(), ReaderView.class);
        assertEquals(1, reader.getPageCount());
        // ISO_8859_1 turns each byte into one char, so the raw header bytes can be compared as
        // text.
        assertTrue(new String(reader.getDocument(), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // Exactly one GET shows the document was downloaded once and not fetched again.
        assertEquals(1, requests.applyAsLong("GET /docs/GF96_service.pdf"));

        viewer.findViewById(R.id.share_button).performClick();
        Intent chooser = Screens.started(viewer);
        // The chooser carries the real share intent in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme means the PDF is handed out through a content provider rather than as a
        // file path.
        assertEquals("content", file.getScheme());
    }
}
