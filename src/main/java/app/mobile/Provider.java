/*
 * A serializable name and value pair that also carries a list of items, empty at creation.
 */
package app.mobile;

import java.io.Serializable;
import java.util.ArrayList;

public final class Provider implements Serializable {

    public final ArrayList items = new ArrayList();
    public final String name;
    public final String value;

    public Provider(String pName, String pValue) {
        name = pName;
        value = pValue;
    }
}
