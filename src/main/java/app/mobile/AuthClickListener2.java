/*
 * Handles the two buttons of AuthFragment, chosen by the action code. Code 0 copies the typed
 * password onto the fragment and runs AccountTask with code 3. Any other code opens
 * ResetPassActivity in mode 2, passing the fragment's account as both account extras and its
 * organization id.
 */
package app.mobile;

import android.content.Intent;
import android.view.View;

public final class AuthClickListener2 implements View.OnClickListener {

    public final AuthFragment owner;
    public final int action;

    public AuthClickListener2(AuthFragment fragment, int actionType) {
        this.action = actionType;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            default:

                Intent intent = new Intent(owner.getActivity(), ResetPassActivity.class);
                intent.putExtra("mode", 2);
                intent.putExtra("prevAccount", owner.account);
                intent.putExtra("inputAccount", owner.account);

                intent.putExtra("org_id", owner.orgId);

                owner.startActivity(intent);
                break;

            case 0:

                // Stored on the fragment, which is the object handed to the task.
                owner.enteredPassword = owner.passwordInput.getText().toString();
                new AccountTask(3, owner).execute();
                break;

        }
    }
}
