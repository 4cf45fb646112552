/*
 * Lists one account's requests from the local database, optionally limited to one status, and
 * reloads them when the local broadcast "updateRequsets" reaches UpdateReceiver. loadRequests
 * turns query rows into RequestItems, adds a footer item, replaces the contents of the requests
 * list shared with the adapter, and switches between the list and the empty placeholder. Tapping a
 * card opens RequestDetailActivity, and the rate button opens a rating dialog. sendEvaluation is
 * static: it posts a rating through ApiClient, returns a code and text, and on code 0 clears the
 * request's local rate flag.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import util.ResultPair;

public class RequestListActivity extends androidx.appcompat.app.AppCompatActivity implements ItemListener {

	public LinearLayout emptyView;
	public RecyclerView requestList;

	public ArrayList requests;
	public MixedItemAdapter adapter;
	public String account;

	/**
	 * -1 (the default) lists every status and gives the "my requests" title. Any value of 0 or
	 * more filters on status_id equal to it, with 0 titled in progress and 1 titled done.
	 */
	public int mode;

	public static final int DEFAULT_MODE = 0;
	public SQLiteDatabase database;
	public DatabaseHelper databaseHelper;

	@Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		this.account = getIntent().getExtras().getString("account", "");
		this.mode = getIntent().getExtras().getInt("mode", -1);
		if (mode == 0) {
			toolbar.setTitle(R.string.requests_in_progress);
		} else if (mode == 1) {
			toolbar.setTitle(R.string.done_requests);
		} else
			toolbar.setTitle(R.string.my_requests);

		this.setSupportActionBar(toolbar);

		this.databaseHelper = new DatabaseHelper(this);
		this.database = this.databaseHelper.getWritableDatabase();

		emptyView = (LinearLayout) findViewById(R.id.noRequest);
		requestList = (RecyclerView) findViewById(R.id.rvRequest);
		requestList.setLayoutManager(new LinearLayoutManager(this));

		// A negative spacing of 15 dp is converted to pixels and handed to the decoration.
		requestList.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(-15, this)));

		requests = new ArrayList();

		// The adapter holds the same requests list that loadRequests clears and refills, so
		// notifyDataSetChanged reflects the new contents.
		adapter = new MixedItemAdapter(requests, this, "request_list", ListType.REQUEST);
		adapter.listener = this;
		requestList.setAdapter(adapter);

		// This runs after the adapter and emptyView exist, because loadRequests uses both.
		loadRequests();

		// Registered here and unregistered in onDestroy, so broadcasts reach this screen only
		// while it exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(this.updateReceiver, new IntentFilter("updateRequsets"));

	}

	public final UpdateReceiver updateReceiver = new UpdateReceiver(5, this);

	@Override
	public final void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.updateReceiver);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			super.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public final void loadRequests() {
		DatabaseHelper helper = this.databaseHelper;
		SQLiteDatabase db = this.database;
		String account = this.account;
		int mode = this.mode;
		ArrayList requestList = new ArrayList();
		// The account is a bound parameter, while mode is an int appended as text. badge is 1 when
		// any matching request_badge row exists and the status is 1. GROUP BY r._id with max()
		// folds several badge rows into one row per request.
		String sql = "select r._id, r.reg_num, r.reg_date, r.topic, r.status_id, rs.status_name, r.change_date, r.text_request, r.text_result, r.out_num, r.rate, max(case when rb._id is not null and r.status_id=1 then 1 else 0 end) as badge from account a inner join request r on a.account_no = r.account_no and a.org_id = r.org_id and a.account_no = ?"
				+ (mode >= 0 ? " and r.status_id = " + mode : "")
				+ " inner join request_status rs on a.org_id = rs.org_id and r.status_id = rs.status_id left join request_badge rb on r.org_id = rb.org_id and r.reg_num = rb.reg_num and r.reg_date = rb.reg_date group by r._id order by r.change_date desc, r.reg_date desc";
		Cursor cursor = null;
		// On failure the database is repaired and the query is tried once more
		for (int attempt = 1; attempt <= 2; attempt++) {
			try {
				cursor = db.rawQuery(sql, new String[] { account });
				// Setting attempt to 3 ends the loop after the first successful query.
				attempt = 3;
			} catch (Exception exception) {
				// After a failed query, ensureTables is run on the database and the loop makes its
				// second try.
				helper.ensureTables(db);
			}
		}
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			String registrationNumber = cursor.getString(cursor.getColumnIndexOrThrow("reg_num"));
			// Registration dates are parsed as "yyyy-MM-dd HH:mm:ss". A parse failure leaves the
			// date null.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru"));
			String registrationDateText = cursor.getString(cursor.getColumnIndexOrThrow("reg_date"));
			Date registrationDate;
			if (registrationDateText != null) {
				try {
					registrationDate = format.parse(registrationDateText);
				} catch (ParseException exception) {
					exception.printStackTrace();
					registrationDate = null;
				}
			} else {
				registrationDate = null;
			}
			String topic = cursor.getString(cursor.getColumnIndexOrThrow("topic"));
			int statusId = cursor.getInt(cursor.getColumnIndexOrThrow("status_id"));
			String statusName = cursor.getString(cursor.getColumnIndexOrThrow("status_name"));
			// The change date is converted from "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy" for
			// display.
			String changeDate = DatabaseHelper.reformatDate(cursor.getString(cursor.getColumnIndexOrThrow("change_date")),
					"yyyy-MM-dd HH:mm:ss", "dd MMM yyyy");
			String textRequest = cursor.getString(cursor.getColumnIndexOrThrow("text_request"));
			String textResult = cursor.getString(cursor.getColumnIndexOrThrow("text_result"));
			String outNumber = cursor.getString(cursor.getColumnIndexOrThrow("out_num"));
			Boolean rated = Boolean.FALSE;
			// rated is still FALSE at this point, so it serves as the false value for badge.
			Boolean badge = cursor.getInt(cursor.getColumnIndexOrThrow("badge")) == 1 ? Boolean.TRUE : rated;
			if (cursor.getInt(cursor.getColumnIndexOrThrow("rate")) == 1) {
				rated = Boolean.TRUE;
			}
			// Rows whose registration date is missing or unparseable are dropped from the list.
			if (registrationDate != null) {
				requestList.add(new RequestItem(id, registrationNumber, registrationDate, topic, statusId, statusName,
						changeDate, textRequest, textResult, outNumber, badge, rated));
			}
		}
		cursor.close();
		// Footer entry shown after the last request
		Boolean noFlag = Boolean.FALSE;
		// The footer uses id 0, number "999", a null date and the topic "footer".
		requestList.add(new RequestItem(0, "999", null, "footer", 0, "", null, "", "", "", noFlag, noFlag));
		this.requests.clear();
		this.requests.addAll(requestList);
		this.adapter.notifyDataSetChanged();
		// The footer is always present, so a size above 1 means at least one real request. Zero
		// rows gives size 1 and shows the empty view.
		if (this.requests.size() > 1) {
			this.emptyView.setVisibility(View.GONE);
			this.requestList.setVisibility(View.VISIBLE);
			return;
		}
		this.emptyView.setVisibility(View.VISIBLE);
		this.requestList.setVisibility(View.GONE);
	}

	public static ResultPair sendEvaluation(Context context, RequestItem requestItem, String account, String rate,
			String comment) {
		String errorMessage = context.getString(R.string.data_error);
		String sendUrl = context.getString(R.string.server) + "lk/api2/set_eval_request?format=json";
		// The token is stored in "mysettings" under the account string as key, and an empty string
		// is used when none is saved.
		SharedPreferences preferences = context.getSharedPreferences("mysettings", MODE_PRIVATE);
		String token = preferences.getString(account, "");
		HashMap requestParams = new HashMap();
		requestParams.put("url", sendUrl);
		requestParams.put("method", "POST");

		requestParams.put("token", token);
		requestParams.put("registrationDate",
				AppUtils.formatDate(requestItem.registrationDate, "dd.MM.yyy 00:00:00"));
		requestParams.put("registrationNumber", lookup.AddressLookup.helper.clean(requestItem.registrationNumber));
		requestParams.put("evaluation", rate);
		requestParams.put("comment", lookup.AddressLookup.helper.clean(comment));

		JSONObject rawResponse = null;
		String errorText = errorMessage;
		// -2 stays when the response has neither "code" nor a usable "error" object. -1 means no
		// response object came back. Otherwise the server's code is used, and 0 counts as success.
		int errorCode = -2;
		try {
			rawResponse = ApiClient.request(requestParams, null);
		} catch (JSONException | IOException exception) {
			errorText = exception.toString();
			exception.printStackTrace();
		}
		if (rawResponse != null) {
			if (rawResponse.has("code")) {
				// A top-level "code" is taken as is, and errorText keeps the data_error string.
				errorCode = rawResponse.optInt("code");
			} else if (rawResponse.has("error")) {
				try {
					JSONObject errorObject = rawResponse.getJSONObject("error");
					// The server's code and message are used only when the error object holds both
					// fields.
					if (errorObject.has("message") && errorObject.has("code")) {
						errorCode = errorObject.optInt("code");
						errorMessage = errorObject.optString("message");
						errorText = errorMessage;
					}
				} catch (JSONException exception) {
					exception.printStackTrace();
				}
			}
		} else {
			errorCode = -1;
			// An exception also leaves rawResponse null, so its text is replaced here by the
			// server_error string.
			errorText = context.getString(R.string.server_error);
		}
		if (errorCode == 0) {
			DatabaseHelper evaluationHelper = new DatabaseHelper(context);
			SQLiteDatabase writableDatabase = evaluationHelper.getWritableDatabase();

			// Clearing rate locally means the next load builds the item with rated false, which
			// hides its rate button. The id is an int joined into the SQL.
			writableDatabase.execSQL("update request set rate=0 where _id=" + requestItem.id);
			evaluationHelper.close();

		}
		return new ResultPair(errorCode, errorText);
	}

	@Override
	public final void onItemAction(View view, int position, String action) {
		// The item comes from the adapter's own items at the reported position.
		RequestItem requestItem = (RequestItem) this.adapter.items.get(position);

		int viewId = view.getId();
		if (viewId == R.id.buttonRate) {
			// The rating dialog gets a MultiActionListener with code 1 and the chosen request.
			new FeedbackDialogHelper().showRatingDialog(this, new MultiActionListener(this, 1, requestItem));
			return;
		}
		if (viewId == R.id.cardView) {
			// Opens the detail screen with the account and the parcelable request item.
			Intent intent = new Intent(this, RequestDetailActivity.class);
			intent.putExtra("account", this.account);
			intent.putExtra("request", requestItem);
			this.startActivity(intent);

		}
	}

	/**
	 * Required by ItemListener and left empty because this screen has no index changes to handle.
	 */
	@Override
	public final void onIndexChanged(int token) {
	}
}
