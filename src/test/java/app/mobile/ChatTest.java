/*
 * Drives the support chat through Robolectric against stub server endpoints, starting every test
 * from a PIN sign-in and the main shell. mainWithChat registers a chat account with ChatEndpoints
 * before sign-in and then waits until the main screen has stored a chat key in AppState, so the
 * other helpers can rely on a fetched key. openChat taps the account's row on the chat page,
 * captures the intent that tap fires and builds ChatActivity from it. messages and send reach the
 * chat view by walking its child views by index, and read takes the chat log straight from the
 * app's files directory.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.ChatEndpoints;

/**
 * Support chat: the chat page and a chat, the chat log, chat push off, the chat key fetched and the
 * sessions resumed as the main screen starts, with the chat tab's unread badge.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * Title of the chat page row that opens the account's chat; tap matches row titles exactly, so
     * this must equal the row text character for character.
     */
    static final String ADDRESS = "ул. Ленина, д. 1, кв. 5";

    /**
     * Runs before each test; with the key emptied, mainWithChat's wait for a non-empty key can
     * only end on a key fetched in this test.
     */
    @Before
    public void forgetTheChatKey() {
        // Process-wide state outlives a test under Robolectric.
        AppState.chatKey = "";
    }

    /** Signs in with an account whose company has a support chat; the main screen, its chat key fetched. */
    static MainActivity mainWithChat() {
        // Registered before sign-in because the chat key is fetched while the main screen starts;
        // registering later would leave the wait below with no key to see.
        ChatEndpoints.giveChatAccount("100200300", "energo");
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        // An empty key means the fetch has not finished yet, since the @Before method cleared any
        // key left from an earlier test.
        AppTestSupport.waitFor(() -> !AppState.chatKey.isEmpty());
        // The main screen asks for the notification permission as it starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * Selecting the tab replaces the fragment container's content later, not at once, so the cast
     * below is made only after the wait sees a ChatListFragment there.
     */
    static ChatListFragment openChatPage(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_chat);
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChatListFragment);
        return (ChatListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the row of the chat page with that title. */
    static void tap(ChatListFragment page, String title) {
        ListView list = page.getView().findViewById(R.id.listView);
        // Walks the adapter rather than the ListView's children, so rows not laid out are found
        // too; the first row whose title matches is clicked, with position and id both set to i.
        // Every row is cast to MenuItem2.
        for (int i = 0; i < page.adapter.getCount(); i++) {
            if (((MenuItem2) page.adapter.getItem(i)).title.equals(title)) {
                list.performItemClick(page.adapter.getView(i, null, list), i, i);
                return;
            }
        }
        // A title with no row fails the test here rather than letting it go on with nothing
        // tapped.
        throw new AssertionError("no row " + title);
    }

    static ChatActivity openChat(MainActivity main) {
        // Drops intents already started, such as the permission request, so nextStarted below
        // returns the intent fired by this tap.
        shadowOf(main).clearNextStartedActivities();
        tap(openChatPage(main), ADDRESS);
        Intent chat = AppTestSupport.nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Robolectric does not launch the captured intent; the activity is built from it here and
        // taken through setup, so it sees exactly the extras the chat page put in.
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
    }

    /** The chat view's messages, one "sender: text" a line. */
    static String messages(ChatActivity chat) {
        // The message rows are the children of the chat view's first child's first child; each row
        // is cast to TextView, so this depends on that exact view tree.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.webimChatView)).getChildAt(0)).getChildAt(0);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) texts.append(((TextView) list.getChildAt(i)).getText()).append('\n');
        return texts.toString();
    }

    static void send(ChatActivity chat, String text) {
        // The input bar is the chat view's second child: its first child is the text field and its
        // second the send button clicked below.
        ViewGroup bar = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.webimChatView)).getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText(text);
        bar.getChildAt(1).performClick();
    }

    static File log(MainActivity main) {
        // The log lives under this fixed name in the app's files directory; the share test expects
        // the same name in the content URI.
        return new File(main.getFilesDir(), "webim_log.txt");
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.nio.file.NoSuchFileException e) {
            // Not written yet, or just removed by "clear logs" on its background thread.
            return "";
        } catch (java.io.IOException e) {
            // Read errors other than a missing file fail the test instead of passing off as an
            // empty log.
            throw new AssertionError(e);
        }
    }

    @Test
    public void chatPageOpensTheAccountsChatWhereTwoMessagesAreAnswered() {
        MainActivity main = mainWithChat();
        ChatActivity chat = openChat(main);
        assertEquals("100200300", chat.getIntent().getStringExtra("account"));
        assertEquals("energo", chat.getIntent().getStringExtra("chatAccount"));

        send(chat, "Когда придёт квитанция?");
        // Every sent message is answered by one operator reply, so two lines mean the first
        // message and its answer are both shown; after the second send the count must reach four.
        AppTestSupport.waitFor(() -> messages(chat).split("\n").length == 2);
        send(chat, "Спасибо");
        AppTestSupport.waitFor(() -> messages(chat).split("\n").length == 4);
        assertEquals("Иванов Иван Иванович: Когда придёт квитанция?\n"
                + "Оператор: Получили ваше сообщение «Когда придёт квитанция?». Ответим в ближайшее время.\n"
                + "Иванов Иван Иванович: Спасибо\n"
                + "Оператор: Получили ваше сообщение «Спасибо». Ответим в ближайшее время.\n", messages(chat));
    }

    @Test
    public void aChatPageLeftForAnotherTabNoLongerReloads() {
        MainActivity main = mainWithChat();
        ChatListFragment page = openChatPage(main);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_settings);
        // A null view means the page went through onDestroyView when the settings tab replaced it.
        AppTestSupport.waitFor(() -> page.getView() == null);
        page.chats.clear();
        // sendBroadcastSync calls the receivers on this thread before it returns, so the check
        // right after sees at once whether the left page reloaded; the cleared list makes any
        // reload show as rows.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("updateCht"));
        assertTrue(page.chats.isEmpty());
    }

    @Test
    public void withoutTheServerTheChatDoesNotOpen() {
        MainActivity main = mainWithChat();
        ChatListFragment page = openChatPage(main);
        // Stopped only after the chat page has loaded, so only the request made by the tap meets
        // the missing server.
        support.server.stop();
        tap(page, ADDRESS);
        AppTestSupport.waitFor(() -> main.getString(R.string.data_error).equals(ShadowToast.getTextOfLatestToast()));
        // Besides the error toast, no activity was started: the chat did not open.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aBlockedChatAccountIsReportedAndTakesNoMessages() {
        MainActivity main = mainWithChat();
        // Blocked after the key was fetched, so sign-in and the chat page still work and only the
        // chat session meets the block.
        ChatEndpoints.blockChatAccount("energo");
        ChatActivity chat = openChat(main);
        AppTestSupport.waitFor(() -> chat.getString(R.string.chat_error_account_blocked).equals(ShadowToast.getTextOfLatestToast()));
        send(chat, "Алло");
        // Unblocking lets the second visit below start a working session for the same account.
        ChatEndpoints.blockChatAccount(null);
        // The ended session sends nothing: a later visitor session of the account finds no messages.
        ChatActivity again = openChat(main);
        send(again, "Снова здравствуйте");
        AppTestSupport.waitFor(() -> messages(again).contains("«Снова здравствуйте»"));
        // The transcript is the failure message, so a leaked "Алло" is shown in full.
        assertFalse(messages(again), messages(again).contains("Алло"));
    }

    @Test
    public void chatLogIsSharedAndCleared() {
        MainActivity main = mainWithChat();
        ChatActivity chat = openChat(main);
        send(chat, "Проверка журнала");
        // The log is written in the background, so the wait polls until the send request's
        // endpoint name appears.
        AppTestSupport.waitFor(() -> read(log(main)).contains("webim/chat_send"));
        assertTrue(read(log(main)).contains("Проверка"));

        ChatListFragment page = openChatPage(main);
        tap(page, main.getString(R.string.logs));
        Intent chooser = AppTestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The log is shared through the app's content provider URI, not as a file path.
        assertEquals(Uri.parse("content://app.mobile.provider/files/webim_log.txt"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(page, main.getString(R.string.clear_logs));
        // The sessions go on logging their polls, but the sent message is gone from the log.
        AppTestSupport.waitFor(() -> !read(log(main)).contains("webim/chat_send"));
    }

    @Test
    public void withoutAChatLogThereIsNothingToShare() {
        ChatEndpoints.giveChatAccount("100200300", "energo");
        Intent start = PinAndMainTest.signInWithPin();
        // Without the server no chat key comes, so no chat session is opened and nothing is logged.
        support.server.stop();
        MainActivity main = MainShellTest.open(start);
        ChatListFragment page = openChatPage(main);
        shadowOf(main).clearNextStartedActivities();
        tap(page, main.getString(R.string.logs));
        // Runs the tap's pending main-thread work so that a share, had one been started, would be
        // visible to the checks below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(log(main).exists());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void disablePushSetsTheTokenNoneOnEveryAccountsSession() {
        ChatEndpoints.giveChatAccount("100200301", "energo");
        MainActivity main = mainWithChat();
        // Opened with "mode" 2 to sign in the second account next to the first; nextStarted
        // consumes the intent it starts once the sign-in succeeds.
        AuthActivity add = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("mode", 2)).setup().get();
        SignInTest.enter(add, "100200301", "secret2");
        AppTestSupport.nextStarted(add);
        ChatListFragment page = openChatPage(main);
        // Two account rows, one per signed-in account, plus four more rows.
        assertEquals(2 + 4, page.adapter.getCount());

        tap(page, main.getString(R.string.disable_push));
        // The stub keeps one token entry per chat session, so two entries mean both accounts'
        // sessions got the new token.
        AppTestSupport.waitFor(() -> ChatEndpoints.PUSH_TOKENS.size() == 2);
        for (String account : new String[] {"100200300", "100200301"}) {
            String token = null;
            for (java.util.Map.Entry<String, String> e : ChatEndpoints.PUSH_TOKENS.entrySet()) {
                // Entries are found by their key prefix "energo|1_" plus the account number and
                // "_"; if several match, the last one seen is kept.
                if (e.getKey().startsWith("energo|1_" + account + "_")) token = e.getValue();
            }
            // Push counts as off when the stored token ends in ":none"; the whole token map is the
            // failure message.
            assertTrue(account + " " + ChatEndpoints.PUSH_TOKENS, token != null && token.endsWith(":none"));
        }
    }

    @Test
    public void anOperatorsMessageShowsOnTheChatTabUntilRead() {
        ChatEndpoints.giveChatAccount("100200300", "energo");
        // Queued before the main screen opens so the message is already there when the sessions
        // are resumed at start.
        ChatEndpoints.operatorWrites("100200300", "Ваш платёж получен");
        MainActivity main = MainShellTest.open(PinAndMainTest.signInWithPin());
        shadowOf(main).clearNextStartedActivities();
        // The tab badge shows "1" without the chat page being opened, so the unread count comes
        // from the sessions resumed at start.
        AppTestSupport.waitFor(() -> "1".contentEquals(main.chatBadge.getText()) && main.chatBadge.getVisibility() == View.VISIBLE);
        ChatListFragment page = openChatPage(main);
        // Row 0 is the account's chat row, and it carries the same unread count.
        AppTestSupport.waitFor(() -> ((MenuItem2) page.adapter.getItem(0)).badgeCount == 1);

        ChatActivity chat = openChat(main);
        AppTestSupport.waitFor(() -> messages(chat).contains("Оператор: Ваш платёж получен"));
        // Reading the chat in ChatActivity hides the tab badge in the main screen.
        AppTestSupport.waitFor(() -> main.chatBadge.getVisibility() == View.GONE);
    }
}
