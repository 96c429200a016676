// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK works through an
// Android-native library and the vendor's cloud server, neither of which runs here. Per-user
// settings; the stand-in keeps no local message storage in any case.
package com.tencent.imsdk;

public class TIMUserConfig {
    boolean storage = true;

    public TIMUserConfig disableStorage() {
        storage = false;
        return this;
    }
}
