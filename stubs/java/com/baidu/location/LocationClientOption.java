// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    // Milliseconds between fixes; under 1000 means one fix only.
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
