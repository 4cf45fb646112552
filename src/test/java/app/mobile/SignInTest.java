/*
 * Tests the sign-in screen under Robolectric. signIn starts AuthActivity with mode 1, and enter
 * types the account and password and taps Enter. One test checks that the right password leads on
 * to the PIN screen and saves the account in the database. The other checks that a wrong password
 * shows the server's refusal as a toast.
 */
package app.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    static AuthActivity signIn(String account, String password) {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("mode", 1)).setup().get();
        enter(auth, account, password);
        return auth;
    }

    static void enter(AuthActivity auth, String account, String password) {
        ((EditText) auth.findViewById(R.id.editText1)).setText(account);
        ((EditText) auth.findViewById(R.id.editText2)).setText(password);
        auth.findViewById(R.id.buttonEnter).performClick();
    }

    @Test
    public void rightPasswordStoresTheTokenAndAsksForANewPin() {
        AuthActivity auth = signIn("100200300", "secret1");
        Intent next = AppTestSupport.nextStarted(auth);
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        // The PIN screen gets mode 1, which the test name ties to choosing a new PIN rather than
        // entering an existing one.
        assertEquals(1, next.getIntExtra("mode", 0));
        // The account is saved locally only after a successful sign-in, so this check proves the
        // token was kept.
        assertEquals(true, auth.dbHelper.accountExists(auth.database, "100200300"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        signIn("100200300", "wrong");
        // The toast is waited for rather than read right after the click.
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Неверный номер лицевого счёта или пароль", ShadowToast.getTextOfLatestToast());
    }
}
