package app.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Checks the account status in the background
 */
public final class LoginTask extends AsyncTask<Void, Integer, Integer>
{
	/**
	 * Fragment
	 */
	public final OutOfServiceFragment fragment;

	/**
	 * Next Step
	 */
	public int nextStep = 1;

	/**
	 * Progress dialog
	 */
	public DelayedProgressDialog dialog;

	public LoginTask(OutOfServiceFragment fragment)
	{
		this.fragment = fragment;
	}


	/**
	 * Run in Background
	 * @param arg0 Void
	 */
	@Override
	public final Integer doInBackground(Void[] arg0)
	{
		// A task cancelled before it starts returns 0 without the 2 second delay or the server
		// request.
		if (isCancelled()) return 0;
		SystemClock.sleep(2000);

		// Request account status from server
		fragment.pendingMessage = "";
		// The first element is the status code; for -2 and unlisted codes the second element is
		// the message shown to the user.
		ArrayList<String> result = fragment.dbHelper.syncAccount(fragment.database, fragment.savedAccount, fragment.accountId, 0);

		// Only code "0" means the account is fine and returns 1; every other code maps to 0, 2, 3
		// or 4 for onPostExecute.
		if (!result.get(0).equals("0"))
		{
			if (result.get(0).equals("-1"))
				fragment.pendingMessage = fragment.getString(R.string.server_error);
			else if (result.get(0).equals("-2"))
				fragment.pendingMessage = result.get(1);
			else if (result.get(0).equals("-3"))
				return 2;
			else if (result.get(0).equals("6"))
			{
				// Status 6 - Refresh saved account and store it
				fragment.savedAccount = DatabaseHelper.refreshToken(fragment.savedAccount);
				SharedPreferences.Editor editor = fragment.preferences.edit();
				editor.putString(fragment.accountId, fragment.savedAccount);
                editor.apply();
				return 2;
			}
			else if (result.get(0).equals("5"))
			{
				// Status 5 - Flag account in database
				DatabaseHelper.setAccountFlag(fragment.database, fragment.accountId, 1);

				// Remove account
				fragment.preferences.edit().remove(fragment.accountId).commit();

				// commit() writes the removal synchronously, before the activity is restarted on
				// My Account.
				return 3;
			}
			else if (result.get(0).equals("14"))
			{
				// Status 14 - Outdated Version
				return 4;
			}
			else if (result.get(0).equals("7"))
			{
				// Codes 7 and 18 select mode 1 and code 16 selects mode 2; onPostExecute refreshes
				// the message only when this differs from the fragment's mode.
				nextStep = 1;
				return 0;
			}
			else if (result.get(0).equals("16"))
			{
				nextStep = 2;
				return 0;
			}
			else if (result.get(0).equals("18"))
			{
				nextStep = 1;
				return 0;
			}
			else
				fragment.pendingMessage = result.get(1);

			// Only -1, -2 and unlisted codes reach here; the toast is shown from onProgressUpdate,
			// which runs on the UI thread.
			publishProgress(1);
			return 0;
		}
		else
			return 1;
	}

	/**
	 * Run when cancelled
	 */
	@Override
	public final void onCancelled()
	{
		super.onCancelled();
	}

	/**
	 * Run on post execution
	 * @param result Result
	 */
	@Override
	public final void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		fragment.retryButton.setEnabled(true);

		// Hide progress dialog
		if (dialog.isShowing())
			dialog.dismiss();
		dialog.cancel();

		if (result == 1)
		{
			// Account status OK
			fragment.checkAccountStatus();
			((MainActivity)fragment.getActivity()).dismissOutdatedDialog();
		}
		else if (result == 2)
			// Redirect to My Account menu
			((MainActivity)fragment.getActivity()).navigateTo("myaccount");
		else if (result == 3)
		{
			// Restart main activity on My Account menu
			Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
			intent.putExtra("nav", "myaccount");
			fragment.startActivity(intent);
		}
		else if (result == 4)
		{
			// Outdated version, show alert
			SharedPreferences.Editor editor = fragment.preferences.edit();
			editor.putInt("outdatedVer", 233);
			editor.apply();
			((MainActivity)fragment.getActivity()).showOutdatedDialog();
		}
		else if (nextStep != fragment.mode)
		{
			// Update message for the new mode
			fragment.mode = nextStep;
			fragment.updateMessage();
		}
	}

	/**
	 * Run before execution
	 */
	@Override
	public final void onPreExecute()
	{
		super.onPreExecute();
		// Show progress dialog
		dialog = DelayedProgressDialog.showDelayed(fragment.getActivity(), fragment.getString(R.string.loading));
	}

	/**
	 * Run on progress update
	 * @param values Values
	 */
	@Override
	public final void onProgressUpdate(Integer[] values)
	{
		super.onProgressUpdate(values);
		try
		{
			// A failure to show the toast is logged and does not stop the task.
			Toast.makeText(fragment.getActivity(), fragment.pendingMessage, Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
