// Stand-in for the popup library's cancel listener: runs when a confirm popup's cancel is pressed.
package unnamed;

public interface e71 {
    void onCancel();
}
