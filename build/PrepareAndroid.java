/*
 * Turns library archives and app resources into the class files, resource package and config that
 * Android unit tests under Robolectric need. The work runs in three stages, and each is skipped
 * when its signature from sig matches the marker file written after its last successful run.
 * unpack (with extract and rewrite) fills target/classes, test-classes and target/android/res. The
 * aapt link then reads that res. libraryR reads the link's R.txt together with the per-package
 * rtxt files that unpack wrote. The static fields are shared state: main sets and/classes first,
 * and unpack fills fw and macros before rewrite reads them.
 */
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.ToolProvider;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The Android steps of the build, run by Maven in generate-sources: java build/PrepareAndroid.java BASEDIR TARGET.
 * Unpacks the classes of target/aars (AARs, jars) into target/classes and of target/test-aars into test-classes;
 * rewrites each AAR's res for Debian's aapt v1 and its API-29 framework; links src/main/res, src/main/assets and all
 * library res with one aapt call (target/android/resources.ap_, R.txt; R.java in target/generated-sources/r);
 * compiles each library package's R (its R.txt, merged ids) into target/classes; writes Robolectric's
 * com/android/tools/test_config.properties. Steps whose inputs did not change are skipped.
 */
public class PrepareAndroid {
    /**
     * Used twice: as the -I base of the aapt link, and as the apk whose resource dump fills fw.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Assigned inside main's first statements; unpack, extract targets and libraryR read them, so
     * they must not run before main sets them.
     */
    static Path and, classes;
    /**
     * Filled only in unpack and only ever grows; rewrite checks against it, so it is empty
     * whenever the library stage is skipped, but rewrite is then not called either.
     */
    static Set<String> fw = new HashSet<>();   // public framework resources, as "type/name"
    /**
     * Macro name to trimmed body, gathered AAR by AAR in sorted file order; a later definition of
     * the same name overwrites an earlier one.
     */
    static Map<String, String> macros = new HashMap<>();

