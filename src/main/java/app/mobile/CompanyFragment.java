/*
 * Shows one account's organization details and two tappable lists, contacts and web resources, all
 * read from the local database when the view is created. onCreateView opens a writable database,
 * which stays in the database field until onDestroyView closes it. It loads the OrgInfo and both
 * item lists for the account and gives each RecyclerView a MixedItemAdapter with this fragment as
 * listener. Taps return to onItemAction, which takes the ResourceItem from the adapter named by
 * the category. Depending on the item's kind, it then opens an app, a web page, the dialer, a mail
 * app or an in-app screen.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CompanyFragment extends Fragment implements ItemListener {
    /**
     * Read from the "account" argument, defaulting to an empty string. It stays null when the
     * fragment has no arguments.
     */
    public String account;
    public MixedItemAdapter contactsAdapter;
    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;
    /**
     * Set in onCreateView from AppUtils.isPlayServicesAvailable. It decides which map screen the
     * geolocation row opens.
     */
    public Boolean geolocationEnabled;
    public MixedItemAdapter resourcesAdapter;
    public View rootView;

    @Override
    public final void onItemAction(View view, int i, String category) {
        ResourceItem resourceItem;
        switch (category) {
            case "resources":
                resourceItem = (ResourceItem) this.resourcesAdapter.items.get(i);
                break;
            case "contacts":
                resourceItem = (ResourceItem) this.contactsAdapter.items.get(i);
                break;
            default:
                resourceItem = null;
                break;
        }
        if (resourceItem != null) {
            String kind = resourceItem.kind;
            String value = resourceItem.value;
            switch (kind) {
                case "youtube":
                    Uri youtubeUri = Uri.parse("https://www.youtube.com/channel/" + value);
                    Intent youtubeIntent = new Intent("android.intent.action.VIEW", youtubeUri);
                    youtubeIntent.setPackage("com.google.android.youtube");
                    try {
                        startActivity(youtubeIntent);
                        return;
                    } catch (Exception e) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/channel/" + value)));
                        return;
                    }
                case "fb":
                    Uri facebookUri = Uri.parse("fb://page/" + value);
                    Intent facebookIntent = new Intent("android.intent.action.VIEW", facebookUri);
                    facebookIntent.setPackage("com.facebook.katana");
                    try {
                        startActivity(facebookIntent);
                        return;
                    } catch (Exception e) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/" + value)));
                        return;
                    }
                case "vk":
                    Uri vkUri = Uri.parse("https://vk.com/" + value);
                    Intent vkIntent = new Intent("android.intent.action.VIEW", vkUri);
                    vkIntent.setPackage("com.vkontakte.android");
                    try {
                        startActivity(vkIntent);
                        return;
                    } catch (Exception e) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://vk.com/" + value)));
                        return;
                    }
                case "ok":
                    // This kind makes no app attempt and opens the web page directly.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://ok.ru/" + value)));
                    return;
                case "inst":
                    Uri instagramUri = Uri.parse("https://instagram.com/_u/" + value);
                    Intent instagramIntent = new Intent("android.intent.action.VIEW", instagramUri);
                    instagramIntent.setPackage("com.instagram.android");
                    try {
                        startActivity(instagramIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://instagram.com/" + value)));
                        return;
                    }
                case "tg":
                    Uri telegramUri = Uri.parse("tg://resolve?domain=" + value);
                    Intent telegramIntent = new Intent("android.intent.action.VIEW", telegramUri);
                    try {
                        startActivity(telegramIntent);
                        return;
                    } catch (Exception e) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://t.me/" + value)));
                        return;
                    }
                case "geolocation":
                    // The in-app screen depends on Play Services availability, which is measured
                    // once in onCreateView. The host activity must be a MainActivity.
                    if (this.geolocationEnabled.booleanValue()) {
                        ((MainActivity) getActivity()).navigateTo("geolocation");
                        return;
                    } else {
                        ((MainActivity) getActivity()).navigateTo("huaweiMap");
                        return;
                    }
                case "phone":
                    Uri phoneUri = Uri.parse("tel:" + value);
                    // ACTION_DIAL only fills the dialer with the number; it does not place the
                    // call.
                    startActivity(new Intent("android.intent.action.DIAL", phoneUri));
                    return;
                case "url":
                case "shop":
                    // Both kinds store a complete URL in value, which is parsed as it is.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(value)));
                    return;
                case "mail":
                    // SENDTO with a mailto: data URI targets mail apps, with value as the
                    // recipient.
                    Intent mailIntent = new Intent("android.intent.action.SENDTO");
                    mailIntent.setData(Uri.parse("mailto:" + value));
                    startActivity(mailIntent);
                    return;
                default:
                    // Unknown kinds show their kind text in a short toast.
                    Toast.makeText(getActivity(), kind, Toast.LENGTH_SHORT).show();
                    return;
            }
        }
    }

    /**
     * Left empty; this screen takes no action when the index changes.
     */
    @Override
    public final void onIndexChanged(int i) {
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database opened in onCreateView, so each open is matched by one close every
        // time the view is recreated.
        this.database.close();
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.company));
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.account = arguments.getString("account", "");
        }
        this.rootView = layoutInflater.inflate(R.layout.fragment_company, container, false);
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        this.dbHelper = databaseHelper;
        // The database stays open for the whole life of the view.
        SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        this.database = writableDatabase;
        OrgInfo companyInfo = DatabaseHelper.getOrg(writableDatabase, this.account);
        // The call with 1 fills the contacts list and the later call with 2 fills the resources
        // list, both for this account.
        ArrayList contactItems = this.dbHelper.getCompanyItems(this.database, this.account, 1);
        this.geolocationEnabled = Boolean.valueOf(AppUtils.isPlayServicesAvailable(getActivity()));
        // The geolocation row is appended after the database contacts, so it is always the last
        // contact row. Its "geolocation" string matches the case in onItemAction that ignores
        // value.
        contactItems.add(new ResourceItem(getString(R.string.geolocation), getString(R.string.geolocation_subtitle), "geolocation", "", androidx.core.content.ContextCompat.getColor(getActivity(), R.color.icon1), R.drawable.ic_map_marker));
        ArrayList resourceItems = this.dbHelper.getCompanyItems(this.database, this.account, 2);
        TextView textView = (TextView) this.rootView.findViewById(R.id.textViewName);
        TextView textView2 = (TextView) this.rootView.findViewById(R.id.textViewINN);
        TextView textView3 = (TextView) this.rootView.findViewById(R.id.textViewKPP);
        // Without an OrgInfo row, the three header views keep their layout text.
        if (companyInfo != null) {
            textView.setText((String) companyInfo.name);
            textView2.setText(getString(R.string.inn) + ": " + (String) companyInfo.inn);
            textView3.setText(getString(R.string.kpp) + ": " + (String) companyInfo.kpp);
        }
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rvContacts);
        getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The category strings given to the adapters here are the ones onItemAction switches on.
        MixedItemAdapter mixedItemAdapter = new MixedItemAdapter(contactItems, getActivity(), "contacts", ListType.CONTACTS);
        this.contactsAdapter = mixedItemAdapter;
        mixedItemAdapter.listener = this;
        recyclerView.setAdapter(mixedItemAdapter);
        RecyclerView recyclerView2 = (RecyclerView) this.rootView.findViewById(R.id.rvResources);
        getActivity();
        // Resources are laid out in a three-column grid, while contacts use a vertical list.
        recyclerView2.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        MixedItemAdapter mixedItemAdapter2 = new MixedItemAdapter(resourceItems, getActivity(), "resources", ListType.WEB_RESOURCE);
        this.resourcesAdapter = mixedItemAdapter2;
        mixedItemAdapter2.listener = this;
        recyclerView2.setAdapter(mixedItemAdapter2);
        return this.rootView;
    }
}
