package app.mobile;

import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Слушатель изменений типа отчёта в отчётности (например, для радио-группы).
 *
 * <p>Активность ({@link ReportActivity}) для отображения поля ввода ({@link TextInputLayout}),
 * установки текста кнопки и режима. Назначение:
 * <ul>
 *   <li>Скрытие/показ поля ввода в зависимости от выбора (open/mail).</li>
 *   <li>Установка текста кнопки (Open/Send).</li>
 *   <li>Обновление isOpenMode в активности.</li>
 * </ul>
 *
 * @see ReportActivity
 * @see RadioGroup.OnCheckedChangeListener
 */
public final class ReportTypeListener implements RadioGroup.OnCheckedChangeListener {
    public final ReportActivity activity;
    public final TextInputLayout inputLayout;

    public ReportTypeListener(ReportActivity activity, TextInputLayout inputLayout) {
        this.activity = activity;
        this.inputLayout = inputLayout;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        TextInputLayout inputLayout = this.inputLayout;
        ReportActivity activity = this.activity;

        // Any other id, including -1 after the group is cleared, takes the mail branch.
        // Visibility, button text and isOpenMode change together, so the label always matches the
        // mode.
        if (checkedId == R.id.radioOpen) {
            inputLayout.setVisibility(View.GONE);
            activity.actionButton.setText(activity.getString(R.string.open));
            activity.isOpenMode = true;
        } else {
            inputLayout.setVisibility(View.VISIBLE);
            activity.actionButton.setText(activity.getString(R.string.send_to_mail));
            activity.isOpenMode = false;
        }
    }
}
