// Build step run by build-res.sh: renames the old support-library names in the classes of
// com.android.support:percent to the androidx names the app uses (java -cp asm.jar:asm-commons.jar
// build/Remap.java in.jar out.jar).
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class Remap {
    /** Old name (a class, or a package ending in '/') and its new name. */
    static final String[][] NAMES = {
        {"android/support/percent/R", "androidx/percentlayout/R"},
        {"android/support/percent/", "androidx/percentlayout/widget/"},
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
        {"android/support/v4/view/MarginLayoutParamsCompat", "androidx/core/view/MarginLayoutParamsCompat"},
    };

    public static void main(String[] args) throws IOException {
        Remapper names = new Remapper() {
            @Override
            public String map(String name) {
                // Entries are tried in order and the first match wins, so the R class entry must
                // stay ahead of its package: "android/support/percent/R$styleable" becomes
                // "androidx/percentlayout/R$styleable" rather than
                // "androidx/percentlayout/widget/R$styleable".
                for (String[] n : NAMES) {
                    int end = n[0].length();
                    // A package entry matches every name under it, subpackages included. A class
                    // entry matches only the exact name or its nested classes after '$', so
                    // "android/support/v4/view/ViewCompatApi21" keeps its name.
                    if (name.startsWith(n[0]) && (n[0].endsWith("/") || name.length() == end || name.charAt(end) == '$')) {
                        return n[1] + name.substring(end);
                    }
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                byte[] bytes = in.readAllBytes();
                if (name.endsWith(".class")) {
                    ClassWriter writer = new ClassWriter(0);
                    // ClassRemapper applies map to every type the class refers to, not just to its
                    // own name.
                    new ClassReader(bytes).accept(new ClassRemapper(writer, names), 0);
                    bytes = writer.toByteArray();
                    // The entry path minus ".class" is an internal name. For example,
                    // "android/support/percent/PercentLayoutHelper.class" is stored as
                    // "androidx/percentlayout/widget/PercentLayoutHelper.class". Entries that are
                    // not classes keep their name and bytes.
                    name = names.map(name.substring(0, name.length() - 6)) + ".class";
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(bytes);
            }
        }
    }
}
