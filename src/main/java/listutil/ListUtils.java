package listutil;

import java.util.ArrayList;

public final class ListUtils {
    private ListUtils() {
    }

    /** The n-th item from the end of list: 1 is the last one. */
    public static Object getItem(int n, ArrayList<?> list) {
        return list.get(list.size() - n);
    }
}
