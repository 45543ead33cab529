// Stand-in for the Baidu location SDK (a location server, not served here).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
