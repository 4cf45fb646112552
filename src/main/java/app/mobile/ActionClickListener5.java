/*
 * Handles taps on the account screen's action controls, one listener instance per control, with
 * the integer given at construction choosing what the tap does. Most codes open another activity
 * with the fragment's account number as an extra, or ask the host MainActivity to navigate to a
 * named section; the cast assumes the fragment sits in MainActivity. Code 2 replaces the
 * fragment's dialog with a yes/no removal question, and any code outside 0 to 11 shows that dialog
 * instead.
 */
package app.mobile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;


public final class ActionClickListener5 implements View.OnClickListener {
    public final int action;
    public final MyAccountFragment fragment;

    /**
     * Dismisses the fragment's open dialog before building the confirmation, so only one dialog
     * shows. The message fills the account number into the string resource's placeholder, and the
     * answer goes to DialogClickListener2 with 1 for yes and 0 for no.
     */
    final void confirmRemoval(View view) {
        this.fragment.dialog.dismiss();
        AlertDialog.Builder ab = new AlertDialog.Builder(this.fragment.getActivity());
        ab.setMessage(String.format(this.fragment.getString(R.string.recurrent_remove_question), new Object[]{this.fragment.accountNo}));
        ab.setPositiveButton(this.fragment.getString(R.string.yes), new DialogClickListener2(this, 1));
        ab.setNegativeButton(this.fragment.getString(R.string.no), new DialogClickListener2(this, 0));
        ab.create();
        ab.show();
    }

    public ActionClickListener5(MyAccountFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                // An empty tariff name opens the about screen in mode 1 for this account;
                // otherwise the host switches to its bonus section.
                if (this.fragment.tariffName.isEmpty()) {
                    Intent intent = new Intent(this.fragment.getActivity(), BonusAboutActivity.class);
                    intent.putExtra("account", this.fragment.accountNo);
                    intent.putExtra("mode", 1);
                    this.fragment.startActivity(intent);
                    return;
                } else {
                    ((MainActivity) this.fragment.getActivity()).navigateTo("bonus");
                    return;
                }
            case 1:
                Intent promo = new Intent(this.fragment.getActivity(), PromoActivity.class);
                promo.putExtra("promo", this.fragment.promoAction);
                this.fragment.startActivity(promo);
                return;
            case 2:
                confirmRemoval(v);
                return;
            case 3:
                Intent verify = new Intent(this.fragment.getActivity(), VerifyActivity.class);
                verify.putExtra("account", this.fragment.accountNo);
                this.fragment.startActivity(verify);
                return;
            case 4:
                ((MainActivity) this.fragment.getActivity()).toggleAccountDialog();
                return;
            case 5:
                ((MainActivity) this.fragment.getActivity()).navigateTo("notification");
                return;
            case 6:
                Intent change = new Intent(this.fragment.getActivity(), EditAccountActivity.class);
                change.putExtra("account", this.fragment.accountNo);
                // Both extras carry the same current account number.
                change.putExtra("prevAccount", this.fragment.accountNo);
                this.fragment.startActivity(change);
                return;
            case 7:
                ((MainActivity) this.fragment.getActivity()).navigateTo("payment");
                return;
            case 8:
                ((MainActivity) this.fragment.getActivity()).navigateTo("countval");
                return;
            case 9:
                ((MainActivity) this.fragment.getActivity()).navigateTo("services");
                return;
            case 10:
                // A blank or whitespace-only banner address does nothing. Otherwise the address
                // opens with a view intent, and a failure to start it, such as no app handling the
                // link, is only printed.
                if (!this.fragment.bannerUrl.trim().equals("")) {
                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(this.fragment.bannerUrl));
                    try {
                        this.fragment.startActivity(browserIntent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            case 11:
                ((MainActivity) this.fragment.getActivity()).navigateTo("balance");
                return;
            default:
                this.fragment.dialog.show();
                return;
        }
    }
}
