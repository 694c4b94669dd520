/*
 * Rewrites every class file in a jar so that its references to old support-library names point at
 * the AndroidX names, and writes each rewritten class under the output folder at the same entry
 * path. main builds a Remapper over PREFIXES, then reads the jar entry by entry and runs each
 * class through ASM's ClassRemapper into a fresh ClassWriter.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Points the classes of a library built on the old Android support library at the AndroidX
 * classes that replace them (the few that these libraries use), and writes them to a class folder.
 * Usage: java -cp asm.jar:asm-commons.jar build/Jetify.java classes.jar outdir
 */
public class Jetify {
    /**
     * Entries are checked top to bottom and the first matching prefix wins, so each narrower
     * prefix sits above the wider one it falls under. For example,
     * android/support/v7/widget/RecyclerView$Adapter becomes
     * androidx/recyclerview/widget/RecyclerView$Adapter, while android/support/v7/widget/Toolbar
     * falls through to androidx/appcompat/widget/Toolbar.
     */
    static final String[][] PREFIXES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/content/res/", "androidx/core/content/res/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"},
        {"android/support/v4/graphics/", "androidx/core/graphics/"},
        {"android/support/v4/util/", "androidx/collection/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/v7/view/", "androidx/appcompat/view/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] p : PREFIXES) {
                    if (name.startsWith(p[0])) {
                        return p[1] + name.substring(p[0].length());
                    }
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directories and non-class resources are not written to the output folder.
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                // With flags 0, no frames or stack sizes are recomputed, because only names
                // change.
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(in.readAllBytes()).accept(new ClassRemapper(writer, remapper), 0);
                Path out = Paths.get(args[1], e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
