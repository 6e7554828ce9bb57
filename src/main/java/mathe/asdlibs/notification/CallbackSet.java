package mathe.asdlibs.notification;

import android.util.SparseArray;

/**
 * Entries kept by task id.
 */
public class CallbackSet<T> extends SparseArray<T> {
}
