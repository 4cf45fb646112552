package app.mobile;

import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Terms gate "confirm". Kind 0 accepts the user terms, kind 1 accepts them with the contact phone
 * typed on the page (both lk/api2/set_date_agreement/, see RequestTask3); kind 2 refreshes the
 * account from the server and checks the gate again.
 */
public final class TermsTask extends AsyncTask<Void, Void, String[]> {
    public final TermsConfirmFragment owner;
    public final int kind;

    public TermsTask(TermsConfirmFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onPreExecute() {
        if (kind != 2) owner.pd = DelayedProgressDialog.showDelayed(owner.getActivity(), owner.getString(R.string.loading));
    }

    @Override
    public String[] doInBackground(Void... voids) {
        if (kind == 2) return owner.mDbHelper.syncAccount(owner.mDb, owner.myText, owner.mAccount, 0).toArray(new String[0]);
        String phone = kind == 1 ? ((EditText) owner.view.findViewById(R.id.editText1)).getText().toString().trim() : null;
        return RequestTask3.acceptTerms(owner.getActivity(), owner.myText, phone);
    }

    @Override
    public void onPostExecute(String[] result) {
        if (!owner.isAdded()) return;
        if (kind == 2) {
            if (result[0].equals("0")) owner.loadAccountState();
            return;
        }
        if (owner.pd.isShowing()) owner.pd.dismiss();
        owner.pd.cancel();
        if (result[0].equals("0")) RequestTask3.onAccepted(owner.getActivity(), owner.mDbHelper, owner.mAccount, owner.mNav);
        else Toast.makeText(owner.getActivity(), result[1], Toast.LENGTH_LONG).show();
    }
}
