/*
 * Shows the chat list for one account. onCreateView reads the "account" argument, opens a writable
 * database, binds an OptionsAdapter over the chats list and fills that list from
 * DatabaseHelper.getChats. While the view exists, chatReceiver listens for local "updateCht"
 * broadcasts; it is registered in onCreateView and unregistered in onDestroyView.
 */
package app.mobile;

import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ChatListFragment extends Fragment{
    public ArrayList<MenuItem2> chats;
    public OptionsAdapter adapter;
    public DatabaseHelper databaseHelper;
    public SQLiteDatabase database;
    public String account;
    /**
     * Created once with the fragment, so the instance registered in onCreateView is the same one
     * unregistered in onDestroyView.
     */
    public final UpdateReceiver chatReceiver = new UpdateReceiver(1, this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getString(R.string.chats));

        Bundle arguments = getArguments();
        if (arguments != null) {
            // account stays null when no arguments were set; with arguments but no "account" key
            // it becomes an empty string.
            account = arguments.getString("account", "");
        }

        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);

        // DB
        databaseHelper = new DatabaseHelper(getActivity());
        database = databaseHelper.getWritableDatabase();

        chats = new ArrayList<>();

        ListView listView = view.findViewById(R.id.listView);
        FragmentActivity activity = getActivity();
        OptionsAdapter optionsAdapter = new OptionsAdapter(0);
        optionsAdapter.colorContext = activity;
        // The adapter holds this same list object, so clearing and refilling chats below changes
        // what it shows once notifyDataSetChanged is called.
        optionsAdapter.items = chats;
        optionsAdapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = optionsAdapter;
        View footerView =  LayoutInflater.from(getActivity()).inflate(R.layout.footer_blank, null);
        // Removing a freshly inflated footer removes nothing; adding it with isSelectable false
        // keeps the blank footer from taking item clicks.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView,null,false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ItemClickListener(this, 0));

        // обновление информации
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatReceiver, new IntentFilter("updateCht"));

        ArrayList unread = databaseHelper.getChats(database, true);

        chats.clear();
        // The list is emptied first, so the contents always match the latest getChats result
        // rather than growing on each call.
        chats.addAll(unread);
        adapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onCreateView, so a recreated view does
        // not leave an earlier registration of chatReceiver active.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatReceiver);
    }
}
