// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK works through an
// Android-native library and the vendor's cloud server, neither of which runs here. A message:
// its elements, and the sender the server stamps on it.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    String sender;

    /** 0 when added; ERR_INVALID_PARAM for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) return StandInServer.ERR_INVALID_PARAM;
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }
}
