/*
 * Keeps the phone sign-in fragment's state and buttons in step with what the user types. Mode 0
 * watches the phone field: it parses the text with the Russian phone mask, stores the unformatted
 * number without a plus sign in fragment.phone, and enables firstButton only at the full formatted
 * length. Any other mode enables secondButton when the text is not blank and copies the raw text
 * to unusedText2. Only afterTextChanged acts; the other two hooks call empty methods.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

// - слушатель полей формы
public final class FieldWatcher2  implements TextWatcher {
    public final int mode;

    @Override
    public final void afterTextChanged(Editable ed){
        int state = mode;
    switch (state) {
        case 0:
                final String source = ed.toString();

    // разбираем введённый номер по маске телефона
    final ru.tinkoff.decoro.MaskImpl programId = ru.tinkoff.decoro.MaskImpl.createTerminated(ru.tinkoff.decoro.slots.PredefinedSlots.RUS_PHONE_NUMBER);
    // A new mask is built on each change and the whole field text is inserted at position 0, so
    // the parsed number always reflects the full current text.
    programId.insertAt(0, source);

    final String formatedNumber = programId.toUnformattedString().replace("+", "");

                final PhoneAuthFragment dp_a = fragment;
    // присваиваем полю для хранения номера телефона значение поля ввода
    dp_a.phone = (formatedNumber);

    // кнопка активна только при полностью введённом номере (18 символов)
    if (source.length() != 18) {
        // A number shaped like +7 (912) 345-67-89 is exactly 18 characters, so the button is
        // enabled with the last digit.
        dp_a.firstButton.setEnabled(false);
    } else {
        dp_a.firstButton.setEnabled(true);
    }
            return;
        default:
    // проверяет строку на пробелы и изменяет состояние кнопки
    if (ed.toString().trim().equals("")) {
        final PhoneAuthFragment dp_b = fragment;
        dp_b.secondButton.setEnabled(false);
    } else {
        final PhoneAuthFragment dp_c = fragment;
        dp_c.secondButton.setEnabled(true);
    }
    // записываем строку ввода во вспомогательную переменную
    final PhoneAuthFragment dp_d = fragment;
    // unusedText2 gets the untrimmed text, spaces included.
    dp_d.unusedText2 = (ed.toString());
    }
    }

    public final PhoneAuthFragment fragment;

    public FieldWatcher2(PhoneAuthFragment dp, int state)
    {
        this.mode = state;
        this.fragment =dp;
    }

    private final void ignoreC(int start, int count, int after, CharSequence text) {}

    private final void ignoreA(int start, int count, int after, CharSequence text) {}

    private final void ignoreD(int start, int before, int count, CharSequence text) {}

    private final void ignoreB(int start, int before, int count, CharSequence text) {}

    @Override
    public final void onTextChanged(CharSequence text, int start, int count, int after) {
        int state = mode;
        switch (state) {
        case 0: ignoreA(start, start, start, text);
                return;
        default: ignoreB(start, start, start, text);
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int a, int b, int c) {
        int state = mode;
        switch(state) {
            case 0: ignoreC(a, b, c, text);
                return;
            default: ignoreD(a, b, c, text);
                return;
        }
    }
};
