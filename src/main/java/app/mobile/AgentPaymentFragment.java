/*
 * Shows the agent accounts of the account passed in the "account" argument as a list with
 * swipe-to-refresh, drag/swipe sorting and an add button. onCreateView clears the agent badge,
 * loads the rows from the local database into a MixedItemAdapter that calls back into
 * onItemAction, then starts an AgentProviderTask when the stored agent data is at least a minute
 * old. onItemAction turns a row's button id into an activity launch or a menu dialog. onRefresh
 * replaces the running task with a new one, and onDestroyView cancels it.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

public class AgentPaymentFragment extends Fragment implements ItemListener, OnRefreshListener
{
	/**
	 * Helper and open database are created in onCreateView and used there both for the account
	 * list and for the age query.
	 */
	public DatabaseHelper dbHelper;
	public SQLiteDatabase database;
	/**
	 * accountNumber stays null without arguments, and is "" when the arguments lack an "account"
	 * key.
	 */
	public String accountNumber, activeAccount, selectedAccount;
	public SharedPreferences prefs;
	/**
	 * loadTask is always created in onCreateView, even when it is not executed, so onRefresh and
	 * onDestroyView always have a task to cancel.
	 */
	public AgentProviderTask loadTask, secondaryTask;
	public DelayedProgressDialog progressDialog;
	public RecyclerView recyclerView;
	public MixedItemAdapter adapter;
	public ArrayList accounts;
	public SwipeRefreshLayout swipeRefresh;
	public LinearLayout emptyView;
	public View rootView;
	
	public AgentPaymentFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getActivity().setTitle(getString(R.string.agent_payment));
		rootView = inflater.inflate(R.layout.fragment_agent_payment, container, false);
		emptyView = rootView.findViewById(R.id.NoAccounts);
		recyclerView = rootView.findViewById(R.id.rvAccounts);
		
		Bundle arguments = getArguments();
		if (arguments != null) {accountNumber = arguments.getString("account", "");}
		
		dbHelper = new DatabaseHelper(getActivity());
		database = dbHelper.getWritableDatabase();
		prefs = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		// Dropping the stored badge and broadcasting "UpdateMenuBadgeCount" with the agent nav
		// item id lets a receiver redraw that menu badge.
		prefs.edit().remove("badge_agent").apply();
		Intent intent = new Intent("UpdateMenuBadgeCount");
		intent.putExtra("itemId", R.id.nav_agent_payment);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		
		swipeRefresh = rootView.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		// The refresh spinner takes white on dark grey in the dark theme and the primary color on
		// white otherwise.
		if (DatabaseHelper.isDarkTheme(getActivity()))
		{
			swipeRefresh.setColorSchemeResources(R.color.white);
			swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.dark_grey);
		}
		else
		{
			swipeRefresh.setColorSchemeResources(R.color.primary);
			swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.white);
		}
		
		// Rows are read synchronously before the adapter is built, and the adapter is handed this
		// same list.
		accounts = dbHelper.getAgentAccounts(database, accountNumber);
		
		getActivity();
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The spacing decoration is added only when the list has none, so repeated setup never
		// stacks the spacing.
		if (recyclerView.getItemDecorationCount() == 0)
		{
			recyclerView.addItemDecoration(
			new SpacingItemDecoration(AppUtils.dpToPx(-15.0f, getActivity())));
		}
		
		adapter = new MixedItemAdapter(accounts, getActivity(), "agent_account", ListType.AGENT_ACCOUNT);
		// With the fragment as listener, row clicks from the view holders arrive in onItemAction.
		adapter.listener = this;
		recyclerView.setAdapter(adapter);
		
		// Attach the drag/swipe helper to the list
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new AccountSortCallback(this, adapter));
		// Binds the helper to this list. First it detaches it from any previous list, removing its
		// decoration, touch and child-attach listeners, recover animations, velocity tracker and
		// gesture detector.
		// Attach order is decoration, touch listener, child-attach listener, then the gesture
		// detector that starts a drag on long press.
		itemTouchHelper.attachToRecyclerView(recyclerView);
		
		// This must run after setAdapter because it reads adapter.items.
		updateEmptyState();
		
		// Minutes since the oldest agent data update; the query is retried once after a repair
		Cursor cursor = null;
		for (int attempt = 1; attempt <= 2; attempt++)
		{
			try
			{
				// max over all rows means the stalest account decides, and a row with no update
				// time counts as 999 minutes.
				cursor = database.rawQuery("select max(ifnull((JulianDay(datetime('now','localtime')) - JulianDay(account.update_time_agent))* 24 * 60, 999)) as minutes from account", null);
				// Setting attempt to 3 ends the loop after a successful query, while a failed
				// query calls ensureTables and is tried once more.
				attempt = 3;
			}
			catch (Exception e)
			{
				dbHelper.ensureTables(database);
			}
		}
		// A fractional result such as 0.5 minutes reads as 0. With an empty table, max returns one
		// NULL row, which getInt reads as 0, so no load starts; 999 is used only when no row comes
		// back at all.
		int minutes = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("minutes")) : 999;
		cursor.close();
		loadTask = new AgentProviderTask(this, 0);
		// For example, 90 seconds gives 1.5, read as 1, so the task runs, while 30 seconds gives 0
		// and the cached rows are kept.
		if (minutes >= 1)
		{
			loadTask.execute();
		}
		((Button) rootView.findViewById(R.id.addButton)).setOnClickListener(new ButtonClickListener(1, this));
		return rootView;
	}
	
	/**
	 * position comes from the holder's adapter position and indexes adapter.items, whose entries
	 * are cast to AgentAccount.
	 */
	@Override
	public final void onItemAction(View view, int position, String category)
	{
		Intent intent;
		AgentAccount accountInfo = (AgentAccount) adapter.items.get(position);
		switch (view.getId())
		{
			case R.id.buttonPay:
				intent = new Intent(getActivity(), PayActivity.class);
				// The pay screen gets the agent row's first data entry as "account" and this
				// fragment's own account as "accountActive".
				intent.putExtra("account", (String) accountInfo.accountData.get(0));
				intent.putExtra("agentAccount", accountInfo);
				intent.putExtra("accountActive", accountNumber);
				getActivity().startActivity(intent);
				return;
			case R.id.buttonPaymentList:
				intent = new Intent(getActivity(), AgentPaymentListActivity.class);
				// Unlike the pay case, the payment list gets the fragment's account number as
				// "account".
				intent.putExtra("account", accountNumber);
				intent.putExtra("agentAccount", accountInfo);
				getActivity().startActivity(intent);
				return;
			case R.id.addButton:
				intent = new Intent(getActivity(), AgentProviderChoiceActivity.class);
				intent.putExtra("account", (String) accountInfo.accountData.get(0));
				getActivity().startActivity(intent);
				return;
			case R.id.textViewMore:
				// Two-entry menu, copy number and remove account, handled by AccountDialogListener
				// with the row position.
				final CharSequence[] items = new CharSequence[] { getString(R.string.copy_account_num), getString(R.string.remove_account) };
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				AccountDialogListener listener = new AccountDialogListener(this, accountInfo, position);
				builder.setItems(items, listener);
				builder.show();
				return;
			default:
				return;
		}
	}
	
	@Override
	public final void onIndexChanged(int index) {}

	/**
	 * cancel(false) lets the running task's background work finish without its onPostExecute; a
	 * fresh task is needed because an AsyncTask executes only once.
	 */
	@Override
	public void onRefresh() {
		loadTask.cancel(false);
		loadTask = new AgentProviderTask(this, 0);
		loadTask.execute();
	}

	/**
	 * The list counts as empty at two items or fewer, so two rows still show emptyView and three
	 * show the list.
	 */
	public final void updateEmptyState()
	{
		if (adapter.items.size() <= 2)
		{
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cancelling here stops a pending result from being delivered after the view is gone.
		loadTask.cancel(false);
	}
}
