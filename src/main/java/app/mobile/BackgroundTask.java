/*
 * Runs one of six server requests for a screen, chosen by kind, through the AsyncTask phases.
 * onPreExecute shows a delayed loading dialog for most kinds. doInBackground posts a form and
 * reduces the reply to a Boolean or a status code string, and it publishes progress so failures
 * become toasts on the UI thread. onPostExecute closes the dialog and opens a screen or a dialog
 * based on that outcome. The screen held in target supplies the request inputs and receives the
 * parsed outputs, and its fields are written from the worker thread. The result field passes data
 * between phases, and its type differs by kind.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import api.ApiClient;
import format.FormatUtils;
import util.StringUtils;

import java.util.Objects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

// Runs one of several screen requests; kind selects the screen held in target.
public final class BackgroundTask extends AsyncTask {

	/**
	 * Picks the branch in every callback. The values 0 to 4 each expect one screen class in
	 * target, and any other value is handled as the report screen, so a mismatched target fails at
	 * the first cast with ClassCastException.
	 */
	public final int kind;
	/**
	 * The screen that supplies request inputs and receives outputs. Its fields are read and
	 * written by both the worker thread and the UI thread.
	 */
	public final Object target;

	/**
	 * Holds a message string for kinds 0, 3 and 4, payment settings for kind 1, the loading dialog
	 * for kind 2 and a list of strings for the report branch. Later phases cast it back to that
	 * type.
	 */
	public Object result;

	/**
	 * Constructor for kinds 0 to 4. The result starts null and is filled in by the chosen branch
	 * before any phase reads it.
	 */
	public BackgroundTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Report-screen constructor. Kind 5 reaches the default branch, which appends returned entries
	 * to this list without creating it, so the empty list must already exist.
	 */
	public BackgroundTask(ReportActivity parent) {
		kind = 5;
		target = parent;
		result = new ArrayList<>();
	}

	/**
	 * Runs on the worker thread. Kinds 0 and 1 return a Boolean; the others return a status string
	 * where "0" is success, "-1" is no reply, "-2" is an unusable reply, and any other value is a
	 * code taken from the server's reply.
	 */
	@Override
	public final Object doInBackground(Object[] params) {
		switch (kind) {
			case 0: {
				MyAccountFragment parent = (MyAccountFragment)target;
				// Sets the query error text first, so a disabled token still leaves a message for
				// the toast in onPostExecute.
				result = parent.getString(R.string.query_error);
				// When the fetched token is not enabled, no request is sent and the task returns
				// false.
				SettingsHolder stgNew = PaymentFragment.fetchPaymentToken(parent.getActivity(), parent.accountNo);
				Boolean success;
				if (stgNew.enabled) {
					PayhubSettings stg = stgNew.settings;
					// Maps the tariff type to the database name sent to the server: 2 gives "bur",
					// 3 gives "el", and any other value, such as 0 or 1, gives "ches".
					int tq = parent.tariffType;
					String db;
					if (tq == 2) {
						db = "bur";
					} else  if (tq == 3) {
						db = "el";
					} else {
						db = "ches";
					}
					// The url and method entries travel in the same map as the form fields handed
					// to ApiClient.request.
					HashMap<String,String> map = StringUtils.hashMapOf("url", StringUtils.concat(parent.getString(R.string.payhubServer), "delete_autopayment/"), "method", "POST");
					map.put("authToken", stg.token);
					map.put("account", parent.accountNo);
					map.put("db", db);
					JSONObject json = null;
					try {
						// An exception leaves json null. The else branch below then replaces the
						// exception text with the server error text.
						json = ApiClient.request(map, null);
					} catch (JSONException | IOException e) {
						result = e.toString();
						e.printStackTrace();
					}
					boolean success2 = false;
					if (json != null) {
						// Success needs an explicit false error flag. For example, {"error":false}
						// gives true, while {} or {"error":true} gives false.
						if (json.has("error")) {
							success2 = !(json.optBoolean("error"));
						}
						if (json.has("type") && json.has("details")) {
							if (!json.optString("type").equals("BadRequest")) {
								if (!json.optString("type").equals("ValidationError")) {
									result = json.optString("details");
								}
							}
						}
						// A details text becomes the message whether or not the call succeeded.
						// The success text is used only when no details key is present.
						if (json.has("details")) {
							result = json.optString("details");
						} else if (success2) {
							result = parent.getString(R.string.edit_succes);
						}
					} else {
						result = parent.getString(R.string.server_error);
					}
					success = success2;
				} else {
					success = false;
				}
				return success;
			}
			case 1: {
				PayResultActivity parent = (PayResultActivity)target;
				// Passes the application context, not the activity, when fetching the payment
				// token.
				SettingsHolder stgNew = PaymentFragment.fetchPaymentToken(parent.getApplicationContext(), parent.account);
				// Stores the settings whether or not they are enabled. Only the enabled path in
				// onPostExecute reads them, to get the token for the payment check.
				result = stgNew.settings;
				boolean enabled = stgNew.enabled;
				if (!enabled) {
					String status = stgNew.label;
					// The label of a disabled token becomes the toast text in onProgressUpdate.
					super.publishProgress(new String[]{status});
				}
				return enabled;
			}
			case 2: {
				AcceptTermsActivity parent = (AcceptTermsActivity)target;
				String code;
				// This kind keeps its message in the screen's storedRole field, because result
				// already holds the loading dialog created in onPreExecute.
				parent.storedRole = parent.getString(R.string.data_error);
				HashMap<String,String> map = StringUtils.hashMapOf("url", StringUtils.concat(parent.getString(R.string.server), "lk/api2/set_date_agreement/"), "method", "POST");
				map.put("token", parent.savedValue);
				try {
					// Gets the reply as an XML document. A null document means no reply, which
					// gives code "-1" and the server error text.
					Document doc = ApiClient.requestXml(map, null);
					if (doc != null) {
						// Normalize.
						doc.getDocumentElement().normalize();
						// A reply with a message element counts as an error, and the first code
						// and message are taken. If the code element is missing, item(0) returns
						// null, the call throws, and the catch sets "-2" with the data error text.
						if (doc.getElementsByTagName("message").getLength() > 0) {
							code = doc.getElementsByTagName("code").item(0).getTextContent();
							parent.storedRole = doc.getElementsByTagName("message").item(0).getTextContent();
						} else if (doc.getElementsByTagName("result").getLength() > 0
								&& doc.getElementsByTagName("result").item(0).getTextContent().equals("OK")) {
							// Reached only when the first result element's text is exactly OK. Any
							// other reply without a message element gives "-2".
							code = "0";
						} else {
							code = "-2";
						}
					} else {
						code = "-1";
						parent.storedRole = parent.getString(R.string.server_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					parent.storedRole = parent.getString(R.string.data_error);
					code = "-2";
				}
				// Any code except "0" triggers a toast. The published Integer is not used, because
				// onProgressUpdate shows storedRole instead.
				if (!code.equals("0")) {
					super.publishProgress(new Integer[]{1});
				}
				return code;
			}
			case 3: {
				BonusTransferActivity parent = (BonusTransferActivity)target;
				String code;
				result = parent.getString(R.string.data_error);
				// Uses a linked map, so the fields keep the order in which they are put.
				LinkedHashMap<String,String> map = FormatUtils.linkedMapOf("url", StringUtils.concat(parent.getString(R.string.server), "lk/api2/bonus_transfer?format=json"), "method", "POST");
				map.put("token", parent.savedAccountValue);
				map.put("account_to", parent.amount);
				map.put("amount_from", String.valueOf(parent.enteredAmount));
				map.put("amount_to", String.valueOf(parent.amountTo));
				// Sends the same version number under "version" or "hversion", depending on
				// AppUtils.isPlayServicesAvailable.
				if (AppUtils.isPlayServicesAvailable(parent)) {
					map.put("version", String.valueOf(233));
				} else {
					map.put("hversion", String.valueOf(233));
				}
				JSONObject json = null;
				try {
					json = ApiClient.request(map, null);
				} catch (JSONException e) {
					result = e.toString();
					e.printStackTrace();
				} catch (IOException e) {
					result = e.toString();
					e.printStackTrace();
				}
				if (json != null) {
					// An error object replaces the default "-2" and the data error text only when
					// it has both message and code. If the error value is not an object, the catch
					// keeps "-2".
					if (json.has("error")) {
						code = "-2";
						try {
							JSONObject jsonError = json.getJSONObject("error");
							if (jsonError.has("message") && jsonError.has("code")) {
								code = jsonError.optString("code");
								result = jsonError.optString("message");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (json.has("result")) {
						// Any result key counts as success; its contents are not read.
						code = "0";
					} else {
						code = "-2";
					}
				} else {
					code = "-1";
					result = parent.getString(R.string.server_error);
				}
				// Success and the server's 1001 code both resync the account in the local database
				// before onPostExecute runs. Every other code publishes the message as a toast.
				if (code.equals("0") || code.equals("1001")) {
					parent.dbHelper.syncAccount(parent.database, parent.savedAccountValue, parent.account, 0);
				} else {
					super.publishProgress(new String[]{(String)result});
				}
				return code;
			}
			case 4: {
				PaymentTransferActivity parent = (PaymentTransferActivity)target;
				String code;
				result = parent.getString(R.string.data_error);
				// Reads the account token from private preferences, keyed by the selected account,
				// with an empty string as the default.
				SharedPreferences mSettings = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
				String token = mSettings.getString(parent.selectedAccount, "");
				// Mode 0 checks a transfer and any other mode checks a refund. Both parse the
				// result array into the screen's services and set its amount.
				if (parent.transferMode == 0) {
					HashMap<String,String> map = StringUtils.hashMapOf("url", StringUtils.concat(parent.getString(R.string.server), "lk/api2/check_transfer?format=json"), "method", "POST");
					map.put("token", token);
					map.put("provider_id", parent.providerId);
					map.put("version", String.valueOf(233));
					JSONObject json = null;
					try {
						json = ApiClient.request(map, null);
					} catch (JSONException | IOException e) {
						result = e.toString();
						e.printStackTrace();
					}
					if (json != null) {
						if (json.has("result")) {
							code = "-2";
							try {
								// A result value that is not an array throws here, and code stays
								// at the "-2" just set.
								JSONArray jsonArray = json.getJSONArray("result");
								parent.selectedServices = parent.parseServices(jsonArray);
								// Resets the amount before summing, so a repeated run does not add
								// to an earlier total. For example, services of 100.0 and 50.5
								// give 150.5.
								parent.amount = 0.0;
								if (parent.selectedServices.size() > 0) {
									// A failure while summing still counts as success
									code = "0";
									for (int i = 0; i < parent.selectedServices.size(); i++) {
										parent.amount += ((ServiceItem2) parent.selectedServices.get(i)).amount;
									}
								} else {
									code = "-2";
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (json.has("error")) {
							code = "-2";
							try {
								JSONObject jsonError = json.getJSONObject("error");
								if (jsonError.has("message") && jsonError.has("code")) {
									code = jsonError.optString("code");
									result = jsonError.optString("message");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							code = "-2";
						}
					} else {
						code = "-1";
						result = parent.getString(R.string.server_error);
					}
				} else {
					HashMap<String,String> map = StringUtils.hashMapOf("url", StringUtils.concat(parent.getString(R.string.server), "lk/api2/check_refund?format=json"), "method", "POST");
					map.put("token", token);
					map.put("provider_id", parent.providerId);
					map.put("version", String.valueOf(233));
					JSONObject json = null;
					try {
						json = ApiClient.request(map, null);
					} catch (JSONException | IOException e) {
						result = e.toString();
						e.printStackTrace();
					}
					if (json != null) {
						if (json.has("result")) {
							try {
								JSONArray jsonArray = json.getJSONArray("result");
								parent.selectedServices = parent.parseServices(jsonArray);
								// Parse refunds; the total comes from the first row
								ArrayList<HashMap<String,String>> refunds = DatabaseHelper.jsonArrayToMaps(jsonArray);
								if (refunds.size() > 0) {
									String v = refunds.get(0).get("total_refund");
									// A first row without total_refund throws here, as does a
									// non-numeric value in parseDouble, and the catch turns the
									// whole check into "-2".
									Objects.requireNonNull(v);
									parent.amount = Double.parseDouble(v);
								} else {
									parent.amount = 0.0;
								}
								// Success depends on the parsed services, not on the refund total,
								// so a total with no services still gives "-2".
								if (parent.selectedServices.size() > 0) {
									code = "0";
								} else {
									code = "-2";
								}
							} catch (Exception e) {
								code = "-2";
								e.printStackTrace();
							}
						} else if (json.has("error")) {
							code = "-2";
							try {
								JSONObject jsonError = json.getJSONObject("error");
								if (jsonError.has("message") && jsonError.has("code")) {
									code = jsonError.optString("code");
									result = jsonError.optString("message");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							code = "-2";
						}
					} else {
						code = "-1";
						result = parent.getString(R.string.server_error);
					}
				}
				// Only a successful check goes on to build or fetch the list of destinations.
				if (code.equals("0")) {
					// Mode 2 builds the destinations locally from the entityServices string array
					// instead of calling the server. Each string is passed with a counter starting
					// at 1 and 0.0, so three strings give counters 1, 2 and 3.
					if (parent.transferMode == 2) {
						parent.providerList = new TransferTo(parent.entityAccount, parent.entityName);
						Provider provider = new Provider("0", parent.getString(R.string.ches));
						String[] array = parent.getResources().getStringArray(R.array.entityServices);
						int i = 0;
						for (String description : array) {
							i++;
							ServiceItem2 service = new ServiceItem2(i, description, 0.0, i);
							provider.items.add(service);
						}
						parent.providerList.items.add(provider);
					} else {
						// Resets the message before the second request, which reports errors the
						// same way as the check did.
						result = parent.getString(R.string.data_error);
						HashMap<String,String> map = StringUtils.hashMapOf("url", StringUtils.concat(parent.getString(R.string.server), "lk/api2/account_services?format=json"), "method", "POST");
						map.put("token", token);
						map.put("account", parent.selectedAccountTo);
						map.put("version", String.valueOf(233));
						JSONObject json = null;
						try {
							json = ApiClient.request(map, null);
						} catch (JSONException | IOException e) {
							result = e.toString();
							e.printStackTrace();
						}
						if (json != null) {
							if (json.has("error")) {
								code = "-2";
								try {
									JSONObject jsonError = json.getJSONObject("error");
									if (jsonError.has("message") && jsonError.has("code")) {
										code = jsonError.optString("code");
										result = jsonError.optString("message");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								try {
									// Any reply without an error key is parsed as the provider
									// list. A parse failure gives "-2".
									parent.providerList = PaymentTransferActivity.parseProviders(json);
									code = "0";
								} catch (Exception e) {
									code = "-2";
									e.printStackTrace();
								}
							}
						} else {
							code = "-1";
							result = parent.getString(R.string.server_error);
						}
					}
				}
				// Codes "0" and "1001" are answered by onPostExecute with a new screen or a
				// dialog. Every other code toasts the current message.
				if (!code.equals("0") && !code.equals("1001")) {
					super.publishProgress(new String[]{(String)result});
				}
				return code;
			}
			default: {
				ReportActivity parent = (ReportActivity)target;
				// Starts at "-2", so a reply with neither an error key nor a code key fails with
				// that code.
				String code = "-2";
				// The report branch keeps its message in the screen's emailAddress field, because
				// result holds the list of data entries.
				parent.emailAddress = parent.getString(R.string.data_error);
				String url = StringUtils.concat(parent.getString(R.string.server), "lk/api2/cert_debt?format=json");
				SharedPreferences mSettings = parent.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
				String token = mSettings.getString(parent.selectedAccount, "");
				LinkedHashMap<String,String> map = FormatUtils.linkedMapOf("url", url, "method", "POST");
				map.put("token", token);
				map.put("email", parent.providerName);
				map.put("person_id", parent.lastName);
				map.put("version", String.valueOf(233));
				JSONObject json = null;
				try {
					json = ApiClient.request(map, null);
				} catch (JSONException e) {
					parent.emailAddress = e.toString();
					e.printStackTrace();
				} catch (IOException e) {
					parent.emailAddress = e.toString();
					e.printStackTrace();
				}
				if (json != null) {
					if (json.has("error")) {
						try {
							JSONObject jsonError = json.getJSONObject("error");
							if (jsonError.has("message") && jsonError.has("code")) {
								code = jsonError.optString("code");
								parent.emailAddress = jsonError.optString("message");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (json.has("code")) {
						// A top-level code is an outcome rather than always an error. Its message,
						// when present, is shown in the dialog, the toast or the next screen.
						code = json.optString("code");
						if (json.has("message")) {
							parent.emailAddress = json.optString("message");
						}
						// Only code "51" reads the data array. Each entry is appended as a string,
						// so ["a","b"] adds two items and a missing array adds none.
						if (code.equals("51")) {
							JSONArray jsonArray = json.optJSONArray("data");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); ++i) {
									String value = jsonArray.optString(i);
									((ArrayList)result).add(value);
								}
							}
						}
					}
				} else {
					code = "-1";
					parent.emailAddress = parent.getString(R.string.server_error);
				}
				// Codes 0, 51, 52 and 54 are answered by onPostExecute with a screen or a dialog.
				// Every other code, including "-1" and "-2", gets a toast with the message.
				if (!code.equals("0") && !code.equals("51") && !code.equals("52") && !code.equals("54")) {
					super.publishProgress(new String[]{parent.emailAddress});
				}
				return code;
			}
		}
	}

	/**
	 * Runs on the UI thread with the value returned by doInBackground. Each branch first closes
	 * the loading dialog that its onPreExecute branch opened; kind 1 closes the screen's
	 * loadingDialog only on failure.
	 */
	@Override
	public final void onPostExecute(Object param1) {
		switch (kind) {
			case 0: {
				Boolean success = (Boolean)param1;
				super.onPostExecute(success);
				MyAccountFragment parent = (MyAccountFragment)target;
				// Calls dismiss only while the dialog is showing, and calls cancel in every case.
				if (parent.recurrentDialogHolder.isShowing()) {
					parent.recurrentDialogHolder.dismiss();
				}
				parent.recurrentDialogHolder.cancel();
				if (success) {
					SQLiteDatabase db = parent.db;
					// On success, deletes the local recurrent rows for this account before
					// updateAccountData runs.
					db.execSQL("DELETE FROM recurrent WHERE account_no=?", new Object[]{parent.accountNo});
					parent.updateAccountData();
				}
				// The toast appears on both paths, showing the success text, the server's details
				// or an error text.
				Toast.makeText(parent.getActivity(), (String)result, Toast.LENGTH_LONG).show();
				break;
			}
			case 1: {
				Boolean success = (Boolean)param1;
				PayResultActivity parent = (PayResultActivity)target;
				super.onPostExecute(success);
				// On success, passes the stored token to a new payment check task. On failure,
				// closes the dialog and goes back.
				if (success) {
					PaymentCheckTask checkTask = new PaymentCheckTask(parent);
					PayhubSettings stg = (PayhubSettings)result;
					checkTask.execute(new String[]{stg.token});
				} else {
					if (parent.loadingDialog.isShowing()) {
						parent.loadingDialog.dismiss();
					}
					parent.loadingDialog.cancel();
					parent.onBackPressed();
				}
				break;
			}
			case 2: {
				String resultCode = (String)param1;
				AcceptTermsActivity parent = (AcceptTermsActivity)target;
				super.onPostExecute(resultCode);
				// Takes the dialog from result, where onPreExecute stored it for this kind.
				DelayedProgressDialog optDH = (DelayedProgressDialog)result;
				if (optDH.isShowing()) {
					optDH.dismiss();
				}
				optDH.cancel();
				// On acceptance, stores the terms flag for the account, removes its badge key, and
				// opens the main screen on the account page. For example, an account name of 123
				// removes the key "123_badge_terms_settings".
				if (resultCode.equals("0")) {
					SQLiteDatabase db = parent.database;
					String s = parent.accountName;
					DatabaseHelper.markTermsAccepted(db, s);
					SharedPreferences prefs = parent.prefs;
					String keyBadge = parent.accountName + "_badge_terms_settings";
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove(keyBadge).apply();
					Intent intent = new Intent(parent, MainActivity.class);
					intent.putExtra("nav", "myaccount");
					intent.putExtra("account", parent.accountName);
					parent.startActivity(intent);
				}
				break;
			}
			case 3: {
				String resultCode = (String)param1;
				super.onPostExecute(resultCode);
				BonusTransferActivity parent = (BonusTransferActivity)target;
				if (parent.bonusHelper.isShowing()) {
					parent.bonusHelper.dismiss();
				}
				parent.bonusHelper.cancel();
				if (resultCode.equals("0")) {
					LayoutInflater inflater = LayoutInflater.from(parent);
					View promptsView = inflater.inflate(R.layout.dialog_bonus_transfer, null);
					TextView tv1 = (TextView)promptsView.findViewById(R.id.textView1);
					tv1.setText(AppUtils.formatPointsCount(parent, parent.amountTo));
					tv1 = (TextView)promptsView.findViewById(R.id.textView2);
					long count = parent.enteredAmount;
					// Picks the wording from the value of AppUtils.pluralIndex: 1 keeps
					// write_off1, 2 picks write_off2, and any other value picks write_off5.
					int drawable = R.string.write_off5;
					int drawable2 = R.string.write_off2;
					int drawable3 = R.string.write_off1;
					int plural = AppUtils.pluralIndex(count);
					if (plural != 1) {
						if (plural != 2) {
							drawable3 = drawable;
						} else {
							drawable3 = drawable2;
						}
					}
					String str = parent.getString(drawable3);
					StringBuilder sb = StringUtils.builderOf(str, " ").append(AppUtils.formatPointsCount(parent, parent.enteredAmount));
					str = sb.toString();
					// Puts the chosen wording and the formatted amount into the
					// write_off_from_account pattern with String.format.
					String str2 = String.format(parent.getString(R.string.write_off_from_account), str);
					tv1.setText(str2);
					tv1 = (TextView)promptsView.findViewById(R.id.textView3);
					StringBuilder sb2 = new StringBuilder();
					String str3 = parent.getString(R.string.account);
					sb2.append(str3);
					String str4 = ": ";
					// The third text shows the account label and the screen's amount field, then
					// the account name on a new line.
					sb2.append(str4).append(parent.amount);
					str4 = "\n";
					sb2.append(str4).append(parent.accountName);
					str = sb2.toString();
					tv1.setText(str);
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					str = parent.getString(R.string.ok);
					// The dialog cannot be cancelled, so it closes only through its button
					// listener, which is given this task and 0.
					builder.setPositiveButton(str, new BonusDialogListener(this, 0));
					builder.setCancelable(false);
					builder.setView(promptsView);
					builder.create();
					builder.show();
				} else if (resultCode.equals("1001")) {
					LayoutInflater inflater = LayoutInflater.from(parent);
					// Code 1001 shows the server's rejection message with a warning icon. Other
					// failure codes were already toasted during doInBackground, so they get no
					// dialog here.
					View promptsView = inflater.inflate(R.layout.dialog_icon_text, null);
					TextView tv1 = (TextView)promptsView.findViewById(R.id.textView1);
					String str = parent.getString(R.string.request_rejected);
					tv1.setText(str);
					ImageView iv = (ImageView)promptsView.findViewById(R.id.imageViewIcon1);
					int drawable = R.drawable.ic_exclamation;
					iv.setImageResource(drawable);
					tv1 = (TextView)promptsView.findViewById(R.id.textView2);
					str = (String)result;
					tv1.setText(str);
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					str = parent.getString(R.string.ok);
					builder.setPositiveButton(str, new BonusDialogListener(this, 1));
					builder.setCancelable(false);
					builder.setView(promptsView);
					builder.create();
					builder.show();
				}
				break;
			}
			case 4: {
				String resultCode = (String)param1;
				super.onPostExecute(resultCode);
				PaymentTransferActivity parent = (PaymentTransferActivity)target;
				if (parent.serviceList.isShowing()) {
					parent.serviceList.dismiss();
				}
				parent.serviceList.cancel();
				// On success, passes the parsed services, the amount as the maximum transfer and
				// the destination list to the transfer form screen.
				if (resultCode.equals("0")) {
					Intent intent = new Intent(parent, PaymentTransferFormActivity.class);
					intent.putExtra("account", parent.selectedAccount);
					intent.putExtra("transferMode", parent.transferMode);
					intent.putExtra("serviceArray", parent.selectedServices);
					intent.putExtra("maxTransfer", parent.amount);
					intent.putExtra("transferTo", parent.providerList);
					intent.putExtra("phone", parent.selectedPerson);
					intent.putExtra("email", parent.selectedProvider);
					intent.putExtra("providerName", parent.providerName);
					intent.putExtra("providerId", parent.providerId);
					intent.putExtra("person", parent.personId);
					intent.putExtra("theme", parent.title);
					parent.startActivity(intent);
				} else if (resultCode.equals("1001")) {
					// Uses the same rejection dialog as kind 3, but its button gets a dismiss
					// listener built with 5.
					LayoutInflater inflater = LayoutInflater.from(parent);
					View promptsView = inflater.inflate(R.layout.dialog_icon_text, null);
					TextView tv1 = (TextView)promptsView.findViewById(R.id.textView1);
					String str = parent.getString(R.string.request_rejected);
					tv1.setText(str);
					ImageView iv = (ImageView)promptsView.findViewById(R.id.imageViewIcon1);
					int drawable = R.drawable.ic_exclamation;
					iv.setImageResource(drawable);
					tv1 = (TextView)promptsView.findViewById(R.id.textView2);
					str = (String)result;
					tv1.setText(str);
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					str = parent.getString(R.string.ok);
					int index = 5;
					DialogDismissListener dialOk = new DialogDismissListener(index);
					builder.setPositiveButton(str, dialOk);
					builder.setCancelable(false);
					builder.setView(promptsView);
					builder.create();
					builder.show();
				}
				break;
			}
			default: {
				String resultCode = (String)param1;
				super.onPostExecute(resultCode);
				ReportActivity parent = (ReportActivity)target;
				if (parent.accountList.isShowing()) {
					parent.accountList.dismiss();
				}
				parent.accountList.cancel();
				// Code 51 opens the add screen with the server message and the collected data
				// list.
				if (resultCode.equals("51")) {
					Intent intent = new Intent(parent, CountvalAddActivity.class);
					intent.putExtra("account", parent.account);
					intent.putExtra("description", parent.emailAddress);
					intent.putStringArrayListExtra("cplugList", (ArrayList)result);
					parent.startActivity(intent);
				} else if (resultCode.equals("0") || resultCode.equals("54") || resultCode.equals("52")) {
					// Codes 0, 52 and 54 share one dialog. Code 0 keeps the processed title, while
					// 52 and 54 switch to the rejected title and a warning icon.
					LayoutInflater inflater = LayoutInflater.from(parent);
					View promptsView = inflater.inflate(R.layout.dialog_icon_text, null);
					TextView tv1 = (TextView)promptsView.findViewById(R.id.textView1);
					String str = parent.getString(R.string.request_processed);
					tv1.setText(str);
					if (!resultCode.equals("0")) {
						str = parent.getString(R.string.request_rejected);
						tv1.setText(str);
						ImageView iv = (ImageView)promptsView.findViewById(R.id.imageViewIcon1);
						int drawable = R.drawable.ic_exclamation;
						iv.setImageResource(drawable);
					}
					tv1 = (TextView)promptsView.findViewById(R.id.textView2);
					str = parent.emailAddress;
					tv1.setText(str);
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					str = parent.getString(R.string.ok);
					int index = 3;
					DialogClickListener3 dialOk = new DialogClickListener3(this, resultCode, index);
					builder.setPositiveButton(str, dialOk);
					builder.setCancelable(false);
					builder.setView(promptsView);
					builder.create();
					builder.show();
				}
				break;
			}
		}
	}

	/**
	 * Runs on the UI thread before the request. Most branches store the loading dialog on the
	 * screen for onPostExecute to close; kind 2 keeps it in result, and kind 1 shows none.
	 */
	@Override
	public final void onPreExecute() {
		switch (kind) {
			case 0: {
				super.onPreExecute();
				MyAccountFragment parent = (MyAccountFragment)target;
				parent.recurrentDialogHolder = DelayedProgressDialog.showDelayed(parent.getActivity(), parent.getString(R.string.loading));
				break;
			}
			case 1: {
				super.onPreExecute();
				break;
			}
			case 2: {
				super.onPreExecute();
				AcceptTermsActivity parent = (AcceptTermsActivity)target;
				result = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
				break;
			}
			case 3: {
				super.onPreExecute();
				BonusTransferActivity parent = (BonusTransferActivity)target;
				parent.bonusHelper = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
				break;
			}
			case 4: {
				super.onPreExecute();
				PaymentTransferActivity parent = (PaymentTransferActivity)target;
				parent.serviceList = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
				break;
			}
			default: {
				super.onPreExecute();
				ReportActivity parent = (ReportActivity)target;
				parent.accountList = DelayedProgressDialog.showDelayed(parent, parent.getString(R.string.loading));
				break;
			}
		}
	}

	/**
	 * Runs on the UI thread with the values passed to publishProgress, showing them as a long
	 * toast. Kind 0 never publishes anything.
	 */
	@Override
	public final void onProgressUpdate(Object[] messages) {
		switch (kind) {
			case 0: {
				Integer[] msg = (Integer[])messages;
				super.onProgressUpdate(msg);
				break;
			}
			case 1: {
				String[] msg = (String[])messages;
				super.onProgressUpdate(msg);
				PayResultActivity parent = (PayResultActivity)target;
				Toast.makeText(parent.getApplicationContext(), msg[0], Toast.LENGTH_LONG).show();
				break;
			}
			case 2: {
				Integer[] msg = (Integer[])messages;
				super.onProgressUpdate(msg);
				AcceptTermsActivity parent = (AcceptTermsActivity)target;
				// Ignores the published Integer and shows storedRole, where the background branch
				// left the message.
				Toast.makeText(parent, parent.storedRole, Toast.LENGTH_LONG).show();
				break;
			}
			case 3: {
				String[] msg = (String[])messages;
				super.onProgressUpdate(msg);
				BonusTransferActivity parent = (BonusTransferActivity)target;
				Toast.makeText(parent.getApplicationContext(), msg[0], Toast.LENGTH_LONG).show();
				break;
			}
			case 4: {
				String[] msg = (String[])messages;
				super.onProgressUpdate(msg);
				PaymentTransferActivity parent = (PaymentTransferActivity)target;
				// Shows result rather than the published array. Both hold the same text, because
				// the background branch published result.
				Toast.makeText(parent.getApplicationContext(), (String)result, Toast.LENGTH_LONG).show();
				break;
			}
			default: {
				String[] msg = (String[])messages;
				super.onProgressUpdate(msg);
				ReportActivity parent = (ReportActivity)target;
				Toast.makeText(parent.getApplicationContext(), msg[0], Toast.LENGTH_LONG).show();
			}
		}
	}

}
