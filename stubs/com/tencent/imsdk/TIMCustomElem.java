// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK works through an
// Android-native library and the vendor's cloud server, neither of which runs here. A message
// element carrying the app's own bytes.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] ext = new byte[0];

    public TIMCustomElem() {
        super(TIMElemType.Custom);
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }
}
