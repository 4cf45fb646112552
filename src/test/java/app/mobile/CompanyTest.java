/*
 * Tests the company tab: the company info with its contacts and resource links, and the offices
 * map reached from the last contacts row. Helpers select the tab, wait until the fragment
 * container holds the expected fragment, and tap RecyclerView rows after forcing a measure and
 * layout so that view holders exist. The Huawei map is the route taken by default; the Google map
 * page opens only after a test sets geolocationEnabled on the page. Map tests click markers and
 * the map and then read the office bottom sheet once its animation has been idled through.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Company info and the offices map, from the "company" tab after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    static CompanyFragment openCompany(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_company);
        // Tab selection commits the fragment later, so the cast below waits until the container
        // holds the company page.
        AppTestSupport.waitFor(() -> current(main) instanceof CompanyFragment);
        return (CompanyFragment) current(main);
    }

    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the row at position of a list on the page, as the user does. */
    static void tapRow(CompanyFragment page, int list, int position) {
        RecyclerView rv = page.rootView.findViewById(list);
        // Under Robolectric the list has no size until it is measured, so it is laid out at 1080
        // by 4000 pixels; without this no view holder may exist for the position and the click
        // below would fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the click posted, so started activities and fragment changes are visible
        // to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void companyPageShowsTheOrgAndItsContactsAndDialsThePhone() {
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        CompanyFragment page = openCompany(main);
        StringBuilder texts = new StringBuilder();
        AppStart.collect(page.getView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("Энергосбыт"));
        assertTrue(texts.toString(), texts.toString().contains("7700000001"));
        assertTrue(texts.toString(), texts.toString().contains("Контакт-центр"));
        // The first contacts row is the contact centre's phone; its tap starts a dial intent
        // rather than a call.
        tapRow(page, R.id.rvContacts, 0);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:88001002030", dial.getDataString());
    }

    @Test
    public void socialLinkWithoutItsAppOpensTheWebPage() {
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        CompanyFragment page = openCompany(main);
        // No VK app on the device, only a browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // The browser takes only ACTION_VIEW with https data in the default category, which is
        // what the web link fallback sends.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        tapRow(page, R.id.rvResources, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://vk.com/energosbyt", opened.getDataString());
        // No package on the intent, so it is not aimed at the VK app but left to whichever app
        // resolves the link.
        assertEquals(null, opened.getPackage());
    }

    /** The company page's "offices" row on a device without Google services: the Huawei map. */
    static HuaweiMapFragment openHuaweiMap(MainActivity main) {
        CompanyFragment page = openCompany(main);
        // The offices row is the last contacts row, whatever the number of contacts before it.
        tapRow(page, R.id.rvContacts, page.contactsAdapter.getItemCount() - 1);
        // Also waits for sheetBehavior, which the tests read right after; the fragment can be in
        // the container before that field is set.
        AppTestSupport.waitFor(() -> current(main) instanceof HuaweiMapFragment && ((HuaweiMapFragment) current(main)).sheetBehavior != null);
        return (HuaweiMapFragment) current(main);
    }

    /** Lets the bottom sheet's animation run to its end. */
    static void settle() {
        // Two seconds of main looper time are idled through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String sheetText(View root) {
        StringBuilder texts = new StringBuilder();
        AppStart.collect(root.findViewById(R.id.bottom_sheet), texts);
        return texts.toString();
    }

    @Test
    public void huaweiMapMarksTheOfficesAndShowsTheTappedOne() {
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        HuaweiMapFragment map = openHuaweiMap(main);
        List<Marker> markers = map.map.getMarkers();
        // The stub company has two offices, one marker each.
        assertEquals(2, markers.size());
        // Offices come by name: "Офис на Мира", then "Центральный офис".
        assertEquals(55.7558, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, map.sheetBehavior.getState());

        // A marker tap fills the sheet with that office and, after the animation, leaves it
        // collapsed.
        map.map.performMarkerClick(markers.get(1));
        settle();
        String sheet = sheetText(map.rootView);
        assertTrue(sheet, sheet.startsWith("Центральный офис\nул. Тверская, д. 7\n"));
        // Line breaks come from the server as the two characters \n.
        assertEquals("Приём документов\r\nОплата без комиссии", text(map.rootView, R.id.textViewDescr));
        assertEquals("Пн-Пт 8:00-20:00\r\nСб 9:00-15:00", text(map.rootView, R.id.textViewWorktime));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, map.sheetBehavior.getState());
        ViewGroup phones = map.rootView.findViewById(R.id.phoneLayout);
        // One child per phone number; the second child dials its number as given, spaces and
        // brackets included.
        assertEquals(2, phones.getChildCount());
        phones.getChildAt(1).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 (495) 123-45-67", dial.getDataString());

        // A tap on the map away from any marker hides the sheet again.
        map.map.performMapClick(new LatLng(55.7, 37.6));
        settle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, map.sheetBehavior.getState());
    }

    @Test
    public void officeWithoutDescriptionOrPhoneShowsNeither() {
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        HuaweiMapFragment map = openHuaweiMap(main);
        map.map.performMarkerClick(map.map.getMarkers().get(0));
        assertTrue(sheetText(map.rootView).contains("Офис на Мира"));
        // With no description the whole info block is gone, and with no phones the phone layout
        // holds no children.
        assertEquals(View.GONE, map.rootView.findViewById(R.id.infoLayout).getVisibility());
        assertEquals(0, ((ViewGroup) map.rootView.findViewById(R.id.phoneLayout)).getChildCount());
    }

    @Test
    public void noOfficesLeaveTheMapEmpty() {
        // Offices are removed before sign-in so the map loads with none.
        stubs.server.CompanyEndpoints.removeOffices("100200300");
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        HuaweiMapFragment map = openHuaweiMap(main);
        assertEquals(0, map.map.getMarkers().size());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, map.sheetBehavior.getState());
    }

    @Test
    public void googleMapPageOpensWhereGoogleServicesAre() {
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        CompanyFragment page = openCompany(main);
        // Set by hand because the test host would not choose the Google map otherwise.
        page.geolocationEnabled = true;
        tapRow(page, R.id.rvContacts, page.contactsAdapter.getItemCount() - 1);
        AppTestSupport.waitFor(() -> current(main) instanceof GeolocationFragment);
        GeolocationFragment map = (GeolocationFragment) current(main);
        // The host has no Google Play services, so the map itself never initialises here; the page,
        // its map view and its office sheet are there, and back returns to the company page.
        assertEquals(main.getString(R.string.geolocation), main.getTitle());
        assertTrue(map.mapView.isAttachedToWindow());
        assertTrue(map.rootView.findViewById(R.id.bottom_sheet) != null);
        // Back pops the map page and the company page is shown again.
        main.onBackPressed();
        AppTestSupport.waitFor(() -> current(main) instanceof CompanyFragment);
    }
}
