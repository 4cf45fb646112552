/*
 * Drives the FAQ screen and the bonus-document viewer through Robolectric, always reaching them
 * the way a user would. openFaq signs in, opens the services page, finds and taps the FAQ row,
 * then builds the FaqActivity from the intent that tap started. bonusAbout signs in and builds the
 * bonus page directly. The PDF tests differ only in whether Robolectric refuses intents that no
 * installed activity can handle, which decides whether the app hands the document to an outside
 * viewer or to its own WebActivity.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The FAQ from the services page, and the PDF / in-app web page viewer. */
@RunWith(RobolectricTestRunner.class)
public class FaqWebTest {
    /**
     * Per-test setup and teardown shared by every test here; the static helpers rely on the state
     * it prepares.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /** Signs in, opens the services page and taps its FAQ row; returns the FAQ screen. */
    static FaqActivity openFaq() {
        // The "services" nav extra makes the main screen open on the services page instead of the
        // account page.
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin().putExtra("nav", "services"));
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServiceMenuFragment);
        ServiceMenuFragment page = (ServiceMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Stays -1 if no row has the FAQ title; when several rows match, the last one wins,
        // because the loop never breaks.
        int faq = -1;
        for (int i = 0; i < page.items.size(); i++) {
            if (main.getString(R.string.faq).equals(page.items.get(i).title)) faq = i;
        }
        RecyclerView list = page.recyclerView;
        // Scrolling alone does not create view holders. The exact 1080 by 8000 measure and layout
        // below bind the rows, so findViewHolderForAdapterPosition returns the FAQ row instead of
        // null.
        list.scrollToPosition(faq);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        list.findViewHolderForAdapterPosition(faq).itemView.performClick();
        Intent next = AppTestSupport.nextStarted(main);
        assertEquals(FaqActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume with the intent the click produced, so the screen
        // sees the same extras the app would pass.
        return Robolectric.buildActivity(FaqActivity.class, next).setup().get();
    }

    @Test
    public void faqListsTheOrgsQuestionsAndOpensAnAnswer() {
        FaqActivity faq = openFaq();
        ExpandableListAdapter adapter = faq.faqList.getExpandableListAdapter();
        // The two groups and the answer checked below are the FAQ entries the stub server seeds
        // for this organisation.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Как передать показания?", adapter.getGroup(0));
        assertEquals("Когда приходит квитанция?", adapter.getGroup(1));
        // The group is expanded first, as a user would, before its only answer is read back from
        // the adapter.
        faq.faqList.expandGroup(1);
        assertEquals("До 5 числа месяца, следующего за расчётным.", adapter.getChild(1, 0));
        assertEquals(View.GONE, faq.findViewById(R.id.noFAQ).getVisibility());
    }

    @Test
    public void orgWithoutFaqShowsTheEmptyPanel() {
        // With the seeded FAQ removed on the server, the screen has no adapter and shows its empty
        // panel in its place.
        stubs.server.CompanyEndpoints.removeFaq("100200300");
        FaqActivity faq = openFaq();
        assertEquals(View.VISIBLE, faq.findViewById(R.id.noFAQ).getVisibility());
        assertEquals(null, faq.faqList.getExpandableListAdapter());
    }

    /** The bonus program page (as the bonus page opens it) with its "about the program" document. */
    static BonusAboutActivity bonusAbout() {
        // The sign-in result is not needed; the call only leaves a signed-in account for the
        // activity to read.
        PinAndMainTest.signInWithPin();
        return Robolectric.buildActivity(BonusAboutActivity.class,
                new Intent().putExtra("account", "100200300").putExtra("mode", 0)).setup().get();
    }

    @Test
    public void pdfWithoutAPdfAppOpensInTheInAppViewer() throws Exception {
        BonusAboutActivity about = bonusAbout();
        // From here on, starting an intent that no activity resolves throws, as on a device
        // without a PDF app, which forces the in-app fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.layoutButtonInfo).performClick();
        Intent next = AppTestSupport.nextStarted(about);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        String document = "http://127.0.0.1:8233/docs/bonus_about.pdf";
        // The fallback does not load the PDF itself: it concatenates the document address,
        // unencoded, onto the embedded viewer's query and passes the result as the url extra.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=" + document, next.getStringExtra("url"));
        assertEquals(about.getString(R.string.bonus_program_info), next.getStringExtra("title"));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView view = web.webView;
        // Robolectric's WebView loads nothing; it only records the URL, so the check is that the
        // activity asked for exactly the url extra.
        assertEquals(next.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.progressIndicator.getVisibility());
        // The page has loaded: the WebView tells the client the app set.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, web.progressIndicator.getVisibility());

        // The viewer is given a document the server really serves.
        HttpURLConnection connection = (HttpURLConnection) new URL(document).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals("application/pdf", connection.getContentType());
            // A real HTTP fetch from the local stub server. The content type and the "%PDF-" magic
            // bytes at the start prove the viewer was pointed at an actual PDF.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.US_ASCII).startsWith("%PDF-"));
        }
    }

    @Test
    public void pdfAppOpensTheDocumentItself() {
        BonusAboutActivity about = bonusAbout();
        // Activity checking is left off here, so the ACTION_VIEW intent counts as handled and the
        // app hands the PDF URL and its MIME type to an outside app.
        about.findViewById(R.id.layoutButtonAgreement).performClick();
        Intent next = AppTestSupport.nextStarted(about);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://127.0.0.1:8233/docs/bonus_agreement.pdf", next.getDataString());
        assertEquals("application/pdf", next.getType());
    }
}
