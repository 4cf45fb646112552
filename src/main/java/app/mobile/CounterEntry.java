/*
 * Holds one counter reading: its date, two values and the amount.
 */
package app.mobile;

import java.util.Date;

public final class CounterEntry {
        public Date date;
        public int nValue;
        public int pValue;
        public int amount;
    }
