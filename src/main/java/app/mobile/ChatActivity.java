/*
 * Hosts a Webim chat view for one account. onCreate reads the account's stored info, closes the
 * database, and builds a session through WebimSessionHelper with this activity as the fatal error
 * handler. It then resumes the session, attaches an unread-count listener and hands the session to
 * the ChatView. The lifecycle callbacks resume the session in onStart and onResume, pause it in
 * onPause and destroy it in onDestroy. onError turns each fatal error type into a message, but
 * shows it only for two of those types.
 */
package app.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import ru.webim.android.sdk.FatalErrorHandler;
import ru.webim.android.sdk.Webim;
import ru.webim.android.sdk.WebimError;
import ru.webim.android.sdk.WebimSession;
import ru.webim.chatview.ui.ChatView;

public class ChatActivity extends androidx.appcompat.app.AppCompatActivity implements FatalErrorHandler {
    public DatabaseHelper dbHelper;
    /**
     * Created once in onCreate; every lifecycle callback below uses it, so it must exist before
     * onStart runs.
     */
    public WebimSession session;

    @Override
    public final void attachBaseContext(final Context base) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        final Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.chat);

        setSupportActionBar(toolbar);

        final String account = getIntent().getExtras().getString("account", "");

        dbHelper = new DatabaseHelper(this);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Only the account info is needed from the database, so the connection is closed straight
        // after this read.
        final AccountInfo accountInfo = dbHelper.getAccountInfo(database, account);
        database.close();
        final String chatAccount = getIntent().getExtras().getString("chatAccount", "");



        final Webim.SessionBuilder sessionBuilder = WebimSessionHelper.createSessionBuilder(this, accountInfo, chatAccount);
        // Registered before build so that fatal errors from the built session are delivered to
        // onError.
        sessionBuilder.setErrorHandler(this);
        session = sessionBuilder.build();
        // Resumed here at once, and again by onStart and onResume on the normal launch path.
        session.resume();


            WebimSession sess = session;

        // Attaches UnreadCountListener with the account info, the flag false and the same session.
        sess.getStream().setUnreadByVisitorMessageCountChangeListener(
                new UnreadCountListener(this, accountInfo, false, sess));

        final ChatView view = findViewById(R.id.webimChatView);
        // The chat view is given the same session whose lifecycle this activity drives.
        view.setSession(session);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        session.resume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        session.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        session.resume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Destroyed after super.onDestroy, and no session calls happen after this point.
        session.destroy();
    }

    @Override
    public final void onError(final WebimError webimError) {
        String errorString;

        // The reported error type is cast to FatalErrorType so the switch below can select a
        // localized string resource.
        FatalErrorType type = (FatalErrorType) webimError.getErrorType();

        switch (type) {
            case UNKNOWN:
                errorString = getString(R.string.chat_error_unknown);
                break;
            case ACCOUNT_BLOCKED:
                errorString = getString(R.string.chat_error_account_blocked);
                break;
            case VISITOR_BANNED:
                errorString = getString(R.string.chat_error_visitor_banned);
                break;
            case WRONG_PROVIDED_VISITOR_HASH:
                errorString = getString(R.string.chat_error_wrong_provided_visitor_hash);
                break;
            case PROVIDED_VISITOR_EXPIRED:
                errorString = getString(R.string.chat_error_provided_visitor_expired);
                break;
            case INCORRECT_SERVER_ANSWER:
                errorString = getString(R.string.chat_error_incorrect_server_answer);
                break;
            case GENERAL_SECURITY_ERROR:
                errorString = getString(R.string.chat_error_secutity);
                break;
            default:
                // Types without a dedicated resource fall back to the error text supplied with the
                // error.
                errorString = webimError.getErrorString();
                break;
        }


        // Only blocked-account and banned-visitor errors are shown to the user, as a long toast;
        // other types build a message but display nothing.
        if (webimError.getErrorType() == FatalErrorType.ACCOUNT_BLOCKED
                || webimError.getErrorType() == FatalErrorType.VISITOR_BANNED) {
            Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
        }
    }
}
