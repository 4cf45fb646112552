/*
 * Handles clicks for three kinds of button on DocumentUploadFragment, chosen by the action code
 * fixed at construction. Code 0 opens a URL built from the fragment's account, name and tariff
 * type in a browser, and code 1 opens a file picker that allows several files. Any other code
 * checks the fragment's phone, attached files and e-mail, then starts a RequestTask. The
 * fragment's fields are read at click time, so the checks use whatever the fragment holds when the
 * button is pressed.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final DocumentUploadFragment fragment;

    public ActionClickListener2(DocumentUploadFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                DocumentUploadFragment fragment1 = fragment;
                // Открываем Chrome напрямую
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment1.dbHelper.buildUrl(fragment1.account, fragment1.name, fragment1.tariffType)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // новая задача
                // Setting the package sends the intent only to Chrome. If Chrome is not installed,
                // startActivity throws ActivityNotFoundException and the catch clears the package
                // so the system can choose any app.
                intent.setPackage("com.android.chrome");
                try {
                    fragment1.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Иначе любой установленный браузер
                    intent.setPackage(null);
                    fragment1.startActivity(intent);
                }
                break;
            case 1:
                // Выбор файла
                Intent intent_upload = new Intent(Intent.ACTION_GET_CONTENT);
                intent_upload.setType("*/*");
                intent_upload.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent_upload.setAction(Intent.ACTION_GET_CONTENT);
                fragment.startActivityForResult(intent_upload, 1);
                break;
            default:
                // Проверка данных и отправка
                ArrayList files = fragment.files;
                // The checks run in the order phone, files, e-mail, size, and only the first
                // failure is reported. For example, a 9-character phone shows phone_err even when
                // no files are attached.
                if (fragment.phone.length() < 10) { // проверка mob. номера
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.phone_err), Toast.LENGTH_LONG).show();
                } else if (files.size() < 1) { // проверка наличия документа
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.doc_err), Toast.LENGTH_LONG).show();
                } else if (!(Patterns.EMAIL_ADDRESS.matcher(fragment.email).matches())) { // e-mail
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.email_err), Toast.LENGTH_LONG).show();
                } else {
                    // загружаемые документы не должны превышать 5Mb
                    for (int i = 0; i < files.size(); i++) {
                        // 5242880 is 5 × 1024 × 1024 bytes. The first oversized file shows the
                        // error and returns before the RequestTask is created, so nothing is sent.
                        if (((UploadItem) files.get(i)).size > 5242880) {
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.size_limit_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // все проверки пройдены и можно отправлять
                    new RequestTask(fragment, 0).execute();
                }
                break;
        }
    }
}
