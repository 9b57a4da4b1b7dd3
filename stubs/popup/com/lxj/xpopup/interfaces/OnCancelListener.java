// Stand-in for the popup library's cancel listener: runs when a confirm popup's cancel is pressed.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
