/*
 * Runs one of three phone-account operations for a PhoneAuthFragment off the UI thread and reports
 * back through fields on that fragment. A non-cancelable spinner dialog is shown before work
 * starts and closed in onPostExecute. doInBackground writes user-facing text into
 * owner.unusedText, and each failure calls publishProgress so onProgressUpdate can toast that text
 * on the UI thread. Modes 0 and 1 return a String status where "0" means success. The refresh mode
 * returns an Integer that onPostExecute casts and maps to a navigation step.
 */
package app.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

import api.ApiClient;
import util.StringUtils;

// mode 0: confirm code check, mode 1: phone change request, other: account status refresh
public final class LookupTask extends AsyncTask<Void, Integer, Object> { public final int mode; public final PhoneAuthFragment owner;

                @Override
                protected void onPreExecute() {
                    // The dialog cannot be dismissed by back or an outside touch, so it stays up
                    // until onPostExecute closes it.
                    super.onPreExecute(); owner.progressDialog.setTitle(owner.getString(R.string.loading)); owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); owner.progressDialog.setCancelable(false); owner.progressDialog.setCanceledOnTouchOutside(false); owner.progressDialog.show(); }@Override
                protected Object doInBackground(Void... voids) { switch(mode) {
                    case 0: {
                        owner.unusedText = owner.getString(R.string.data_error);
                        String url = StringUtils.appendWith(new StringBuilder(), owner.serverName, "lk/api2/check_confirm_code/");
                        // The preference stored under the account key is parsed, and a login found
                        // in it replaces the account name as the username sent.
                        owner.login = owner.account;
                        String stored = owner.settings.getString(owner.login, null);
                        HashMap accountData = owner.dbHelper.parseAccountData(stored);
                        if(accountData.get("login") != null) { owner.login = (String) accountData.get("login"); }
                        HashMap<String, String> params = StringUtils.hashMapOf("url", url, "method", "POST");
                        params.put("username", owner.login);
                        params.put("code", owner.unusedText2);
                        String code;
                        try {
                            final Document document = ApiClient.requestXml(params, null);
                            // Status values are: -1 when no document came back; the server's code
                            // plus its message when a message element exists; 0 when result is OK;
                            // -2 for any other response or any exception.
                            if(document == null) { owner.unusedText = owner.getString(R.string.server_error); code = "-1";
                            }else { document.getDocumentElement().normalize();
                                if(document.getElementsByTagName("message").getLength() > 0) { code = document.getElementsByTagName("code").item(0).getTextContent(); owner.unusedText = document.getElementsByTagName("message").item(0).getTextContent();
                                }else if(document.getElementsByTagName("result").getLength() > 0 && document.getElementsByTagName("result").item(0).getTextContent().equals("OK")) { code = "0";
                                }else { code = "-2"; }
                            }
                        }catch(Exception e) { e.printStackTrace(); owner.unusedText = owner.getString(R.string.data_error); code = "-2";
                        }
                        // Every non-zero status toasts the message. Only a confirmed code writes
                        // the new phone into the local account row.
                        if(!code.equals("0")) { publishProgress(1); }
                        if(code.equals("0")) { owner.dbHelper.updateAccountField(owner.database, owner.account, "phone", owner.phone); }
                        return code;
                    }
                    case 1: {
                        owner.unusedText = owner.getString(R.string.data_error);
                        HashMap<String, String> params = StringUtils.hashMapOf("url", StringUtils.appendWith(new StringBuilder(), owner.serverName, "lk/api2/change_data/"), "method", "POST");
                        params.put("token", owner.savedValue);
                        params.put("type_change", "phone");
                        params.put("data", owner.phone);
                        // code starts at -2, so both an exception and an unrecognised response
                        // count as failure. Unlike mode 0, an OK result also sets a sent-code
                        // message, which onPostExecute shows in the confirmation text.
                        String code = "-2";
                        try {
                            final Document document = ApiClient.requestXml(params, null);
                            if(document != null) { document.getDocumentElement().normalize();
                                if(document.getElementsByTagName("message").getLength() > 0) { String textContent = document.getElementsByTagName("code").item(0).getTextContent(); owner.unusedText = document.getElementsByTagName("message").item(0).getTextContent(); code = textContent;
                                }else if(document.getElementsByTagName("result").getLength() > 0 && document.getElementsByTagName("result").item(0).getTextContent().equals("OK")) { owner.unusedText = owner.getString(R.string.confirm_code_sent); code = "0"; }
                            }else { owner.unusedText = owner.getString(R.string.server_error); code = "-1";
                            }
                        }catch(Exception e) { e.printStackTrace(); owner.unusedText = owner.getString(R.string.data_error);
                        }
                        if(!code.equals("0")) { publishProgress(1); }
                        return code;
                    }
                    default: {
                    // A task cancelled before this point returns Integer 0. Android then calls
                    // onCancelled instead of onPostExecute.
                    if(isCancelled()) { return 0; }

                    // syncAccount returns a list whose element 0 is a status and whose element 1,
                    // for some statuses, is a message. "0" returns 1. "-1" and "-2" toast an error
                    // and "-3" stays silent, and all three fall through to return 0.
                    owner.unusedText = ""; ArrayList<String> list = owner.dbHelper.syncAccount(owner.database, owner.savedValue, owner.account, 0); if(list.get(0).equals("0")) { return 1;}else if(list.get(0).equals("-1")) { owner.unusedText = owner.getString(R.string.server_error);
                        publishProgress(1);
                    }else if(list.get(0).equals("-2")) { owner.unusedText = list.get(1);
                        publishProgress(1);
                    }else if(list.get(0).equals("-3")) {
                    }else if(list.get(0).equals("6")) {

                        // Status "6" replaces the saved token with a refreshed one and stores it
                        // under the account key before returning 2.
                        owner.savedValue = owner.dbHelper.refreshToken(owner.savedValue); SharedPreferences.Editor editor = owner.settings.edit(); editor.putString(owner.account, owner.savedValue);
                        editor.apply(); return 2;
                    }else if(list.get(0).equals("5")) {

                        // Status "5" flags the account in the database and removes its preference
                        // entry with a synchronous commit before returning 3.
                        owner.dbHelper.setAccountFlag(owner.database, owner.account, 1); owner.settings.edit().remove(owner.account).commit(); return 3;
                    }else if(list.get(0).equals("14")) { return 4;
                    }else {
                        // Any unlisted status toasts element 1. If the list has only one element,
                        // this throws IndexOutOfBoundsException.
                        owner.unusedText = list.get(1);
                        publishProgress(1);
                    } return 0; }
                } }

