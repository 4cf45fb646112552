/*
 * One click listener shared by many screens: mode picks the screen and the action, and target is
 * cast to that screen's type in the matching branch. Branches start an Activity with extras, start
 * a background task on the target, open a dialog, or first validate the target's fields and show a
 * Toast for the first failed check. Several branches hide the soft keyboard before acting, using
 * the focused view's window token and skipping that step when nothing has focus. Modes 0 to 15
 * each have a branch; every other value goes to the RestructuringActivity default.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Held as Object and cast in each branch; in modes 8 and 10 it is a DialogShowListener whose
     * own target is the MainActivity or PayActivity that does the work.
     */
    public final Object target;
    /**
     * Fixed at construction, so a given listener instance always takes the same branch.
     */
    public final int mode;

    @Override
    public void onClick(View view) {
        switch (mode) {


            // Opens BonusAboutActivity with the fragment's account and mode extra 1; the
            // fragment's activity is the Intent context, while the fragment itself calls
            // startActivity.
            case 3: {
                Intent intent = new Intent(((BonusFragment) this.target).activity, BonusAboutActivity.class);
                intent.putExtra("account", ((BonusFragment) this.target).account);
                intent.putExtra("mode", 1);
                ((BonusFragment) this.target).startActivity(intent);
                break;
            }
            case 6: {
                final BottomSheetBehavior sheetBehavior = (((MapInitializer) target).fragment.sheetBehavior);
                // Only flips between collapsed and expanded; while the sheet is dragging, settling
                // or hidden, the tap changes nothing.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            }
            case 8: {
                DialogShowListener listener = (DialogShowListener) this.target;
                String appPackageName = ((MainActivity) listener.target).getPackageName();
                // The store is chosen by AppUtils.isPlayServicesAvailable; the first link is built
                // from this app's package name, while the second is a fixed address.
                if (AppUtils.isPlayServicesAvailable((MainActivity) listener.target)) {
                    // Google Play Store
                    ((MainActivity) listener.target).startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="+ appPackageName))
                    );
                } else {
                    // Huawei AppGallery
                    ((MainActivity) listener.target).startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/APPGALLERY_APP_ID"))
                    );
                }
                break;
            }
            case 10: {
                // Both account and prevAccount carry the PayActivity's current account, so
                // EditAccountActivity starts with the two equal.
                Intent intent = new Intent((PayActivity) ((DialogShowListener) target).target, EditAccountActivity.class);
                intent.putExtra("account", ((PayActivity) ((DialogShowListener) target).target).account);
                intent.putExtra("prevAccount", ((PayActivity) ((DialogShowListener) target).target).account);
                ((PayActivity) ((DialogShowListener) target).target).startActivity(intent);
                break;
            }
            // The retry button is disabled before LoginTask starts, so further taps on it do
            // nothing until something enables it again; the running task is kept in the fragment's
            // accountCheckTask.
            case 9: {
                ((OutOfServiceFragment) target).retryButton.setEnabled(false);
                ((OutOfServiceFragment) target).accountCheckTask = new LoginTask((OutOfServiceFragment) target);
                ((OutOfServiceFragment) target).accountCheckTask.execute(new Void[0]);
                break;
            }
            case 1: {
                // Starts AgentProviderChoiceActivity from the fragment's host activity, passing
                // accountNumber as the account extra.
                Intent intent = new Intent((Context) ((AgentPaymentFragment) target).getActivity(), AgentProviderChoiceActivity.class);
                intent.putExtra("account", ((AgentPaymentFragment) target).accountNumber);

                ((AgentPaymentFragment) target).getActivity().startActivity(intent);
                break;
            }
            // The delayed loading dialog is stored in loadingDialog before AccountTask(0) is
            // started, so the field already holds it when the task begins.
            case 12: {
                ((PaymentFragment) target).loadingDialog = DelayedProgressDialog.showDelayed(
                        ((PaymentFragment) target).activity,
                        (((PaymentFragment) target).getString(R.string.loading))
                );
                new AccountTask(0, ((PaymentFragment) target)).execute(new Void[0]);
                break;
            }
            // unusedLimit takes the seek bar's progress at the moment of the tap, before
            // AccountTask(5) is started with the activity.
            case 2: {
                ((BonusFinesActivity) target).unusedLimit = ((BonusFinesActivity) target).seekBar.getProgress();
                new AccountTask(5, ((BonusFinesActivity) target)).execute(new Void[0]);
                break;
            }
            case 7:
                try {
                    // ACTION_DIAL only opens the dialer with the number from textView1 of the
                    // clicked view filled in. Any exception, such as a missing textView1 or no app
                    // for the intent, is swallowed, and the tap then does nothing.
                    Uri call = Uri.parse("tel:" +
                            ((TextView) view.findViewById(R.id.textView1)).getText());
                    Intent intent = new Intent(Intent.ACTION_DIAL, call);
                    ((GeolocationFragment) target).startActivity(intent);
                } catch (Exception ignored) {}
                break;
            case 4: {

                    CountvalFragment fragment = (CountvalFragment) target;

                    // A negative pageIndex takes the add path; zero or above shows the
                    // uk_countval_exist notice, filled with pageIndex and message.
                    if (fragment.pageIndex < 0) {

                        // loaded is set before the dialog is shown and is not cleared here, so
                        // only the first tap opens AddCountvalDialog until loaded goes back to
                        // false.
                        if (!fragment.loaded) {
                            fragment.loaded = true;

                            AddCountvalDialog dialog = new AddCountvalDialog();
                            // Bundle keys and fragment fields are named differently (digits comes
                            // from selectedIndex, ascue from hasPeriod, counterNo from
                            // periodClosed, ct from selectedOrgId), so match on the key when
                            // changing either side.
                            Bundle args = new Bundle();
                            args.putString("account", fragment.account);
                            args.putString("cplugId", fragment.cplugId);
                            args.putInt("orgId", fragment.orgId);
                            args.putInt("periodBegin", fragment.maxStart);
                            args.putInt("periodEnd", fragment.minStop);
                            args.putInt("serviceCode", fragment.serviceCode);
                            args.putInt("digits", fragment.selectedIndex);
                            args.putBoolean("ascue", fragment.hasPeriod);
                            args.putString("counterNo", fragment.periodClosed);
                            args.putString("countypeAbbr", fragment.periodText);
                            args.putString("scaleAbbr", fragment.periodInfo);
                            args.putInt("ct", fragment.selectedOrgId);

                            dialog.setArguments(args);
                            dialog.show(fragment.getChildFragmentManager(), "CountvalAddFragment");
                        }
                    } else {

                        // The notice is built once and cached in refreshLayout, so its text is
                        // fixed at the first tap: later changes to pageIndex or message do not
                        // reach it.
                        if (fragment.refreshLayout == null) {
                            View customView = AppUtils.inflateIconDialog(
                                    fragment.getContext(),
                                    fragment.getString(R.string.dear_user),
                                    String.format(
                                            fragment.getString(R.string.uk_countval_exist),
                                            String.valueOf(fragment.pageIndex),
                                            fragment.message),
                                    R.drawable.ic_house,
                                    androidx.core.content.ContextCompat.getColor(fragment.getActivity(), R.color.primary)
                            );
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
                            builder.setPositiveButton(
                                    fragment.getString(R.string.ok),
                                    new DialogDismissListener(0));
                            builder.setView(customView);

                            fragment.refreshLayout = builder.create();
                        }

                        // The isShowing check keeps a second show() off a dialog that is already
                        // visible.
                        if (!fragment.refreshLayout.isShowing()) {
                            fragment.refreshLayout.show();
                        }
                    }
                break;
            }
            case 5: {
                View currentFocus = ((CountvalAddActivity) target).getWindow().getCurrentFocus();
                if (currentFocus != null) {
                    Object systemService = ((CountvalAddActivity) target).getSystemService(Context.INPUT_METHOD_SERVICE);
                    ((InputMethodManager) systemService).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                // The first EMPTY draft ends the scan, while NEGATIVE only sets a flag, so EMPTY
                // outranks NEGATIVE. Examples: NEGATIVE then EMPTY gives EMPTY; NEGATIVE then
                // VALID gives NEGATIVE; all VALID, or no drafts at all, gives VALID and sends the
                // request.
                boolean eventEmpty = false;
                boolean eventNegative = false;
                for(Object countval : (((CountvalAddActivity) target).countvalAdapter).items) {
                    CountvalDraft draft = ((CountvalDraft) countval);
                    if (draft.status == CountvalFragment.ValidationState.EMPTY) {
                        eventEmpty = true;
                        break;
                    }
                    else if (draft.status == CountvalFragment.ValidationState.NEGATIVE)
                        eventNegative = true;
                }

                CountvalFragment.ValidationState eventFlag = CountvalFragment.ValidationState.VALID;
                if (eventEmpty) {
                    eventFlag = CountvalFragment.ValidationState.EMPTY;
                }

                else if (eventNegative) {
                    eventFlag = CountvalFragment.ValidationState.NEGATIVE;
                }


                // Only VALID sends ServerRequestTask(4); EMPTY shows a long Toast and NEGATIVE a
                // warning dialog.
                switch (eventFlag) {

                    case VALID: {
                        (new ServerRequestTask(4, ((CountvalAddActivity) target))).execute(new Void[0]);
                        break;
                    }
                    case EMPTY: {
                        Toast.makeText(((CountvalAddActivity) target), (((CountvalAddActivity) target).getString(R.string.all_countvals_required)), Toast.LENGTH_LONG).show();
                        break;
                    }
                    case NEGATIVE: {
                        DatabaseHelper helper = ((CountvalAddActivity) target).dbHelper;
                        SQLiteDatabase database = (((CountvalAddActivity) target).database);
                        // The warning text is filled with the name that DatabaseHelper finds for
                        // firstCountvalId in the activity's open database.
                        int id = (((CountvalAddActivity) target).firstCountvalId);
                        String name = helper.getCountvalName(database, id);
                        String message = String.format(((CountvalAddActivity) target).getString(R.string.countval_negative), name);
                        View customView = AppUtils.inflateIconDialog(
                                (((CountvalAddActivity) target)),
                                (((CountvalAddActivity) target).getString(R.string.dear_user)),
                                message, R.drawable.ic_exclamation,
                                androidx.core.content.ContextCompat.getColor((((CountvalAddActivity) target)), R.color.primary_middle)
                        );
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder((CountvalAddActivity) target);
                        // The positive button passes control to ClickHandler(4) with the activity;
                        // the negative one uses DialogDismissListener(1).
                        builder.setPositiveButton(
                                ((CountvalAddActivity) target).getString(R.string.controvert_countval),
                                new ClickHandler(4, ((CountvalAddActivity) target)));
                        String cancelText = ((CountvalAddActivity) target).getString(R.string.cancel);
                        DialogDismissListener cancelListener = new DialogDismissListener(1);
                        builder.setNegativeButton(cancelText, cancelListener);
                        builder.setView(customView);
                        // create() alone shows nothing: DialogShowRunnable receives the builder
                        // and is posted 100 ms later on a Handler bound to the calling thread's
                        // Looper, which is the main thread for a click.
                        builder.create();
                        Handler handler = new Handler();
                        Runnable runnable = new DialogShowRunnable(builder, 0);
                        handler.postDelayed(runnable, 100L);
                        break;
                    }
                }                break;
            }
            // The tap acts like the Back key on PayResultActivity.
            case 11: {
                (((PayResultActivity) target)).onBackPressed();
                break;
            }
            // Checks run in order and stop at the first failure, each with its own long Toast.
            // selectedProvider must match the email pattern, selectedPerson must be exactly 18
            // characters, and providerId must be non-empty. Transfer mode 1 also needs a non-blank
            // selectedAccountTo different from selectedAccount, and mode 2 needs a non-blank
            // entityAccount and entityName; any other transferMode skips those checks. Only when
            // all pass does BackgroundTask(4) start.
            case 13: {
                AppUtils.hideKeyboard((PaymentTransferActivity) target);
                if (!Patterns.EMAIL_ADDRESS.matcher(((PaymentTransferActivity) target).selectedProvider).matches()) {
                    Toast.makeText(((PaymentTransferActivity) target).getApplicationContext(), (((PaymentTransferActivity) target).getString(R.string.email_err)), Toast.LENGTH_LONG).show();
                }
                else if (((PaymentTransferActivity) target).selectedPerson.length() != 18) {
                    Toast.makeText(((PaymentTransferActivity) target).getApplicationContext(), (((PaymentTransferActivity) target).getString(R.string.phone_err)), Toast.LENGTH_LONG).show();
                }
                else if (((PaymentTransferActivity) target).providerId.isEmpty()) {
                    Toast.makeText(((PaymentTransferActivity) target).getApplicationContext(), (((PaymentTransferActivity) target).getString(R.string.choice_provider)), Toast.LENGTH_LONG).show();
                }
                else if (((PaymentTransferActivity) target).transferMode == 1 && ((PaymentTransferActivity) target).selectedAccountTo.trim().isEmpty()) {
                    Toast.makeText(((PaymentTransferActivity) target).getApplicationContext(), ((PaymentTransferActivity) target).getString(R.string.account_err), Toast.LENGTH_LONG).show();
                }
                else if (((PaymentTransferActivity) target).transferMode == 1 && ((PaymentTransferActivity) target).selectedAccountTo.trim().equals(((PaymentTransferActivity) target).selectedAccount)) {
                    Toast.makeText(((PaymentTransferActivity) target).getApplicationContext(), ((PaymentTransferActivity) target).getString(R.string.transfer_account_err), Toast.LENGTH_LONG).show();
                }
                else if (((PaymentTransferActivity) target).transferMode == 2 && ((PaymentTransferActivity) target).entityAccount.trim().isEmpty()) {
                    Toast.makeText(((PaymentTransferActivity) target).getApplicationContext(), ((PaymentTransferActivity) target).getString(R.string.entity_acc_err), Toast.LENGTH_LONG).show();
                }
                else if (((PaymentTransferActivity) target).transferMode == 2 && ((PaymentTransferActivity) target).entityName.trim().isEmpty()) {
                    Toast.makeText(((PaymentTransferActivity) target).getApplicationContext(), ((PaymentTransferActivity) target).getString(R.string.entity_name_err), Toast.LENGTH_LONG).show();
                }
                else {
                    new BackgroundTask(4, ((PaymentTransferActivity) target)).execute(new Void[0]);
                }
                break;
            }
            case 14: {
                ((PinActivity) target).showDialog(2);
                break;
            }
            // Same ordered checks on RefundActivity: the email pattern on selectedProvider, 18
            // characters in selectedPerson, then a non-empty emailText, whose failure shows the
            // choice_provider message. When all pass, ActionTask(4) starts.
            case 15: {
                View currentFocus = ((RefundActivity) target).getCurrentFocus();
                if (currentFocus != null) {
                    Object systemService = ((RefundActivity) target).getSystemService(Context.INPUT_METHOD_SERVICE);
                    ((InputMethodManager) systemService).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(((RefundActivity) target).selectedProvider).matches()) {
                    Toast.makeText(((RefundActivity) target).getApplicationContext(), (((RefundActivity) target).getString(R.string.email_err)), Toast.LENGTH_LONG).show();
                }
                else if (((RefundActivity) target).selectedPerson.length() != 18) {
                    Toast.makeText(((RefundActivity) target).getApplicationContext(), (((RefundActivity) target).getString(R.string.phone_err)), Toast.LENGTH_LONG).show();
                }
                else if (((RefundActivity) target).emailText.isEmpty()) {
                    Toast.makeText(((RefundActivity) target).getApplicationContext(), (((RefundActivity) target).getString(R.string.choice_provider)), Toast.LENGTH_LONG).show();
                }
                else {
                    new ActionTask(4, ((RefundActivity) target)).execute(new Void[0]);
                }
                break;

            }
            // AgentAddAccountActivity gets no checks here; AccountTask(1) starts right after the
            // keyboard is hidden.
            case 0: {
                View currentFocus = ((AgentAddAccountActivity) target).getCurrentFocus();
                if (currentFocus != null) {
                    Object systemService = ((AgentAddAccountActivity) target).getSystemService(Context.INPUT_METHOD_SERVICE);
                    ((InputMethodManager) systemService).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                new AccountTask(1, ((AgentAddAccountActivity) target)).execute(new Void[0]);
                break;
            }
            // Reached for any mode outside 0 to 15, so target must then be a
            // RestructuringActivity. rootLayout is the string matched against the email pattern,
            // titleText must be 18 characters and emptyText3 must be non-empty before
            // ActionTask(5) starts.
            default: {
                View currentFocus = ((RestructuringActivity) target).getCurrentFocus();
                if (currentFocus != null) {
                    Object systemService = ((RestructuringActivity) target).getSystemService(Context.INPUT_METHOD_SERVICE);
                    ((InputMethodManager) systemService).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(((RestructuringActivity) target).rootLayout).matches()) {
                    Toast.makeText(((RestructuringActivity) target).getApplicationContext(), (((RestructuringActivity) target).getString(R.string.email_err)), Toast.LENGTH_LONG).show();
                }
                else if (((RestructuringActivity) target).titleText.length() != 18) {
                    Toast.makeText(((RestructuringActivity) target).getApplicationContext(), (((RestructuringActivity) target).getString(R.string.phone_err)), Toast.LENGTH_LONG).show();
                }
                else if (((RestructuringActivity) target).emptyText3.isEmpty()) {
                    Toast.makeText(((RestructuringActivity) target).getApplicationContext(), (((RestructuringActivity) target).getString(R.string.choice_provider)), Toast.LENGTH_LONG).show();
                }
                else {
                    new ActionTask(5, ((RestructuringActivity) target)).execute(new Void[0]);
                }
                break;
            }
        }

    }

    /**
     * The cast to the target's type happens only on click, so a mode paired with the wrong target
     * fails with ClassCastException then, not here.
     */
    public ButtonClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
