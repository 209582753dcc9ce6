// Stand-in for the support library's notification bundle helpers (obfuscated as b.e.d.d), with
// only the members that lockservice calls.
package b.e.d;

import android.app.Notification;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

public class d {
    /** Each non-null bundle at its index in the list; null when there is none. */
    public static SparseArray<Bundle> a(List<Bundle> list) {
        SparseArray<Bundle> array = null;
        for (int i = 0; i < list.size(); i++) {
            Bundle bundle = list.get(i);
            if (bundle != null) {
                if (array == null) {
                    array = new SparseArray<>();
                }
                array.put(i, bundle);
            }
        }
        return array;
    }

    /** The bundle for an action; c_2 carries no extras, so it is empty. */
    public static Bundle b(c_2 action) {
        return new Bundle();
    }

    /** The extras of an action added to the builder. */
    public static Bundle d(Notification.Builder builder, c_2 action) {
        return b(action);
    }
}
