/*
 * Checks two share paths from quit-plan tiles under Robolectric. The certificate tile's e-mail
 * icon must start a chooser whose inner intent carries a content Uri; the PDF is then loaded from
 * external storage and its pages counted. The badge tile's share icons must leave last shares in
 * ShareDialog and in a_2 with the same text and link. Each test builds its own QuitPlanHost, which
 * the @After method closes.
 */
package com.pelletix.us.QuittersCircle.quitplan;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.QuitPlanHost;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.quitplan.dialog.TileFragment;
import com.twitter.sdk.android.a.a_2;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The certificate and the badge shares. */
@RunWith(RobolectricTestRunner.class)
public class QuitPlanSharesTest {

    /**
     * Assigned per test; the teardown closes it only if it was set.
     */
    private QuitPlanHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /** The certificate of accomplishment goes out by e-mail as a one-page PDF, through the FileProvider. */
    @Test
    public void theCertificateIsSharedAsAOnePagePdf() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        // Write permission to external storage is granted so the certificate can be written there
        // before it is shared.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TileFragment tile = host.show("COC_MT4");

        tile.getView().findViewById(R.id.iv_fragment_tile_m4_email).performClick();
        BackgroundWork.settle(1000);

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is a chooser. Its EXTRA_INTENT is the inner send intent, whose
        // EXTRA_STREAM holds the attached file's Uri.
        Uri sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme rather than file shows the Uri was served through a content provider.
        assertEquals("content", sent.getScheme());
        assertTrue(sent.toString(), sent.getPath().endsWith("/CertificateOfAccomplishment.pdf"));
        File pdf = new File(Environment.getExternalStorageDirectory(), "QuittersCircle/CertificateOfAccomplishment.pdf");
        // PDFBox parses the file read back from external storage; try-with-resources closes the
        // document after the page count is checked.
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(1, document.getNumberOfPages());
        }
    }

    /** A badge shared on Facebook and Twitter hands each its text and the app's link. */
    @Test
    public void aBadgeShareHandsTheShareServicesItsTextAndLink() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        TileFragment tile = host.show("BDG1_CT2");

        tile.getView().findViewById(R.id.iv_facebook).performClick();
        tile.getView().findViewById(R.id.iv_twitter).performClick();
        // Both icons are tapped before a single settle, so both shares are recorded before either
        // is read.
        BackgroundWork.settle(300);

        ShareLinkContent facebook = ShareDialog.getLastShare().getContent();
        assertEquals("You set your quit date", facebook.getQuote());
        // Only the end of the link is matched: an id parameter equal to the app's package name.
        assertTrue(facebook.getContentUrl().toString(), facebook.getContentUrl().toString().endsWith("id=com.pelletix.us.QuittersCircle"));
        assertEquals("You set your quit date", a_2.getLastShare().getText());
        // The a_2 share must carry exactly the same URL as the Facebook share.
        assertEquals(facebook.getContentUrl().toString(), a_2.getLastShare().getUrl().toString());
    }
}
