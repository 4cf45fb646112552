/*
 * Checks the promo card on the account page and the promo screen it opens. Promo data is seeded
 * per account through the stub server and cleared after each test. Before PromoActivity is built,
 * the intent started by a card click goes through delivered, so its extras are read back from a
 * Parcel. The tests check the screen's texts, the clipboard after copying the code, the VIEW
 * intent of the link, and which parts hide when terms or link are empty. They also check the
 * no-action layout for an intent without extras.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountExtrasEndpoints;

/** The promo action card on the account page, its screen, and copying the promo code. */
@RunWith(RobolectricTestRunner.class)
public class PromoActionTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @After
    public void clearServerData() {
        // Removes the promo seeded for account 100200300, so later tests in the same JVM start
        // without one.
        AccountExtrasEndpoints.clear("100200300");
    }

    /** The intent as the started activity gets it on a device: its extras went through a Parcel. */
    static Intent delivered(Intent sent) {
        // Writing the intent into a Parcel and reading it back rebuilds the extras from bytes, as
        // when another process delivers them.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Reading has to start where writing began, hence the rewind to position 0.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Gives the unmarshalled extras the class loader that holds PromoData, so the promo extra
        // can be read back as that class.
        intent.setExtrasClassLoader(PromoData.class.getClassLoader());
        return intent;
    }

    static String text(PromoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void promoCardOpensTheActionAndCopiesTheCode() {
        // The arguments are id, title, start date, end date, subtitle, terms, link and code, in
        // that order, as the assertions below read them back.
        AccountExtrasEndpoints.setPromo("100200300", 7, "Зимняя акция", "2027-01-01", "2027-02-28",
                "Скидка 10% на счётчики", "Код действует в офисах компании", "https://energo.example/promo", "WINTER-4821");
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        View page = main.getSupportFragmentManager().findFragmentByTag("myaccount").getView();
        View card = page.findViewById(R.id.layoutPromo);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Скидка 10% на счётчики", ((TextView) page.findViewById(R.id.textViewPromoTitle)).getText().toString());

        card.performClick();
        Intent sent = AppTestSupport.nextStarted(main);
        assertEquals(PromoActivity.class.getName(), sent.getComponent().getClassName());
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, delivered(sent)).setup().get();
        assertEquals("Зимняя акция", text(promo, R.id.textViewTitle));
        assertEquals("Скидка 10% на счётчики", text(promo, R.id.textViewSubtitle));
        // The ISO dates of the seed are shown as day.month.year in the period line.
        assertEquals("Срок действия: с 01.01.2027 по 28.02.2027", text(promo, R.id.textViewPeriod));
        assertEquals("WINTER-4821", text(promo, R.id.textViewPromocode));
        assertEquals("Код действует в офисах компании", text(promo, R.id.textViewInfo));

        // Tapping the code row puts the code on the clipboard and shows a toast.
        promo.findViewById(R.id.layoutPromocode).performClick();
        ClipboardManager clipboard = (ClipboardManager) promo.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WINTER-4821", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Промокод скопирован", ShadowToast.getTextOfLatestToast());

        promo.findViewById(R.id.layoutButtonInfo).performClick();
        // shadowOf(promo) returns the next activity the promo screen started, here the VIEW intent
        // for the action's link.
        Intent link = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://energo.example/promo", link.getDataString());
    }

    @Test
    public void actionWithoutLinkOrTermsShowsNeitherAndABadDateHidesTheCard() {
        // Terms and link are empty strings, which the promo screen answers by hiding the terms
        // text and the link button.
        AccountExtrasEndpoints.setPromo("100200300", 8, "Акция без ссылки", "2027-01-01", "2027-03-01", "Бонусы за показания", "", "", "BONUS-1");
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        MyAccountFragment page = (MyAccountFragment) main.getSupportFragmentManager().findFragmentByTag("myaccount");
        page.getView().findViewById(R.id.layoutPromo).performClick();
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, delivered(AppTestSupport.nextStarted(main))).setup().get();
        assertEquals("BONUS-1", text(promo, R.id.textViewPromocode));
        assertEquals(View.GONE, promo.findViewById(R.id.textViewInfo).getVisibility());
        assertEquals(View.GONE, promo.findViewById(R.id.layoutButtonInfo).getVisibility());

        // An action whose end date doesn't parse is not offered.
        AccountExtrasEndpoints.setPromo("100200300", 9, "Акция", "2027-01-01", "до весны", "Ошибка в дате", "", "", "X-1");
        // onRefresh reloads the account data, which now holds promo 9 with the unparsable end
        // date. The wait looks the fragment up again by tag on each poll.
        page.onRefresh();
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("myaccount").getView()
                .findViewById(R.id.layoutPromo).getVisibility() == View.GONE);
    }

    @Test
    public void promoScreenWithoutAnActionSaysItIsOver() {
        // A bare Intent carries no promo, which the screen shows as the action being over.
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, promo.findViewById(R.id.layoutNoPromo).getVisibility());
        assertEquals(View.GONE, promo.findViewById(R.id.scrollView).getVisibility());
    }
}
