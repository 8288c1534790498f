/*
 * Unpacks the AAR dependencies and builds R classes for the app and its libraries. main reads the
 * AAR list, unpacks each AAR once (a .done stamp marks it) and copies its jars' classes, then
 * collects the res dirs and manifest packages of the AARs that are not test-only. One aapt run
 * over the app's and the libraries' res writes the app's R.java and a merged R.txt. writeLibraryR
 * then gives each library package an R class valued from that merged file. unzip and rewriteRes
 * run only while an AAR is being unpacked.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, generate-sources): Maven puts no AAR on a class path,
 * so this unpacks each AAR listed in target/aars.txt, copies its classes into target/classes
 * (test-only AARs into target/test-classes), makes its res/ readable by Debian's aapt v1, runs aapt
 * over the app's res, the manifest and the libraries' res, and writes the app's R and each
 * library's R class (from the library's R.txt, with the values of the app's R.txt).
 * Arguments: project dir, framework-res.apk.
 */
public class Prepare {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        target = base.resolve("target");
        Path aarDir = target.resolve("aar");
        Path gen = target.resolve("generated-sources/r");
        List<String> aars = new ArrayList<>();
        // aars.txt is one line of paths joined by the platform's path separator (':' on Unix);
        // trim drops the trailing newline, blank pieces are skipped, and an empty file gives an
        // empty list.
        for (String p : Files.readString(target.resolve("aars.txt")).trim().split(File.pathSeparator)) {
            if (!p.isBlank()) aars.add(p);
        }
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libPackages = new TreeMap<>();
        for (String aar : aars) {
            // The unpack dir is the file name without .aar, e.g. core-1.0.aar goes to
            // target/aar/core-1.0.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aarDir.resolve(name);
            // An AAR counts as test-only when its path has an androidx/test directory in it. Its
            // classes go to test-classes, and it adds no res dir and no R class.
            boolean testOnly = aar.contains(File.separator + "androidx" + File.separator + "test" + File.separator);
            Path classesOut = target.resolve(testOnly ? "test-classes" : "classes");
            Path stamp = dir.resolve(".done");
            // Unpack again if the stamp is missing or the class output dir is gone, e.g.
            // target/classes was deleted while target/aar stayed.
            if (!Files.exists(stamp) || !Files.exists(classesOut)) {
                unzip(Paths.get(aar), dir, null);
                Files.createDirectories(classesOut);
                // META-INF/ entries are skipped so the jars' manifests and signature files stay
                // out of the class dir; a later jar overwrites a same-named class.
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classesOut, "META-INF/");
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                        for (Path j : ds) unzip(j, classesOut, "META-INF/");
                    }
                }
                // rewriteRes edits the unpacked copy under target/aar in place; its replacements
                // leave nothing more to change on a second pass.
                if (Files.isDirectory(dir.resolve("res"))) rewriteRes(dir.resolve("res"));
                // The stamp is written last, so a run that fails midway leaves no stamp and the
                // AAR is unpacked again next time.
                Files.writeString(stamp, "");
            }
            if (testOnly) continue;
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            Path manifest = dir.resolve("AndroidManifest.xml");
            // A library gets an R class only if it ships both R.txt and a manifest with a
            // package="..." attribute, whose first match is used; the TreeMap sorts by package and
            // a repeated package keeps the later AAR's R.txt.
            if (Files.exists(dir.resolve("R.txt")) && Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) libPackages.put(m.group(1), dir.resolve("R.txt"));
            }
        }

        Path symbols = target.resolve("r");
        Files.createDirectories(symbols);
        Files.createDirectories(gen);
        // The app's res is the first -S and the libraries' follow in aars.txt order; aapt gives
        // the leftmost match precedence, so app values win, and --auto-add-overlay lets the
        // library dirs add resources the app lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // A nonzero aapt exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // R.txt lines look like 'int id title 0x7f0a0001' or 'int[] styleable Foo { 0x1, 0x2
            // }'. A limit of 4 keeps the array's spaces inside the last field, and the key is type
            // plus name, e.g. 'id title'.
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], line);
        }
        for (Map.Entry<String, Path> e : libPackages.entrySet()) {
            // Skipped because the app's own R in this package was just written by aapt and would
            // be overwritten by a subset.
            if (e.getKey().equals("com.calridex.XYNetCarPassenger")) continue;
            writeLibraryR(e.getKey(), e.getValue(), values, gen);
        }
    }

    /** Writes a library's R class: its own symbols, valued as in the app's merged R.txt. */
    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> values, Path gen) throws IOException {
        // Keyed by resource type, so the inner classes (anim, id, string, ...) come out sorted.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String merged = values.get(f[1] + " " + f[2]);
            // A symbol the merged R.txt lacks is left out of the library's R.
            if (merged == null) continue;
            String[] m = merged.split(" ", 4);
            // Type and value come from the merged line. For int[] the outer braces and spaces are
            // stripped and '{ ' ... ' }' put back, e.g. '{0x1, 0x2}' becomes '{ 0x1, 0x2 }'.
            String value = m[0].equals("int[]") ? "{ " + m[3].replaceAll("^\\{\\s*|\\s*}$", "") + " }" : m[3];
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("        public static ").append(m[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            out.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
        }
        out.append("}\n");
        // a.b.c gives gen/a/b/c/R.java, in the same source root as aapt's output.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
    }

    /** aapt v1 reads neither <id name=""/>, format= on android: attrs in styleables, nor @id/ refs before their definition. */
    static void rewriteRes(Path res) throws IOException {
        try (var walk = Files.walk(res)) {
            for (Path f : (Iterable<Path>) walk.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                String s = Files.readString(f, StandardCharsets.UTF_8);
                String t;
                // Only files in values or values-xx dirs get the id and attr rewrites; all others,
                // such as layouts, get only the @id/ change.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    // E.g. <id name="foo"/> becomes <item type="id" name="foo"/>.
                    t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // format= is dropped whether it comes after or before name: <attr
                    // name="android:text" format="string"/> becomes <attr name="android:text"/>.
                    t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                } else {
                    // @+id/ declares the id where it is used, so a reference that comes before the
                    // id's definition still resolves.
                    t = s.replace("\"@id/", "\"@+id/");
                }
                // Unchanged files are not written again.
                if (!t.equals(s)) Files.writeString(f, t, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Extracts each entry under to, skipping names that start with skipPrefix when it is non-null,
     * and replacing existing files.
     */
    static void unzip(Path zip, Path to, String skipPrefix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (skipPrefix != null && e.getName().startsWith(skipPrefix)) continue;
                Path out = to.resolve(e.getName()).normalize();
                // An entry whose normalised path leaves to, e.g. '../x.class', is skipped.
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parent dirs are made here as well, since a file entry can come without its
                // directory entry.
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes and leaves the stream open for the next
                // getNextEntry.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
