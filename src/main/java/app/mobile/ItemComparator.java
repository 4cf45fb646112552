/*
 * Orders objects for sorting, with kind choosing what is compared. Kinds 0 to 6 compare the label
 * or name strings of list items, kind 7 compares the string keys of map entries, and any other
 * kind compares byte arrays.
 */
package app.mobile;

import java.util.Comparator;
import java.util.Map;

//---- Вспомогательный класс для сортировки --------
public final class ItemComparator implements Comparator<Object> {

    public final int kind;

    public ItemComparator(int v) { kind = v; }

    @Override
    public int compare(Object o1, Object o2) {
        // Each case casts both arguments to its own type, so pairing a kind with the wrong element
        // type throws ClassCastException. String compareTo is case-sensitive, so "Zeta" sorts
        // before "alpha".
        switch (kind) {
            case 0: {
                AmountItem car1 = (AmountItem) o1;
                AmountItem car2 = (AmountItem) o2;
                int flag = PayActivity.INITIAL_FLAG;
                return car1.label.compareTo(car2.label);
            }
            case 1: {
                AmountItem car1 = (AmountItem) o1;
                AmountItem car2 = (AmountItem) o2;
                return car1.label.compareTo(car2.label);
            }
            case 2: {
                ServiceItem2 car1 = (ServiceItem2) o1;
                ServiceItem2 car2 = (ServiceItem2) o2;
                int defaultValue = PaymentTransferActivity.DEFAULT_VALUE;
                return car1.label.compareTo(car2.label);
            }
            case 3: {
                Provider car1 = (Provider) o1;
                Provider car2 = (Provider) o2;
                int defaultValue = PaymentTransferActivity.DEFAULT_VALUE;
                return car1.name.compareTo(car2.name);
            }
            case 4: {
                ServiceItem2 car1 = (ServiceItem2) o1;
                ServiceItem2 car2 = (ServiceItem2) o2;
                int defaultValue = PaymentTransferActivity.DEFAULT_VALUE;
                return car1.label.compareTo(car2.label);
            }
            case 5: {
                ServiceItem2 car1 = (ServiceItem2) o1;
                ServiceItem2 car2 = (ServiceItem2) o2;
                int defaultIndex = RefundActivity.DEFAULT_INDEX;
                return car1.label.compareTo(car2.label);
            }
            case 6: {
                ServiceItem2 item1 = (ServiceItem2) o1;
                ServiceItem2 item2 = (ServiceItem2) o2;
                int code = RestructuringActivity.requestCode;
                return item1.label.compareTo(item2.label);
            }
            case 7: {
                Map.Entry<String, ?> a = (Map.Entry<String, ?>) o1;
                Map.Entry<String, ?> b = (Map.Entry<String, ?>) o2;
                return a.getKey().compareTo(b.getKey());
            }
            default: {
                // Shorter arrays sort first whatever they hold, so {9} comes before {1, 0}. Arrays
                // of equal length are compared element by element.
                byte[] o1c = (byte[]) o1;
                byte[] o2c = (byte[]) o2;
                if (o1c.length == o2c.length) {
                    for (int i = 0; i < o1c.length; i++) {
                        if (o1c[i] != o2c[i]) {
                            // Bytes are signed, so 0x80 (-128) sorts before 0x01. For {1, 2}
                            // against {1, 5} the result is 2 - 5 = -3.
                            return o1c[i] - o2c[i];
                        }
                    }
                    return 0;
                }
                // Arrays of different length return the difference of their lengths, for example 2
                // - 3 = -1 for a two-byte array against a three-byte one.
                return o1c.length - o2c.length;
            }
        }
    }
}
