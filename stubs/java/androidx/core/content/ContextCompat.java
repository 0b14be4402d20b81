/*
 * Stand-in for androidx.core's ContextCompat (no registry here serves androidx.core): the called
 * members, handing on to the platform's own calls.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
