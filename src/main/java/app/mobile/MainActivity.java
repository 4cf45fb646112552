/*
 * Runs the app's main screen: a bottom-navigation shell that swaps one fragment at a time into a
 * single container, keyed by string page ids. onCreate picks the active account from the intent,
 * saved state or the database default, and sends the user to AuthActivity when there is none. It
 * then attaches badges to the tabs, builds the account-switch dialog, registers two local
 * broadcast receivers and may start a background handler thread. navigateTo checks the matching
 * tab, diverts account pages to gate pages based on account status and credentials, and hands off
 * to showFragment, which replaces the container fragment and may start a review prompt. accountId,
 * currentPage, preferences and database are shared by all of these, so dbHelper, database and
 * bottomNavigation must be set before navigateTo runs.
 */
package app.mobile;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    public static final int defaultMode = 0;
    public BottomNavigationView bottomNavigation;
    /**
     * Page id of the fragment on screen; set by showFragment only after a successful commit, or
     * restored from saved state, and read by back handling, menu visibility and
     * onSaveInstanceState.
     */
    public String currentPage;

    /**
     * accountId keys the per-account entry in preferences, prefixes the per-account terms badge
     * key and is passed to every fragment as the "account" argument.
     */
    public String accountData, accountId;
    public SharedPreferences preferences;
    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;
    public MenuItem accountMenuItem, notificationMenuItem;
    public FrameLayout fragmentContainer;

    public com.orhanobut.dialogplus.DialogPlus dialogPlus;

    public androidx.appcompat.app.AlertDialog outdatedDialog;
    /**
     * These TextViews are inflated into bottom-navigation items in onCreate; updateBadge
     * dereferences them, so it must not run for a tab before its badge is attached.
     */
    public TextView myAccountBadge, chatBadge, agentPaymentBadge, settingsBadge;
    public final int maxAccounts = 10;
    /**
     * One UploadItem per stored account, plus a trailing "add account" row while there are fewer
     * than maxAccounts; it is cleared and refilled in place by loadAccounts.
     */
    public final ArrayList<UploadItem> accountList = new ArrayList<UploadItem>();
    /**
     * Position of accountId in accountList; loadAccounts does not reset it, so it keeps its old
     * value (or null) when the account is not found.
     */
    public Integer selectedIndex;
    public ItemListAdapter menuAdapter;
    /**
     * Refreshed from the "debug_settings" preference on each showFragment; it forces the review
     * prompt and enables the result toast.
     */
    public boolean debugMode = false;
    /**
     * Computed once in onCreate from the database and reapplied to the chat tab at the end of
     * every navigateTo.
     */
    public int chatVisibility=View.GONE;

    /**
     * The 0 and 1 modes pick how ItemSelectReceiver handles each of the two broadcasts; both are
     * registered in onCreate and unregistered in onDestroy.
     */
    public final ItemSelectReceiver badgeUpdateReceiver=new ItemSelectReceiver(this, 0);
    public final ItemSelectReceiver requestsUpdateReceiver=new ItemSelectReceiver(this, 1);



    /**
     * Recomputes the badge for one tab id; any other id, such as nav_company, is ignored. Counts
     * are capped in the text: 7 notifications plus 4 requests give 11, shown as "9+", while 3
     * shows "3" and 0 hides the badge and clears its text.
     */
    public final void updateBadge(int id) {
        if (id == R.id.nav_my_account) {
            int x = dbHelper.getNotificationCount(database, null);
            x = x + dbHelper.getRequestCount(database,"");

            if (x > 0) {
                myAccountBadge.setVisibility(View.VISIBLE);
                myAccountBadge.setText((x < 10) ? String.valueOf(x) : "9+");
            }else {
                myAccountBadge.setVisibility(View.GONE);
                myAccountBadge.setText(null);
            }

        } else if (id == R.id.nav_settings) {

            // The settings badge shows when any of three flags is set; two are global and the
            // terms flag is per account, read from the key accountId + "_badge_terms_settings".
            boolean needSettingsNotify = preferences.getBoolean("badge_theme_settings", false)
                    || preferences.getBoolean("badge_version_settings", false)
                    ||preferences.getBoolean(accountId+"_badge_terms_settings",false);

                    // The text is set to a fixed marker or to empty, and visibility is then
                    // derived from that text, so the two stay consistent.
                    if(needSettingsNotify)
                settingsBadge.setText("Н");
            else
                settingsBadge.setText("");

            if (!settingsBadge.getText().equals("")) {
                settingsBadge.setVisibility(View.VISIBLE);
            }else {
                settingsBadge.setVisibility(View.GONE);
            }

        } else if (id == R.id.nav_agent_payment) {
                // Same marker-then-visibility pattern as settings, driven by the single global
                // "badge_agent" flag.
                if(preferences.getBoolean("badge_agent",false))
                    agentPaymentBadge.setText("Н");
                else
                    agentPaymentBadge.setText("");
                if (!agentPaymentBadge.getText().equals("")) {
                    agentPaymentBadge.setVisibility(View.VISIBLE);
                }else {
                    agentPaymentBadge.setVisibility(View.GONE);
                }
        } else if (id == R.id.nav_chat) {
            // Unread chat count uses the same cap, so 12 unread shows "9+".
            int x =dbHelper.getUnreadChatCount(database);
            if (x > 0) {
                chatBadge.setVisibility(View.VISIBLE);
                chatBadge.setText((x < 10) ? String.valueOf(x) : "9+");
            }else {
                chatBadge.setVisibility(View.GONE);
                chatBadge.setText(null);
            }
        }
    }

    /**
     * Opened and closed from the toolbar account action; the dialog is built in onCreate, so this
     * must not be called earlier.
     */
    public final void toggleAccountDialog(){
        if(dialogPlus.isShowing()){
            dialogPlus.dismiss();
        }else {
            dialogPlus.show();
        }
    }

    /**
     * Rebuilds accountList from dbHelper.getAccounts, taking columns 0, 1 and 6 of each row. With
     * 9 accounts the list ends with the add row (10 entries); with 10 there is no add row.
     */
    public final void loadAccounts(){
        ArrayList<ArrayList<Object>> accountModList = new ArrayList<ArrayList<Object>>();

        accountModList = dbHelper.getAccounts(database, false);
        int accNums = accountModList.size();

        accountList.clear();
        for (int i = 0; i < accountModList.size(); i++) {
            // Matching uses equals on column 0, so selectedIndex is only updated when the stored
            // id equals accountId exactly.
            if(accountId.equals(accountModList.get(i).get(0))) selectedIndex=i;
            accountList.add(new UploadItem((String) accountModList.get(i).get(0), (String) accountModList.get(i).get(1), (String) accountModList.get(i).get(6)));
        }
        if(accountModList.size()<maxAccounts)
            accountList.add(new UploadItem("",getString(R.string.add_account),"0"));// "add account" button
    }

    public final void dismissOutdatedDialog() {
        // commit writes synchronously, so once dismissed the next onCreate reads the default 0 for
        // "outdatedVer" and does not show the dialog again.
        preferences.edit().remove("outdatedVer").commit();
        if (outdatedDialog != null && outdatedDialog.isShowing()) {
                outdatedDialog.dismiss();
        }

    }

    public final void showOutdatedDialog() {
        // The dialog is built once and reused; it is not cancelable, so back presses and outside
        // taps do not close it, and the positive button has no click listener of its own.
        if (outdatedDialog == null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.updateApp), null);
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_icon_text, null);
            ((ImageView) view.findViewById(R.id.imageViewIcon1)).setImageResource(R.drawable.ic_update);
            ((TextView) view.findViewById(R.id.textView1)).setText(getString(R.string.attention));
            ((TextView) view.findViewById(R.id.textView2)).setText(getString(R.string.appOutDate));
            builder.setView(view);
            outdatedDialog = builder.create();
            // The DialogShowListener in mode 2 is attached before the first show, so it runs every
            // time the dialog appears.
            outdatedDialog.setOnShowListener(new DialogShowListener(2,this));
        }
        if (!outdatedDialog.isShowing())
            outdatedDialog.show();

    }


    /**
     * Wrapping the base context lets ViewPump intercept view inflation for every layout this
     * activity inflates.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }




    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used for the external market comment intent in showFragment.
        // Any result except 105 records now as the last ask time, restarting the 30-day wait; 105
        // leaves the old time, so the next myaccount visit may ask again.
        if(requestCode==1001){
            if(resultCode!=105){
                long time = new Date(System.currentTimeMillis()).getTime();
                preferences.edit().putLong("lasTimetReviewAsk", time).apply();
            }
            if(debugMode)Toast.makeText(this, "inApp Comment resultCode = " + resultCode, Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // Root and gate pages send the whole task to the background instead of finishing, so the
        // activity and its state survive.
        if (this.currentPage.equals("myaccount") || this.currentPage.equals("auth") || this.currentPage.equals("confirm") || this.currentPage.equals("confirm2") || this.currentPage.equals("confirm5") || this.currentPage.equals("editContact") || this.currentPage.equals("outOfService") || this.currentPage.equals("accountDisabled")) {
            this.moveTaskToBack(true);
        } else if (this.currentPage.equals("geolocation") || this.currentPage.equals("huaweiMap")) {
            navigateTo("company");
        } else {
            navigateTo("myaccount");
        }
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The order matters: preferences and the database are opened first because account
        // resolution, badges and navigation all read them.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        preferences = this.getSharedPreferences("mysettings", android.content.Context.MODE_PRIVATE);

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);


        this.dbHelper = new DatabaseHelper(this);
        this.database = dbHelper.getWritableDatabase();


        // On a fresh start the account comes from the "account" extra; with no extras getExtras
        // returns null, the exception is caught and accountId stays null.
        if (savedInstanceState == null) {
            String tempAcc = null;
            try {
                tempAcc = getIntent().getExtras().getString("account");
            } catch (Exception e) {
                e.printStackTrace();
            }
            accountId = tempAcc;
        } else {
            accountId = savedInstanceState.getString("account", null);
        }


        // An id that no longer exists in the database is discarded so the default account can be
        // used instead.
        if (!dbHelper.accountExists(database, accountId)) {
            accountId = null;

        }

        if (accountId == null) {
            accountId = dbHelper.getDefaultAccount(database);
        }

        // With no usable account, local data is cleared, AuthActivity starts in mode 1 and this
        // activity finishes; the return skips all view setup, so the badge and dialog fields stay
        // null.
        if (accountId == null) {
            dbHelper.clearData(database);
            Intent myIntent = new Intent(MainActivity.this, AuthActivity.class);
            myIntent.putExtra("mode", 1);
            MainActivity.this.startActivity(myIntent);
            finish();
            return;
        }

        final Bundle extras = getIntent().getExtras();
        // With no extras or no "nav" extra the start page defaults to myaccount.
        String startPage = extras == null ? "myaccount" : extras.getString("nav", "myaccount");

        // The AppUtils device check swaps geolocation for the alternate map page.
        if (startPage.equals("geolocation") && AppUtils.isHuaweiDevice(this))
            startPage = "huaweiMap";

        // Only whitelisted pages may be requested through the intent; anything else, such as
        // "auth", becomes myaccount, so gate pages are reached only through navigateTo's checks.
        if (!(startPage.equals("myaccount") || startPage.equals("payment") || startPage.equals("countval") || startPage.equals("services") || startPage.equals("balance")
                || startPage.equals("bonus") || startPage.equals("agentpay") || startPage.equals("company") || startPage.equals("geolocation") || startPage.equals("huaweiMap") || startPage.equals("settings") || startPage.equals("chat") || startPage.equals("notification"))) {
            startPage = "myaccount";
        }


        // While AppState is not initialized, IntroActivity is started with the same account and
        // page; this activity is not finished and continues its setup underneath.
        if (!AppState.initialized) {
            Intent myIntent = new Intent(MainActivity.this, IntroActivity.class);
            myIntent.putExtra("account", accountId);
            myIntent.putExtra("nav", startPage);
            MainActivity.this.startActivity(myIntent);
        }

        this.bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);



        //Hide chat menu if its not needed
        Cursor chatCursor = database.rawQuery("Select o.chat_account from account a inner join org o on a.org_id = o.org_id and o.chat_account!=''", null);
        // A row exists when any stored account's org has a non-empty chat_account, so the chat tab
        // depends on all accounts, not only the current one.
        if (chatCursor.moveToNext())
            chatVisibility=View.VISIBLE;
        else
            chatVisibility=View.GONE;
        chatCursor.close();

        // Badges are added by reaching into BottomNavigationView's children: child 0 is the menu
        // view and its children are item views in menu order. Positions 0, 1, 2 and 4 are taken to
        // be my account, agent payment, chat and settings, so reordering the menu moves the
        // badges.
        ViewGroup bottomNavigationMenuView = (com.google.android.material.bottomnavigation.BottomNavigationMenuView)bottomNavigation.getChildAt(0);
        ViewGroup listItem =(com.google.android.material.bottomnavigation.BottomNavigationItemView)bottomNavigationMenuView.getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(this);
        View badge = inflater.inflate(R.layout.notification_badge,bottomNavigationMenuView, false);
        listItem.addView(badge);
        myAccountBadge=(TextView) badge.findViewById(R.id.counterText);
        // Each updateBadge call comes right after its TextView is assigned because updateBadge
        // dereferences that field.
        updateBadge(R.id.nav_my_account);


        listItem = (com.google.android.material.bottomnavigation.BottomNavigationItemView)bottomNavigationMenuView.getChildAt(1);
        badge = inflater.inflate(R.layout.notification_badge,bottomNavigationMenuView, false);
        listItem.addView(badge);
        agentPaymentBadge=(TextView) badge.findViewById(R.id.counterText);
        updateBadge(R.id.nav_agent_payment);

        listItem = (com.google.android.material.bottomnavigation.BottomNavigationItemView)bottomNavigationMenuView.getChildAt(2);
        badge = inflater.inflate(R.layout.notification_badge,bottomNavigationMenuView, false);
        listItem.addView(badge);
        chatBadge=(TextView) badge.findViewById(R.id.counterText);
        updateBadge(R.id.nav_chat);

        listItem = (com.google.android.material.bottomnavigation.BottomNavigationItemView)bottomNavigationMenuView.getChildAt(4);
        badge = inflater.inflate(R.layout.notification_badge,bottomNavigationMenuView, false);
        listItem.addView(badge);
        settingsBadge=(TextView) badge.findViewById(R.id.counterText);
        updateBadge(R.id.nav_settings);
        dbHelper.clearFlags(database);



        // load all accounts from the database
        loadAccounts();
        // The adapter receives the accountList field itself, which loadAccounts later clears and
        // refills in place.
        menuAdapter = new ItemListAdapter(this, accountList, selectedIndex, null);
        // viewType 1 selects the adapter's layout variant for this menu.
        menuAdapter.viewType = 1;



        final com.orhanobut.dialogplus.DialogPlusBuilder builder = com.orhanobut.dialogplus.DialogPlus.newDialog(MainActivity.this);
        if (menuAdapter == null) {
            throw new NullPointerException("Adapter may not be null");
        }
        builder.setAdapter(menuAdapter);
        builder.setGravity(Gravity.TOP);
        builder.setContentBackgroundResource(android.R.color.transparent);
        builder.setHeader(R.layout.header_accmenu);
        builder.setFooter(R.layout.footer_accmenu);

        // The account menu drops from the top with a transparent background between header and
        // footer layouts; toggleAccountDialog shows and hides it.
        dialogPlus = builder.create();



        // On recreation only currentPage is restored, because FragmentManager restores the
        // existing fragment itself; navigating again would replace it.
        if (savedInstanceState == null) {
            navigateTo(startPage);
        } else {
            currentPage = savedInstanceState.getString("nav", startPage);
        }

        // The stored "outdatedVer" is compared with 233; at or above it the blocking update dialog
        // is shown.
        if (preferences.getInt("outdatedVer", 0) >= 233) {
            showOutdatedDialog();
        }

        // Both receivers use LocalBroadcastManager, so only broadcasts sent inside this app on
        // these two action strings reach them.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(badgeUpdateReceiver, new IntentFilter("UpdateMenuBadgeCount"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(requestsUpdateReceiver, new IntentFilter("updateRequsets"));

        // From API 33 notifications need a runtime permission; anything other than granted (0)
        // triggers a request with code 101.
        if(android.os.Build.VERSION.SDK_INT >= 33){
            if(androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new java.lang.String[]{"android.permission.POST_NOTIFICATIONS"}, 101);
            }
        }

        // Only when AppState.sessions is empty: a new HandlerThread is started, a worker handler
        // on its looper and mainHandler on the main looper both use MessageHandler (modes 0 and
        // 1), and message 1 is posted to the worker.
        if(AppState.sessions.isEmpty()) {
            HandlerThread handlerThread = new HandlerThread("NetworkThread");
            // Start the HandlerThread
            handlerThread.start();


            Handler worker = new Handler(handlerThread.getLooper(), new MessageHandler(this, 0));
            mainHandler = new Handler(Looper.getMainLooper(), new MessageHandler(this, 1));
            worker.sendMessage(worker.obtainMessage(1));
        }
    }

    /**
     * Assigned only in that onCreate branch, so it stays null when sessions already exist.
     */
    public Handler mainHandler;


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The items are cached so navigateTo can toggle them later; until this runs navigateTo
        // skips those toggles.
        this.accountMenuItem = menu.findItem(R.id.action_account);
        this.notificationMenuItem = menu.findItem(R.id.action_notification);
        // Re-applies the visibility rule for the page already shown, since the first navigateTo in
        // onCreate can run before this menu exists; with no page yet the menu XML defaults stand.
        if (this.currentPage != null) {
            if (this.currentPage.equals("auth") || this.currentPage.equals("confirm") || this.currentPage.equals("confirm2") || this.currentPage.equals("confirm5") || this.currentPage.equals("editContact") || this.currentPage.equals("outOfService") || this.currentPage.equals("accountDisabled")) {
                this.accountMenuItem.setVisible(true);
                this.notificationMenuItem.setVisible(true);
            } else {
                this.accountMenuItem.setVisible(false);
                this.notificationMenuItem.setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeUpdateReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(requestsUpdateReceiver);
    }

    /**
     * Bottom navigation: each tab opens its page through navigateTo, which also runs the account
     * gate checks for "myaccount".
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Any id not matched, including nav_my_account, goes to myaccount; returning true lets the
        // tab show as selected.
        int id = item.getItemId();
        if (id == R.id.nav_agent_payment) {
            navigateTo("agentpay");
        } else if (id == R.id.nav_chat) {
            navigateTo("chat");
        } else if (id == R.id.nav_company) {
            navigateTo("company");
        } else if (id == R.id.nav_settings) {
            navigateTo("settings");
        } else {
            navigateTo("myaccount");
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The account action toggles the account dialog and the notification action opens the
        // notification page; other items fall through to the superclass.
        int i = item.getItemId();
        if (i == R.id.action_account) {
            toggleAccountDialog();
        } else if (i == R.id.action_notification) {
            navigateTo("notification");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both values are read back in onCreate: "account" to pick the account and "nav" to
        // restore currentPage.
        savedInstanceState.putString("nav", this.currentPage);
        savedInstanceState.putString("account", accountId);
    }


    // Shows the fragment for the given page
    public final void showFragment(String component, String nav) {
        // Re-read on every page change so a settings toggle takes effect on the next navigation.
        debugMode = this.preferences.getBoolean("debug_settings", false);

        Class<?> frClass;


        // A visible map fragment has its mapView hidden before the container is replaced; the
        // fragment is looked up by tag, then fetched again by container id, and any exception is
        // only printed.
        Fragment supportMapFragment = (GeolocationFragment) getSupportFragmentManager().findFragmentByTag("geolocation");
        if ((supportMapFragment != null) && (supportMapFragment.isVisible())) {
            try {
                GeolocationFragment fragment = (GeolocationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null) fragment.mapView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Fragment huaweiMapFragment = (HuaweiMapFragment) getSupportFragmentManager().findFragmentByTag("huaweiMap");
        if ((huaweiMapFragment != null) && (huaweiMapFragment.isVisible())) {
            try {
                HuaweiMapFragment fragment = (HuaweiMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null) fragment.mapView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Gate pages receive "nav", the page originally requested, so they know where the user was
        // headed; outOfService and accountDisabled share one fragment class told apart by mode 1
        // or 2.
        Bundle args = new Bundle();

        switch (component) {
            case "chat":
                frClass = ChatListFragment.class;
                break;

            case "myaccount":
                frClass = MyAccountFragment.class;
                break;

            case "balance":
                frClass = BalanceFragment.class;
                break;

            case "bonus":
                frClass = BonusFragment.class;
                break;

            case "services":
                frClass = ServiceMenuFragment.class;
                break;

            case "countval":
                frClass = CountvalFragment.class;
                break;

            case "payment":
                frClass = PaymentFragment.class;
                break;

            case "agentpay":
                frClass = AgentPaymentFragment.class;
                break;

            case "company":
                frClass = CompanyFragment.class;
                break;

            case "settings":
                frClass = SettingsFragment.class;
                break;

            case "outOfService":
                args.putString("nav", nav);
                args.putInt("mode", 1);
                frClass = OutOfServiceFragment.class;
                break;

            case "geolocation":
                frClass = GeolocationFragment.class;
                break;

            case "huaweiMap":
                frClass = HuaweiMapFragment.class;
                break;

            case "accountDisabled":
                args.putString("nav", nav);
                args.putInt("mode", 2);
                frClass = OutOfServiceFragment.class;
                break;

            case "auth":
                args.putString("nav", nav);
                frClass = AuthFragment.class;
                break;

            case "confirm":
                args.putString("nav", nav);
                frClass = TermsConfirmFragment.class;
                break;

            case "confirm2":
                args.putString("nav", nav);

                frClass = DocumentUploadFragment.class;
                break;

            case "confirm5":
                args.putString("nav", nav);

                frClass = ConfirmTermsFragment.class;
                break;

            case "editContact":
                args.putString("nav", nav);

                frClass = PhoneAuthFragment.class;
                break;

            case "notification":

                frClass = NotificationFragment.class;
                break;

            // An unknown id shows MyAccountFragment, but the unknown string is still used as the
            // fragment tag and as currentPage.
            default:
                frClass = MyAccountFragment.class;
                break;
        }
        // Every fragment, whatever its page, receives the current account id.
        args.putString("account", accountId);
        // Create the Fragment using the Class object
        try {
            // newInstance needs a public no-argument constructor; any failure is printed and
            // leaves currentPage unchanged.
            Fragment fr = (Fragment) frClass.newInstance();
            fr.setArguments(args);
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();


            // The page id is the fragment tag, which is what the geolocation and map lookups above
            // rely on.
            ft.replace(R.id.fragment_container, fr, component);
            ft.commit();
            this.currentPage = component;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Review prompt runs on every myaccount visit; whole days since the last ask use
        // 86,400,000 ms per day. Example: 31 days gives 31, which is over 30, so it asks; exactly
        // 30 days gives 30 and does not.
        if (component.equals("myaccount")) {

            long lastAskTime = this.preferences.getLong("lasTimetReviewAsk", 0); // time of the last review request
            long lDays = 0;
            // The first visit only stores the current time and leaves lDays at 0, so no prompt
            // appears then unless debug mode is on.
            if (lastAskTime == 0) { // no date yet: save the current time
                long time = new Date(System.currentTimeMillis()).getTime();
                this.preferences.edit().putLong("lasTimetReviewAsk", time).apply();
            } else { // otherwise count the days since the last request
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long lIntervalMillis = currentTime - lastAskTime;
                lDays = lIntervalMillis / (1000 * 60 * 60 * 24);
            }

            if (lDays > 30 || debugMode) { // more than 30 days passed (or debug mode): ask for a new review
                // With Play services the Play Core review flow is requested and its completion is
                // handled by MultiActionListener, which also receives the review manager;
                // otherwise the market app's comment screen opens with request code 1001, handled
                // in onActivityResult.
                if (AppUtils.isPlayServicesAvailable(MainActivity.this)) {
                    // The application context is preferred for the review manager, falling back to
                    // the activity if it is null.
                    Context reviewContext = getApplicationContext();
                    if (reviewContext == null) {
                        reviewContext = MainActivity.this;
                    }
                    com.google.android.play.core.review.ReviewManager review = com.google.android.play.core.review.ReviewManagerFactory.create(reviewContext);

                    // Request a ReviewInfo object to launch the Google Play inApp review flow.
                    com.google.android.gms.tasks.Task requestFlow = review.requestReviewFlow();
                    MultiActionListener reviewFlow = new MultiActionListener(this, 0, review);// for Google inApp comment
                    requestFlow.addOnCompleteListener(reviewFlow);
                } else { // Huawei AppGallery comment
                    Intent marketIntent = new Intent("com.huawei.appmarket.intent.action.guidecomment");
                    marketIntent.setPackage("com.huawei.appmarket");
                    startActivityForResult(marketIntent,1001);
                }
            }
        }
    }

    /**
     * Two stages: first the tab matching the page is checked, then account pages pass the gate
     * checks before showFragment runs. Unknown ids are coerced to myaccount, so navigateTo("auth")
     * shows myaccount or whichever gate applies.
     */
    public final void navigateTo(String fragmentId) {
        String nav = fragmentId;
        if (fragmentId.equals("myaccount")) {
            // Only myaccount reloads the account list, keeping the account dialog in step with the
            // database.
            loadAccounts();
            this.bottomNavigation.getMenu().findItem(R.id.nav_my_account).setChecked(true);
        } else if (fragmentId.equals("payment")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_my_account).setChecked(true);
        } else if (fragmentId.equals("countval")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_my_account).setChecked(true);
        } else if (fragmentId.equals("services")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_my_account).setChecked(true);
        } else if (fragmentId.equals("balance")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_my_account).setChecked(true);
        } else if (fragmentId.equals("bonus")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_my_account).setChecked(true);
        } else if (fragmentId.equals("agentpay")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_agent_payment).setChecked(true);
        } else if (fragmentId.equals("company")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_company).setChecked(true);
        } else if (fragmentId.equals("geolocation")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_company).setChecked(true);
        } else if (fragmentId.equals("huaweiMap")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_company).setChecked(true);
        } else if (fragmentId.equals("settings")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_settings).setChecked(true);
        } else if (fragmentId.equals("notification")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_my_account).setChecked(true);
        } else if (fragmentId.equals("chat")) {
            this.bottomNavigation.getMenu().findItem(R.id.nav_chat).setChecked(true);
            // Opening chat also resumes the chat sessions held by WebimSessionHelper.
            WebimSessionHelper.resumeSessions(this);
        } else {
            this.bottomNavigation.getMenu().findItem(R.id.nav_my_account).setChecked(true);
            nav = "myaccount";
        }
        fragmentId = nav;
        // Gate checks run in order and later ones win. Example: status 1 with a disabled account
        // ends as accountDisabled; an inactive org overrides both; a blank password overrides all
        // of them with auth.
        if (nav.equals("myaccount") || nav.equals("payment") || nav.equals("countval") || nav.equals("services") || nav.equals("balance") || nav.equals("bonus")) {

            AccountInfo account=dbHelper.getAccountInfo(database,accountId);
            if (account.status==1) {
                fragmentId = "confirm";
            } else if (account.status==2) {
                fragmentId = "confirm2";

            } else if (account.status==3) {
                fragmentId = "editContact";

            } else if (account.status==5) {
                fragmentId = "confirm5";

            }

            if (account.enabled==false) {
                fragmentId = "accountDisabled";

            }

            // Org activity is checked separately from the account, so one inactive org sends every
            // page of this account to outOfService.
            int orgId= account.orgId;

            if(this.dbHelper.isOrgActive(this.database, orgId) == false) {
                fragmentId = "outOfService";
            }

            // The account's login data lives in preferences under accountId and is parsed into a
            // map by dbHelper.
            this.accountData = this.preferences.getString(this.accountId, null);
            HashMap<String, String> mapData = this.dbHelper.parseAccountData(this.accountData);

            if (mapData.get("password") == null || mapData.get("password").trim().equals("")) {
                fragmentId = "auth";
            }

            // A blank login overrides every gate: the account gets flag 1, its preferences entry
            // is removed and a new MainActivity starts on myaccount; the return skips showing a
            // fragment and this activity is not finished.
            if (mapData.get("login") == null || mapData.get("login").trim().equals("")) {
                this.dbHelper.setAccountFlag(this.database, this.accountId, 1);
                this.preferences.edit().remove(this.accountId).commit();
                Intent myIntent = new Intent(MainActivity.this, MainActivity.class);
                myIntent.putExtra("nav", "myaccount");
                MainActivity.this.startActivity(myIntent);
                return;
            }
        }

        if (this.accountMenuItem != null) {
            // The account action shows only on gate pages, so the user can switch accounts while
            // blocked; the notification action uses the same set except accountDisabled.
            if (fragmentId.equals("auth") || fragmentId.equals("confirm") || fragmentId.equals("confirm2") || fragmentId.equals("confirm5") || fragmentId.equals("editContact") || fragmentId.equals("outOfService") || fragmentId.equals("accountDisabled")) {
                this.accountMenuItem.setVisible(true);
            } else {
                this.accountMenuItem.setVisible(false);
            }
        }

        if (this.notificationMenuItem != null) {
            if (fragmentId.equals("auth") || fragmentId.equals("confirm") || fragmentId.equals("confirm2") || fragmentId.equals("confirm5") || fragmentId.equals("editContact") || fragmentId.equals("outOfService")) {
                this.notificationMenuItem.setVisible(true);
            } else {
                this.notificationMenuItem.setVisible(false);
            }
        }

        // Only the geolocation page gets a layout transition, with transition type 3 disabled;
        // every other page removes it.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.disableTransitionType(3);
        if (fragmentId.equals("geolocation")) {
            this.fragmentContainer.setLayoutTransition(layoutTransition);
        } else this.fragmentContainer.setLayoutTransition(null);

        try {
            // Myaccount passes itself as nav; for others nav keeps the requested page, so asking
            // for "balance" with status 1 shows "confirm" with nav "balance".
            if (fragmentId.equals("myaccount")) {
                this.showFragment(fragmentId, fragmentId);
            } else {
                this.showFragment(fragmentId, nav);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Chat tab visibility is reapplied after each navigation; the blank-login early return
        // skips this.
        bottomNavigation.findViewById(R.id.nav_chat).setVisibility(chatVisibility);
    }
}
