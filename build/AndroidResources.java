/*
 * Builds Android resources for the project directory given as the first argument, putting all
 * output under target/. main first extracts library classes, then appends target/classes to
 * cp.txt, rebuilds target/res, runs aapt over it and finally writes the paths the tests read. The
 * resource steps must run in this order: deleteTree clears leftovers, copyTree copies the sources,
 * and writePinnedIds scans that copy and adds two generated files to its values folder, so aapt
 * sees both. A nonzero aapt exit stops the build before the properties file is written.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (process-resources): unpacks the AARs' classes, packages src/main/res with
 * Debian's aapt so that every resource keeps the id that src/main/java/com/mitalin/nearby/R.java gives it,
 * and writes the test_config.properties through which Robolectric finds the packaged resources.
 */
public class AndroidResources {
    /**
     * Passed to aapt with -I, so references to android: resources resolve against this package.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Made absolute, so every path derived from it, including those written to the properties
        // file, is absolute.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = base.resolve("target");
        unpackAars(target);
        Path cp = target.resolve("cp.txt");
        // The contains check appends target/classes only once, so repeated runs do not grow the
        // line; when cp.txt does not exist nothing is written.
        if (Files.exists(cp) && !Files.readString(cp).contains(target.resolve("classes").toString()))
            Files.writeString(cp, Files.readString(cp).trim() + File.pathSeparator + target.resolve("classes"));
        Path res = target.resolve("res");
        // Deleting first keeps resources removed from src/main/res from surviving an earlier run.
        deleteTree(res);
        copyTree(base.resolve("src/main/res"), res);
        // Must follow the copy, because it scans res for defined names and writes into res/values.
        writePinnedIds(base.resolve("src/main/java/com/mitalin/nearby/R.java"), res);
        Path apk = target.resolve("resources.ap_");
        // -f lets aapt overwrite an existing resources.ap_ from an earlier run.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", res.toString(), "-I", FRAMEWORK, "-F", apk.toString()));
        // Assets are passed only when that directory exists.
        if (Files.isDirectory(base.resolve("src/main/assets"))) aapt.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        // inheritIO sends aapt's own output to this process's console; waitFor blocks until it
        // exits.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_merged_manifest="
                + base.resolve("src/main/AndroidManifest.xml") + "\nandroid_custom_package=com.mitalin.nearby\n");
    }

    /** The classes.jar of each AAR goes to target/classes, the test-only ones' to target/test-classes. */
    static void unpackAars(Path target) throws IOException {
        // listFiles returns null when target/aars is missing or unreadable, which the next line
        // treats as having no AARs.
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        for (File aar : aars) {
            // Test-only is decided by file name alone: names starting with monitor or espresso go
            // to test-classes, all others to classes.
            boolean test = aar.getName().startsWith("monitor") || aar.getName().startsWith("espresso");
            Path out = target.resolve(test ? "test-classes" : "classes");
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry jar = zip.getEntry("classes.jar");
                // An AAR with no classes.jar contributes nothing.
                if (jar == null) continue;
                try (ZipInputStream in = new ZipInputStream(zip.getInputStream(jar))) {
                    // The inner jar is read as a stream without extracting it first; only .class
                    // entries are copied, and REPLACE_EXISTING means a class present in two AARs
                    // ends up as the copy from the one processed last.
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                        Path f = out.resolve(e.getName());
                        Files.createDirectories(f.getParent());
                        Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /** values/public.xml pins each resource that res/ defines to R.java's number; ids get a declaration too. */
    static void writePinnedIds(Path rJava, Path res) throws IOException {
        // Resource type to field name to the number literal exactly as written in R.java.
        Map<String, Map<String, String>> r = new HashMap<>();
        String type = null;
        // Parsing is line based: a nested class line sets the current type and each int field
        // after it is filed under that type; fields under styleable are skipped. Example: public
        // static final int app_name=0x7f0b0001; inside class string gives string, app_name,
        // 0x7f0b0001.
        Pattern cls = Pattern.compile("static final class (\\w+)"), field = Pattern.compile("static final int (\\w+)\\s*=\\s*(\\w+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find() && type != null && !type.equals("styleable"))
                r.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), f.group(2));
        }
        // Type to the names res/ actually defines, sorted so the generated files come out in a
        // stable order.
        Map<String, Set<String>> defined = new TreeMap<>();
        // Ids already declared by an item of type id in values, which zz_ids.xml must not declare
        // again.
        Set<String> declaredIds = new HashSet<>();
        Pattern value = Pattern.compile("<(string|color|style|dimen|string-array|integer-array|array|attr|item|integer|bool)\\s+[^>]*?name=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        // An @+id/ reference in any XML file, layout or values, counts as defining that id.
        Pattern idUse = Pattern.compile("@\\+id/(\\w+)");
        try (var files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The folder qualifier is cut off, so drawable-hdpi counts as drawable and
                // values-zh as values; non-XML files get empty text, so only their file name
                // counts.
                String dir = f.getParent().getFileName().toString().split("-")[0], name = f.getFileName().toString();
                String text = name.endsWith(".xml") ? Files.readString(f) : "";
                // Outside values each file defines one resource named by the file without
                // extension, e.g. layout/item_view.xml gives layout item_view.
                if (!dir.equals("values")) defined.computeIfAbsent(dir, k -> new TreeSet<>()).add(name.substring(0, name.indexOf('.')));
                Matcher m = idUse.matcher(text);
                while (m.find()) defined.computeIfAbsent("id", k -> new TreeSet<>()).add(m.group(1));
                if (!dir.equals("values")) continue;
                m = value.matcher(text);
                while (m.find()) {
                    String t = m.group(1);
                    // For an item tag the type attribute decides the kind, and an item without one
                    // is ignored; item type="id" name="x" defines id x and marks it as declared.
                    if (t.equals("item")) {
                        Matcher it = itemType.matcher(m.group(0));
                        if (!it.find()) continue;
                        t = it.group(1);
                        if (t.equals("id")) declaredIds.add(m.group(2));
                    }
                    // string-array and integer-array are filed under array, the type name R.java
                    // uses for them.
                    if (t.endsWith("array")) t = "array";
                    defined.computeIfAbsent(t, k -> new TreeSet<>()).add(m.group(2));
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Set<String>> e : defined.entrySet()) {
            // A type missing from R.java gets an empty map, so none of its names are pinned.
            Map<String, String> numbers = r.getOrDefault(e.getKey(), Map.of());
            for (String name : e.getValue()) {
                // R.java field names use underscores where resource names have dots, e.g. style
                // Theme.App is looked up as Theme_App.
                String number = numbers.get(name.replace('.', '_'));
                if (number == null) continue;
                // Both 0x hex and decimal literals parse; long holds values above the int range.
                // Example: 0x7f0b0001 parses to 2131427329 and %08x prints it back as 0x7f0b0001.
                long id = number.startsWith("0x") ? Long.parseLong(number.substring(2), 16) : Long.parseLong(number);
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey(), name, id));
                // Only names that R.java numbers reach this line, since unnumbered ones were
                // skipped above.
                if (e.getKey().equals("id") && !declaredIds.contains(name))
                    ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            }
        }
        // Needed when src/main/res has no values folder.
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/public.xml"), pub + "</resources>\n");
        // Both files are rewritten every run, even with no entries.
        Files.writeString(res.resolve("values/zz_ids.xml"), ids + "</resources>\n");
    }

    /**
     * Directories are created before their contents because walk visits a directory before what it
     * contains; a missing source is treated as empty, and existing files are overwritten.
     */
    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (var files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path dest = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(dest);
                else Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse path order puts each child before its parent, so every directory is already empty
     * when its turn comes, e.g. res/values/a.xml, then res/values, then res.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var files = Files.walk(p)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