/**
 * Modes 0 and 1 toast directly. The refresh mode wraps the toast in try/catch, so any exception
 * while showing it is only logged.
 */
@Override protected void onProgressUpdate(Integer... values) { super.onProgressUpdate(values); if(mode == 0 || mode == 1) { Toast.makeText(owner.getActivity(), owner.unusedText, Toast.LENGTH_LONG).show(); return; } try { Toast.makeText(owner.getActivity(), owner.unusedText, Toast.LENGTH_LONG).show();
                                                               }catch(Exception e) { e.printStackTrace();
                                                               }
                                                             }@Override
                protected void onPostExecute(Object result) { switch(mode) {
                    case 0: {
                        final String code = (String) result; super.onPostExecute(code); owner.progressDialog.dismiss(); owner.progressDialog.cancel();
                        // Only code "0" opens a non-cancelable success dialog, whose OK button
                        // uses ClickHandler mode 7 with this task. Failures were already toasted
                        // in onProgressUpdate.
                        if(code.equals("0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity()); builder.setPositiveButton(owner.getString(R.string.ok), new ClickHandler(7, this));
                            String message = owner.getString(R.string.edit_succes);
                            builder.setMessage(message); builder.setCancelable(false);
                            builder.create(); builder.show();
                        }
                        return;
                    }
                    case 1: {
                        final String code = (String) result; super.onPostExecute(code); owner.progressDialog.dismiss(); owner.progressDialog.cancel();
                        if(code.equals("0")) {
                            owner.inputLayout.setVisibility(View.GONE); owner.userTermsLayout.setVisibility(View.GONE); owner.confirmLayout.setVisibility(View.VISIBLE);
                            // Replacing ".." removes the doubled full stop when the server message
                            // already ends with one. For example, "Sent." becomes "Sent..\n…" and
                            // then "Sent.\n…".
                            owner.confirmTextView.setText((owner.unusedText + ".\n" + owner.getString(R.string.confirm_code_enter)).replace("..", "."));
                        }
                        return;
                    }
                    default: {
                    // Status 1 refreshes the fragment and closes the outdated dialog. 2 navigates
                    // to the account screen. 3 restarts MainActivity with a nav extra. 4 stores
                    // outdatedVer and shows the outdated dialog. 0 only closes the progress
                    // dialog. The casts require the host activity to be MainActivity.
                    final Integer status = (Integer) result; super.onPostExecute(status); owner.progressDialog.dismiss(); owner.progressDialog.cancel(); if(status == 1) { owner.updateState(); ((MainActivity)owner.getActivity()).dismissOutdatedDialog();
                    }else if(status == 2) { ((MainActivity)owner.getActivity()).navigateTo("myaccount");
                    }else if(status == 3) {
                        Intent intent = new Intent(owner.getActivity(), MainActivity.class); intent.putExtra("nav", "myaccount"); owner.startActivity(intent);
                    }else if(status == 4) { SharedPreferences.Editor editor = owner.settings.edit(); editor.putInt("outdatedVer", 233);
                        editor.apply(); ((MainActivity)owner.getActivity()).showOutdatedDialog(); }
                    return;
                    }
                } }

                                                       @Override
                protected void onCancelled() { super.onCancelled();
                }

    /**
     * type 0 and 1 produce String results and any other value produces Integer results, matching
     * the casts in onPostExecute.
     */
    public LookupTask(PhoneAuthFragment fragment, int type) { mode = type; owner = fragment;
    }
}
