// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK works through an
// Android-native library and the vendor's cloud server, neither of which runs here.
package com.tencent.imsdk;

public enum TIMConversationType {
    Group
}
