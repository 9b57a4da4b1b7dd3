// Stand-in for the popup library's confirm listener: runs when a confirm popup's OK is pressed.
package unnamed;

public interface h71 {
    void onConfirm();
}
