// Stand-in for the AMap navigation SDK's base activity (not served here). Permissions are granted by the
// manifest (target SDK 22), so it adds nothing to Activity.
package com.amap.api.navi;

import android.app.Activity;

public class CheckPermissionsActivity extends Activity {
}
