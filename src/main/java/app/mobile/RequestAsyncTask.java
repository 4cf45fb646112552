/*
 * Sends the evaluation of one RequestItem in the background through
 * RequestListActivity.sendEvaluation. A delayed progress dialog is shown before the request
 * starts. A zero result code is treated as success; for any other code the pair's message is
 * published and shown as a long toast. Afterwards the dialog is closed. Mode 0 then hides the rate
 * button on a RequestDetailActivity, and any other mode reloads the list of a RequestListActivity.
 * The context is held weakly, so the UI-thread callbacks check it before use.
 */
package app.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import util.ResultPair;

public final class RequestAsyncTask extends AsyncTask {
    public final int mode;
    /**
     * A weak reference keeps this task from holding the activity in memory; get() may return null
     * after the activity is gone.
     */
    public final WeakReference contextRef;
    public final String requestId;
    public final String authToken;
    public final String serverUrl;
    /**
     * Assigned in onPreExecute only when the context is still present; onPostExecute dismisses and
     * cancels it.
     */
    public DelayedProgressDialog progressDialog;

    public RequestAsyncTask(Context context, String requestId, String authToken, String serverUrl, int i) {
        super();
        this.mode = i;
        this.contextRef = new WeakReference(context);
        this.requestId = requestId;
        this.authToken = authToken;
        this.serverUrl = serverUrl;
    }

    // Background thread
    @Override // android.os.AsyncTask
    public Object doInBackground(Object[] objArr) {
        // Both branches send the request the same way; the mode only changes what happens in
        // onPostExecute.
        switch (this.mode) {
            case 0:
                // The caller must pass at least one RequestItem, and only the first one is sent.
                RequestItem requestItem = ((RequestItem[]) objArr)[0];
                Context context = (Context) this.contextRef.get();
                ResultPair sendEvaluation = RequestListActivity.sendEvaluation(context, requestItem, requestId, this.authToken, this.serverUrl);
                Integer num = (Integer) sendEvaluation.first;
                // A non-zero code sends the second value of the pair, a message, to
                // onProgressUpdate on the UI thread before the code is returned.
                if (num.intValue() != 0) {
                    publishProgress(new String[]{(String) sendEvaluation.second});
                }
                return num;
            default:
                RequestItem requestItem2 = ((RequestItem[]) objArr)[0];
                Context context2 = (Context) this.contextRef.get();
                ResultPair sendEvaluation2 = RequestListActivity.sendEvaluation(context2, requestItem2, requestId, this.authToken, this.serverUrl);
                Integer num2 = (Integer) sendEvaluation2.first;
                if (num2.intValue() != 0) {
                    publishProgress(new String[]{(String) sendEvaluation2.second});
                }
                return num2;
        }
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Object obj) {
        WeakReference weakReference = contextRef;
        switch (mode) {
            case 0:
                Integer num = (Integer) obj;
                super.onPostExecute(num);
                // Dismissed only while it is showing, then cancelled unconditionally.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog.cancel();
                Context context = (Context) weakReference.get();
                // Mode 0 casts the context to RequestDetailActivity, so it must be started from
                // that activity. After a successful submission the rate button is hidden so the
                // same request cannot be rated again.
                if (context != null && num.intValue() == 0) {
                    ((Button) ((RequestDetailActivity) context).findViewById(R.id.buttonRate)).setVisibility(View.GONE);
                }
                return;
            default:
                Integer num2 = (Integer) obj;
                super.onPostExecute(num2);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog.cancel();
                Context context2 = (Context) weakReference.get();
                // Unlike mode 0, this branch checks the type first. A successful send reloads the
                // list, so the rated request shows its new state.
                if (context2 instanceof RequestListActivity) {
                    RequestListActivity requestListActivity = (RequestListActivity) context2;
                    if (num2.intValue() == 0) {
                        requestListActivity.loadRequests();
                    }
                }
                return;
        }
    }

    // UI thread before background
    @Override // android.os.AsyncTask
    public void onPreExecute() {
        switch (this.mode) {
            case 0:
                super.onPreExecute();
                Context context = (Context) this.contextRef.get();
                if (context != null) {
                    // Shown before the background work begins, so the dialog exists by the time
                    // onPostExecute closes it.
                    this.progressDialog = DelayedProgressDialog.showDelayed(context, context.getString(R.string.loading));
                    return;
                }
                return;
            default:
                super.onPreExecute();
                Context context2 = (Context) this.contextRef.get();
                if (context2 != null) {
                    this.progressDialog = DelayedProgressDialog.showDelayed(context2, context2.getString(R.string.loading));
                    return;
                }
                return;
        }
    }

    @Override // android.os.AsyncTask
    public void onProgressUpdate(Object[] objArr) {
        switch (this.mode) {
            case 0:
                String[] strArr = (String[]) objArr;
                super.onProgressUpdate(strArr);
                Context context = (Context) this.contextRef.get();
                if (context != null) {
                    // The first element is the message published by doInBackground for a non-zero
                    // result.
                    Toast.makeText(context, strArr[0], Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            default:
                String[] strArr2 = (String[]) objArr;
                super.onProgressUpdate(strArr2);
                Context context2 = (Context) this.contextRef.get();
                if (context2 != null) {
                    Toast.makeText(context2, strArr2[0], Toast.LENGTH_LONG).show();
                    return;
                }
                return;
        }
    }
}
