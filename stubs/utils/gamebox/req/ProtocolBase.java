// Stand-in for utils.gamebox.req.ProtocolBase (outside code that can't be had here). Its caller
// uses no result or effect of it, so the stand-in sends nothing.
package utils.gamebox.req;

import android.content.Context;

public class ProtocolBase {

    public static void postRequest(Context context) {
    }
}