    public static void main(String[] a) throws Exception {
        // a[0] is the project base directory and a[1] the build output directory; both are made
        // absolute so every path written into sigs and properties is stable.
        Path base = Path.of(a[0]).toAbsolutePath(), tgt = Path.of(a[1]).toAbsolutePath(), tests = tgt.resolve("test-classes");
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res"), assets = base.resolve("src/main/assets");
        Path gen = tgt.resolve("generated-sources/r"), rtxt = (and = tgt.resolve("android")).resolve("R.txt");
        // The middle element also assigns the static classes field, so it is set before any later
        // step uses it.
        for (Path d : List.of(and, classes = tgt.resolve("classes"), tests)) Files.createDirectories(d);

        // The script's own file is part of the signature, so editing this build step forces every
        // stage to rerun.
        String libSig = sig(tgt.resolve("aars"), tgt.resolve("test-aars"), base.resolve("build/PrepareAndroid.java"));
        // Both markers must match; a missing or stale one in either directory re-unpacks
        // everything. The markers are written only after unpack returns, so a failed run repeats
        // next time.
        if (!libSig.equals(read(classes.resolve(".android-libs"))) || !libSig.equals(read(tests.resolve(".android-libs")))) {
            unpack(tgt.resolve("aars"), tgt.resolve("test-aars"), tests);
            for (Path d : List.of(classes, tests)) Files.writeString(d.resolve(".android-libs"), libSig);
        }
        // Appending libSig makes any library change relink resources even when the app's own res
        // is unchanged.
        String resSig = sig(res, manifest, assets) + libSig;
        if (!resSig.equals(read(and.resolve("res.sig"))) || !Files.exists(rtxt)) {
            // -m places R.java under package directories below -J, and --output-text-symbols makes
            // aapt write R.txt into the android directory, which is the rtxt path checked above.
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-F", and.resolve("resources.ap_").toString(),
                "-J", gen.toString(), "--output-text-symbols", and.toString()));
            // The app's res comes first, then each unpacked library's res directory in sorted name
            // order; missing directories are left out of the command.
            for (Path r : Stream.concat(Stream.of(res), list(and.resolve("res")).stream()).collect(Collectors.toList()))
                if (Files.isDirectory(r)) cmd.addAll(List.of("-S", r.toString()));
            if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));   // Robolectric reads assets from the apk
            // The generated-sources directory is emptied first so an R.java from a package no
            // longer linked does not linger.
            run(List.of("rm", "-rf", gen.toString()));
            Files.createDirectories(gen);
            run(cmd);
            // Written only after aapt exits with status zero, since run throws otherwise.
            Files.writeString(and.resolve("res.sig"), resSig);
        }
        // Keyed on R.txt's name, size and time plus the libraries, so both a relink and a new set
        // of rtxt files regenerate library R classes.
        String rSig = sig(rtxt) + libSig;
        if (!rSig.equals(read(classes.resolve(".android-r")))) {
            libraryR(rtxt);
            Files.writeString(classes.resolve(".android-r"), rSig);
        }

        // Robolectric's config needs an assets path; without src/main/assets an empty
        // target/android/assets is created and used instead.
        if (!Files.isDirectory(assets)) Files.createDirectories(assets = and.resolve("assets"));
        Properties p = new Properties();
        p.setProperty("android_merged_manifest", manifest.toString());
        p.setProperty("android_resource_apk", and.resolve("resources.ap_").toString());
        p.setProperty("android_merged_assets", assets.toString());
        // The manifest must carry a package attribute: pkg otherwise returns null, and Properties,
        // being a Hashtable, rejects a null value with NullPointerException.
        p.setProperty("android_custom_package", pkg(Files.readString(manifest)));
        Path tc = tests.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(tc.getParent());
        // Written on every run, not guarded by a signature.
        try (Writer w = Files.newBufferedWriter(tc)) { p.store(w, null); }
    }

    static void unpack(Path aars, Path testAars, Path tests) throws Exception {
        // Collects "type/name" from every dump line matching this pattern for the framework apk.
        Matcher m = Pattern.compile("spec resource 0x\\S+ android:(\\w+/\\w+): flags=0x4").matcher(run(List.of("aapt", "dump", "resources", FRAMEWORK)));
        while (m.find()) fw.add(m.group(1));
        // The old outputs are removed because rtxt files are appended to below and would otherwise
        // grow on every unpack.
        run(List.of("rm", "-rf", and.resolve("res").toString(), and.resolve("rtxt").toString()));
        Files.createDirectories(and.resolve("rtxt"));
        for (Path f : list(aars)) {
            // The archive name minus its .aar or .jar suffix names the library's res subdirectory,
            // e.g. core-1.2.aar gives res/core-1.2.
            String name = f.getFileName().toString().replaceAll("\\.(aar|jar)$", ""), pkg = null;
            // Keyed by the path below res/, e.g. values/values.xml, so files are written in sorted
            // order.
            Map<String, byte[]> res = new TreeMap<>();
            // Stays empty when the AAR has no R.txt, and then nothing is appended for it.
            byte[] r = {};
            try (ZipInputStream z = new ZipInputStream(Files.newInputStream(f))) {
                // A plain jar is unpacked whole into classes; continue still closes the stream
                // through try-with-resources.
                if (!f.toString().endsWith(".aar")) { extract(z, classes); continue; }
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // The nested jar is read through a second ZipInputStream over the current
                    // entry, which is deliberately not closed because that would close the outer
                    // archive.
                    if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) extract(new ZipInputStream(z), classes);
                    else if (n.equals("R.txt")) r = z.readAllBytes();
                    else if (n.equals("AndroidManifest.xml")) pkg = pkg(new String(z.readAllBytes(), UTF_8));
                    else if (n.startsWith("res/") && !e.isDirectory()) res.put(n.substring(4), z.readAllBytes());
                }
            }
            // Appending lets several AARs that declare the same package merge their symbols into
            // one file, which libraryR then turns into one R class.
            if (r.length > 0)   // rtxt/<package>: the R.txt of the AARs of that package
                Files.write(and.resolve("rtxt/" + pkg), r, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            // Macros of this AAR are collected before its files are rewritten, so its own @macro
            // references resolve, as do those defined in AARs processed earlier.
            for (byte[] b : res.values()) {   // material's <macro>s, inlined where used
                Matcher mm = Pattern.compile("<macro name=\"(\\w+)\">([^<]*)</macro>").matcher(new String(b, UTF_8));
                while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
            }
            for (var e : res.entrySet()) {
                Path out = and.resolve("res").resolve(name).resolve(e.getKey());
                Files.createDirectories(out.getParent());
                // Only XML is rewritten; images and other binary resources are copied byte for
                // byte.
                Files.write(out, e.getKey().endsWith(".xml") ? rewrite(e.getKey(), new String(e.getValue(), UTF_8)).getBytes(UTF_8) : e.getValue());
            }
        }
        // Test archives contribute only classes.jar, into test-classes; their res, R.txt and extra
        // jars are not used.
        for (Path f : list(testAars))
            try (ZipInputStream z = new ZipInputStream(Files.newInputStream(f))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; )
                    if (e.getName().equals("classes.jar")) extract(new ZipInputStream(z), tests);
            }
    }

    /**
     * Reads the stream to its end, so the caller's nested stream is fully consumed.
     */
    static void extract(ZipInputStream z, Path dir) throws IOException {
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // module-info.class entries are skipped at any depth, including versioned ones under
            // META-INF.
            if (e.isDirectory() || n.endsWith("module-info.class")) continue;
            Path out = dir.resolve(n);
            Files.createDirectories(out.getParent());
            // REPLACE_EXISTING means that when two archives hold the same class, the one later in
            // sorted order wins.
            Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** What Debian's aapt v1 and the API-29 framework need changed in a library's res file. */
    static String rewrite(String path, String s) {
        // Each @macro/name reference becomes the macro's body text.
        s = replace(s, "@macro/(\\w+)", m -> macros.get(m.group(1)));
        // A framework color is kept only if fw lists it; any other @android:color reference
        // becomes the fixed colour literal.
        s = replace(s, "@android:color/(\\w+)", m -> fw.contains("color/" + m.group(1)) ? m.group() : "#ff808080"); // system_*
        // For any file outside values directories, an android: attribute not listed in fw is
        // removed together with its leading whitespace.
        if (!path.startsWith("values")) {   // drop newer android: attributes; an id may be used before its @+id
            s = replace(s, "\\sandroid:(\\w+)=\"[^\"]*\"", m -> fw.contains("attr/" + m.group(1)) ? m.group() : "");
            // Turning "@id/ into "@+id/ in layouts declares the id at its first reference,
            // wherever that occurs.
            return path.startsWith("layout") ? s.replace("\"@id/", "\"@+id/") : s;
        }
        // In values files, macro definitions are removed, e.g. <id name="a"/> becomes <item
        // type="id" name="a"/>, and <dimen name="w">50%</dimen> becomes a fraction item with the
        // same name and text.
        s = s.replaceAll("<macro name=\"\\w+\">[^<]*</macro>\\s*", "")
            .replaceAll("<id name=\"(\\w+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
            .replaceAll("<dimen name=\"(\\w+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // An android: attribute declaration, such as one inside a styleable, keeps only its name
        // when the framework knows it, dropping any format; otherwise the whole declaration is
        // removed.
        s = replace(s, "<attr (?:format=\"[^\"]*\" )?name=\"android:(\\w+)\"(?: format=\"[^\"]*\")?\\s*/>",
            m -> fw.contains("attr/" + m.group(1)) ? "<attr name=\"android:" + m.group(1) + "\"/>" : "");
        // Style items that set an android: attribute unknown to the framework are removed.
        return replace(s, "<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>", m -> fw.contains("attr/" + m.group(1)) ? m.group() : "");
    }

    static String replace(String s, String re, Function<MatchResult, String> f) {
        // quoteReplacement makes any $ or backslash in the computed text literal instead of a
        // group reference.
        return Pattern.compile(re).matcher(s).replaceAll(m -> Matcher.quoteReplacement(f.apply(m)));
    }

    static void libraryR(Path rtxt) throws Exception {
        // Filled from the app's R.txt, whose lines look like "int id foo 0x7f0a0001"; the split
        // limit of 4 keeps an array value such as "{ 0x1, 0x2 }" in one piece.
        Map<String, String> ids = new HashMap<>();   // "type name" -> value
        for (String l : Files.readAllLines(rtxt)) {
            String[] t = l.split(" ", 4);
            if (t.length == 4) ids.put(t[1] + " " + t[2], t[3].trim());
        }
        // Sorted sets order entries by "type name", which keeps each type contiguous; the class
        // nesting below depends on that.
        Map<String, TreeSet<String>> byPkg = new TreeMap<>();   // package -> its "type name"s
        for (Path r : list(and.resolve("rtxt")))
            for (String e : Files.readAllLines(r)) {
                String[] f = e.split(" ", 4);
                if (f.length == 4) byPkg.computeIfAbsent(r.getFileName().toString(), k -> new TreeSet<>()).add(f[1] + " " + f[2]);
            }
        // Cleared so R sources of packages no longer present are not compiled again.
        run(List.of("rm", "-rf", and.resolve("lib-r").toString()));
        List<File> files = new ArrayList<>();
        for (var p : byPkg.entrySet()) {
            StringBuilder b = new StringBuilder("package " + p.getKey() + ";\npublic final class R {\n");
            String type = null;
            for (String k : p.getValue()) {
                String[] t = k.split(" ");
                // If the exact key is missing, a second lookup replaces "_android_" with "_", e.g.
                // styleable Foo_android_bar is looked up as Foo_bar.
                String v = ids.getOrDefault(k, ids.get(k.replace("_android_", "_")));   // android:lStar is API 31
                // Symbols the app's R.txt lacks are reported and skipped, so one missing entry
                // does not stop generation.
                if (v == null) { System.out.println("PrepareAndroid: no " + p.getKey() + ".R." + k); continue; }
                // A change of type closes the previous nested class (if any) and opens a new one.
                if (!t[0].equals(type)) b.append(type == null ? "" : "}\n").append("public static final class " + (type = t[0]) + " {\n");
                // Values starting with "{" are styleable arrays and are declared int[].
                b.append("public static final int" + (v.startsWith("{") ? "[] " : " ") + t[1] + " = " + v + ";\n");
            }
            Path f = and.resolve("lib-r/" + p.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            // Closes the last nested class and R; a package with no resolved entries gets an empty
            // R.
            Files.writeString(f, b.append(type == null ? "}\n" : "}\n}\n"));
            files.add(f.toFile());
        }
        var javac = ToolProvider.getSystemJavaCompiler();
        try (var fm = javac.getStandardFileManager(null, null, UTF_8)) {
            // All library R sources are compiled in one javac call straight into classes at
            // release 8; any compile error aborts the build.
            if (!javac.getTask(null, fm, null, List.of("-d", classes.toString(), "-nowarn", "--release", "8"), null,
                    fm.getJavaFileObjectsFromFiles(files)).call()) throw new IllegalStateException("library R classes do not compile");
        }
    }

    static String pkg(String manifest) {
        // The first package="..." in the text wins, with no XML parsing.
        Matcher m = Pattern.compile("package=\"([\\w.]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    /** A digest of the names, sizes and times of all files under the paths. */
    static String sig(Path... paths) throws Exception {
        // Hashes each file's absolute path, size and modification time, not its contents; missing
        // paths add nothing, and the result is 40 hex digits.
        MessageDigest d = MessageDigest.getInstance("SHA-1");
        for (Path p : paths)
            if (Files.exists(p))
                try (Stream<Path> s = Files.walk(p)) {
                    // Sorting makes the digest independent of walk order.
                    for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                        d.update((f + " " + Files.size(f) + " " + Files.getLastModifiedTime(f) + "\n").getBytes(UTF_8));
                }
        return HexFormat.of().formatHex(d.digest());
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Sorted so archives and res directories are processed in a stable order; a missing
        // directory yields an empty list.
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    /**
     * A missing file reads as "", which never equals a hex digest, so a first run always does
     * every stage.
     */
    static String read(Path p) throws IOException { return Files.exists(p) ? Files.readString(p) : ""; }

    static String run(List<String> cmd) throws Exception {
        // stderr is merged into stdout and read fully before waitFor, so a chatty process cannot
        // block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        // A nonzero exit throws with the command and its combined output.
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + " failed:\n" + out);
        return out;
    }

}
