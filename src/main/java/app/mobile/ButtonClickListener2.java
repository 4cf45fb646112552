/*
 * Click handler for PhoneAuthFragment, with kind choosing the action. 0 hides the keyboard and
 * switches to the terms panel, 1 hides the keyboard and starts LookupTask in mode 0, 2 starts
 * LookupTask in mode 1 without touching the keyboard, and any other value opens an external link
 * in a browser. Every branch works only through fields and views of the shared fragment.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ButtonClickListener2 implements View.OnClickListener{

    public final PhoneAuthFragment fragment;
    public final int kind;

    public ButtonClickListener2(PhoneAuthFragment dp, int kind)
    {
        this.kind = kind;
        fragment = dp;
    }

    @Override
    public final void onClick(View v)
    {

        switch (kind) {
            case 0:
                final PhoneAuthFragment dp = fragment;
        // устанавливаем видимость окон
                // прячем окна ввода и подтверждения, показываем окно
                // с условиями
                View view = dp.getActivity().getCurrentFocus();
                // getCurrentFocus is null when no view has focus, and then there is no window
                // token to hide the keyboard from.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)dp.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                dp.inputLayout.setVisibility(View.GONE);
                dp.userTermsLayout.setVisibility(View.VISIBLE);
                dp.confirmLayout.setVisibility(View.GONE);
                return;
            case 1:
                final PhoneAuthFragment dp2 = fragment;
        View view2 = dp2.getActivity().getCurrentFocus();
        if (view2 != null){
            InputMethodManager imm = (InputMethodManager)dp2.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
        }
        // запускаем запрос в асинхронном процессе
        LookupTask change = new LookupTask(dp2,0);
        // A fresh LookupTask is created on each click because an AsyncTask can be executed only
        // once.
        change.execute(new Void[0]);
        return;
            case 2:
        final PhoneAuthFragment dp3 = fragment;
        // запускаем запрос в асинхронном процессе
        LookupTask change2 = new LookupTask(dp3,1);
                change2.execute(new Void[0]);
                return;
            default:
        final PhoneAuthFragment dp4 = fragment;
        // открываем ссылку, по возможности в Chrome
        Uri uri = Uri.parse(dp4.dbHelper.buildUrl(dp4.account, dp4.phone, dp4.orgType));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
                dp4.startActivity(intent);
                } 

                catch (ActivityNotFoundException ex) {
                    // при неудаче открываем в любом браузере
                    intent.setPackage(null);
                    dp4.startActivity(intent);
        }
}
}
}
