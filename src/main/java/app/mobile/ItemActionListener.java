package app.mobile;

import android.view.View;

/**
 * One callback for every item action; tag tells them apart.
 */
public interface ItemActionListener {

    /**
     * Нотификация о действии пользователя.
     *
     * @param view вью, породившее событие.
     * @param index позиция элемента.
     * @param tag строковый параметр события.
     */
    void onItemAction(View view, int index, String tag);

}
