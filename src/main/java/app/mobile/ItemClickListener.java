/*
 * Routes list item taps for two screens, chosen by kind. For the chat list it compares the tapped
 * item's title with menu strings to open the FAQ, share the log file, clear logs, remove push
 * tokens for every account, or open a chat. For payments it ignores taps while the fragment's
 * refreshing flag is set. Otherwise it builds the payment's provider and service breakdown from
 * the database and shows it in a PaymentSheetDialog.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import runners.TaskRunnable;
import app.tasks.PushRemoveCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ru.webim.android.sdk.Webim;
import ru.webim.android.sdk.WebimSession;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * 0 means the fragment is a ChatListFragment; any other value casts it to PaymentFragment.
     */
    public final int kind;
    public final Fragment fragment;

    public ItemClickListener(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int Position, long id) {
        switch (kind) {
            case 0:
                ChatListFragment chatFragment = (ChatListFragment) fragment;
                // Position indexes the adapter's items directly, so it must match the list the
                // adapter displays.
                MenuItem2 menuItem = (MenuItem2) chatFragment.adapter.items.get(Position);
                String title = menuItem.title;
                String chatAccount = menuItem.chatAccount;
                String account = menuItem.account;

                // Menu entries are recognised by comparing titles to localized strings, so any
                // other title falls through to the chat branch at the end.
                if (title.equals(chatFragment.getString(R.string.faq))) {
                    Intent faq = new Intent(chatFragment.getActivity(), FaqActivity.class);
                    faq.putExtra("account", chatFragment.account);
                    chatFragment.startActivity(faq);
                } else if (title.equals(chatFragment.getString(R.string.logs))) {
                    Context context = chatFragment.getActivity();
                    File logFile = new File(context.getFilesDir(), "webim_log.txt");
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Context uiContext = chatFragment.getActivity();

                    // The file is shared only when it exists and is non-empty; otherwise only a
                    // warning is logged.
                    if (logFile.exists() && logFile.length() != 0) {
                        // The authority is the package name plus ".provider", which must match the
                        // FileProvider declared in the app manifest for getUriForFile to succeed.
                        String Authority = uiContext.getPackageName() + ".provider";
                        Uri fileUri = FileProvider.getUriForFile(uiContext, Authority, logFile);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("application/*");
                        share.putExtra(Intent.EXTRA_STREAM, fileUri);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Webim Log File");
                        Intent chooser = Intent.createChooser(share, "Поделиться лог-файлом");
                        uiContext.startActivity(chooser);
                    } else {
                        Log.w("MyWebimLogger", "Лог-файл пуст или не существует.");
                    }
                } else if (title.equals(chatFragment.getString(R.string.clear_logs))) {
                    // Log clearing is handed to a TaskRunnable and run on the helper's owner,
                    // which must be an ExecutorService.
                    FeedbackDialogHelper Helper = new FeedbackDialogHelper(chatFragment.getActivity());
                    ((ExecutorService) Helper.owner).execute(new TaskRunnable(8, Helper));
                } else if (title.equals(chatFragment.getString(R.string.disable_push))) {
                    List<String> accountsToRemovePush = new ArrayList<>();

                    // Собираем все непустые аккаунты
                    for (MenuItem2 item : chatFragment.chats) {
                        // Chats with an empty account are skipped; duplicates are not removed, so
                        // an account listed twice gets two sessions.
                        if (!item.account.isEmpty()) {
                            accountsToRemovePush.add(item.account);
                        }
                    }

                    FragmentActivity activityHParent = chatFragment.getActivity();
                    PushRemoveCallback PushRemoveCallback = new PushRemoveCallback(29);

                    // With nothing to remove, the method returns before any session is created.
                    if (accountsToRemovePush.isEmpty()) {
                        Log.d("PushRemove", "Пуш-токены успешно удалены для всех аккаунтов.");
                        return;
                    }

                    // Используем AtomicInteger для отслеживания оставшихся аккаунтов
                    AtomicInteger accountsRemaining = new AtomicInteger(accountsToRemovePush.size());
                    AtomicBoolean isError = new AtomicBoolean(false);

                    for (String Session : accountsToRemovePush) {
                        // Получаем данные аккаунта
                        DatabaseHelper extractLinksHelper = new DatabaseHelper(activityHParent);
                        SQLiteDatabase database = extractLinksHelper.getWritableDatabase();
                        AccountInfo accountLsInfo = extractLinksHelper.getAccountInfo(database, Session);
                        Cursor cursor = database.rawQuery("Select o.chat_account from org o where o.org_id=" + accountLsInfo.orgId + " and o.chat_account!='' limit 1", null);
                        String defaultChatAccount = cursor.moveToNext() ? cursor.getString(cursor.getColumnIndexOrThrow("chat_account")) : "";
                        cursor.close();
                        Webim.SessionBuilder builder = WebimSessionHelper.createSessionBuilder(activityHParent, accountLsInfo , defaultChatAccount);

                        // The push system follows whether Play services are available: FCM when
                        // they are, HPK otherwise.
                        if (AppUtils.isPlayServicesAvailable(activityHParent)) {
                            builder.setPushSystem(Webim.PushSystem.FCM);
                        } else {
                            builder.setPushSystem(Webim.PushSystem.HPK);
                        }
                        // The session is built with the literal token "none" rather than a device
                        // token.
                        builder.setPushToken("none");
                        builder.setNotFatalErrorHandler(new ServiceCallbackDispatcher(0));
                        builder.setErrorHandler(new ServiceCallbackDispatcher(1));

                        // The one-element array lets the callback, created before build returns,
                        // reach the session once it is stored at index 0.
                        final WebimSession[] Session_forPSA = new WebimSession[1];
                        WebimSession Session_tmp;
                        PushTokenRemoveCallback Session_callback = new PushTokenRemoveCallback(Session, Session_forPSA, isError, accountsRemaining, PushRemoveCallback);
                        Session_tmp = builder.build(Session_callback);
                        Session_forPSA[0] = Session_tmp;

                        // A null session counts as a failed account: the error flag is set, and
                        // when this was the last outstanding account a warning is logged.
                        if (Session_tmp != null) {
                            Session_tmp.resume();
                        } else {
                            isError.set(true);

                            if (accountsRemaining.decrementAndGet() == 0) {
                                Log.w("PushRemove", "Не удалось удалить пуш-токены для некоторых аккаунтов.");
                            }
                        }

                    }
                } else {
                    // With no sessions in AppState, a ServerRequestTask built with argument 2 is
                    // started with the account and chat account. Otherwise ChatActivity opens
                    // directly with both values as extras.
                    if (AppState.sessions.isEmpty()) {
                        ServerRequestTask ptask = new ServerRequestTask(2, chatFragment);
                        ptask.execute(new String[]{account, chatAccount});
                    } else {
                        Intent intent = new Intent(chatFragment.getActivity(), ChatActivity.class);
                        intent.putExtra("account", account);
                        intent.putExtra("chatAccount", chatAccount);
                        chatFragment.startActivity(intent);
                    }
                }
                break;
            default:
                PaymentFragment paymentFragment = (PaymentFragment) fragment;
                // The flag is set before the details are built, so further taps are ignored while
                // it stays true.
                if (!paymentFragment.refreshing) {
                    paymentFragment.refreshing = true;
                    onItemClick(paymentFragment, Position, id);
                }
        }
    }

    /**
     * Builds the detail list for the tapped payment and shows it in a dialog with the payment's
     * dates, totals and icon.
     */
    private void onItemClick(PaymentFragment _this, int Position, long id) {
        //set up a list of products
        ArrayList<String> payList = new ArrayList<>();

        String provider = "";

        SQLiteDatabase database = _this.database;
        String payId = _this.paymentAdapter.getItem(Position).paymentId;
        String orgId = _this.paymentAdapter.getItem(Position).orgId;

        // Rows are ordered with the main provider first (prSort 0), then by provider id and
        // service sort. This order lets the loop below group services under provider headers.
        Cursor cursor = database.rawQuery("select s.service_id, s.service_name, pd.summ as summ,  pr.provider_id, pr.provider_name,  (case when pr.main = 1 then 0 else 1 end) as prSort from paymentdist pd inner join service s on pd.service_id=s.service_id and pd.provider_id=s.provider_id and pd.org_id=s.org_id and pd.payment_id="
                + payId + " and pd.org_id=" + orgId
                + " inner join provider pr on s.provider_id = pr.provider_id and s.org_id = pr.org_id order by prSort, pr.provider_id, s.sort",
                null);

        // Each time provider_id changes, a header ";name;0" is added before that provider's
        // services, which are added as "id;name;sum". Example: two services of provider A followed
        // by one of B yield ";A;0", "1;x;10.0", "2;y;5.0", ";B;0", "3;z;7.5".
        while (cursor.moveToNext()) {
            if (!provider.equals(cursor.getString(cursor.getColumnIndexOrThrow("provider_id")))) {
                provider = cursor.getString(cursor.getColumnIndexOrThrow("provider_id"));
                payList.add(";" + cursor.getString(cursor.getColumnIndexOrThrow("provider_name")) +
                        ";" + 0);
            }
            payList.add(cursor.getInt(cursor.getColumnIndexOrThrow("service_id")) +
                    ";" + cursor.getString(cursor.getColumnIndexOrThrow("service_name")) +
                    ";" + cursor.getDouble(cursor.getColumnIndexOrThrow("summ")));
        }
        cursor.close();

        String payDate = _this.paymentAdapter.getItem(Position).payDate;
        String title = _this.paymentAdapter.getItem(Position).title;
        int icon = _this.paymentAdapter.getItem(Position).icon;
        int iconColor = _this.paymentAdapter.getItem(Position).iconColor;
        String ofdId = _this.paymentAdapter.getItem(Position).ofdId;

        String subTitle = _this.getString(R.string.account) + ": " + _this.account;
        // The org line is appended only when accountOrgId is non-empty, so the subtitle has one or
        // two lines.
        if (!_this.accountOrgId.equals("")) subTitle += ("\n") + _this.accountOrgId;

        PaymentSheetDialog dialog = new PaymentSheetDialog();

        // Every payment field is passed as a fragment argument under these keys; imageURL is
        // always empty here.
        Bundle tempBundle = new Bundle();
        tempBundle.putString("account", _this.account);
        tempBundle.putString("payDate", payDate);
        tempBundle.putString("title", title);
        tempBundle.putString("subTitle", subTitle);
        tempBundle.putString("sumTotal1", _this.paymentAdapter.getItem(Position).sumTotal1);
        tempBundle.putString("sumTotal2", _this.paymentAdapter.getItem(Position).sumTotal2);
        tempBundle.putStringArray("payList", payList.toArray(new String[0]));
        tempBundle.putInt("icon", icon);
        tempBundle.putInt("iconColor", iconColor);
        tempBundle.putString("imageURL", "");
        tempBundle.putString("ofdId", ofdId);

        dialog.setArguments(tempBundle);

        dialog.show(_this.getChildFragmentManager(), "PaymentDetailFragment");
    }

}
