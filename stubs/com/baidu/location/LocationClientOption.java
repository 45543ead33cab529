// Stand-in for the Baidu location SDK (a location server, not served here): how often the client asks for fixes.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan = 1000;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
