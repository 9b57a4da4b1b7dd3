// Stand-in for the popup library's confirm listener: runs when a confirm popup's OK is pressed.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
