/*
 * Everything runs as one pass from main, which sets the static base and target paths that every
 * other method resolves against, so they must be set before any other call. Work is skipped when
 * its outputs are current. Each unpacked AAR keeps a .done marker, the resource package is rebuilt
 * only when newer() finds a later input, and the device jar is rebuilt only when its flags file
 * changed. The aapt run writes both the app's R sources and a text symbol table, which
 * writeLibraryRs reads to give library R classes the app's final ids. sanitizeRes rewrites library
 * resources before aapt reads them.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build (run by exec-maven-plugin with the JDK's single-file launcher):
 * 1. links the first-commit sources that are in the build (all of src/main/java but README's "Left out") into target/build-src;
 * 2. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes);
 * 3. compiles src/main/res with the AARs' res by Debian's aapt into target/resources.ap_ and the app's R;
 * 4. writes each library package's R from its AAR R.txt with the app's ids;
 * 5. writes Robolectric's test_config.properties;
 * 6. gives Robolectric a framework with the device's feature flags (stubs/device-feature-flags.properties).
 */
public class AndroidBuild {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.motorola.melrinia";
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath().normalize();
        target = base.resolve("target");
        linkSources();
        // An AAR is main when a file of the same name also sits in aars/main; one found only in
        // aars/all is treated as a test dependency.
        Set<String> mainAars = names(target.resolve("aars/main"));
        List<Path> libRes = new ArrayList<>();
        Map<String, Path> rTxts = new TreeMap<>();
        for (Path aar : list(target.resolve("aars/all"))) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            boolean main = mainAars.contains(aar.getFileName().toString());
            Path dir = target.resolve("aar/" + name);
            // The .done marker is created last, so an extraction that failed partway is redone on
            // the next run; deleting target/aar/<name> forces it again.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(aar, dir, null);
                Path classes = target.resolve(main ? "classes" : "test-classes");
                // Signature files and module-info.class are left out of classes.jar, while jars
                // under libs/ lose only module-info.class.
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classes, n -> !n.endsWith(".SF") && !n.endsWith(".RSA") && !n.equals("module-info.class"));
                for (Path jar : list(dir.resolve("libs"))) unzip(jar, classes, n -> !n.equals("module-info.class"));
                if (Files.isDirectory(dir.resolve("res"))) sanitizeRes(dir.resolve("res"), target.resolve("aar-res/" + name));
                Files.createFile(dir.resolve(".done"));
            }
            // Only main AARs add resource folders and R classes, and these checks run on every
            // pass, whether or not the AAR was just unpacked.
            if (main && Files.isDirectory(target.resolve("aar-res/" + name))) libRes.add(target.resolve("aar-res/" + name));
            if (main && Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) {
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                // Keyed by manifest package; when two AARs declare one package, the first in
                // file-name order keeps its R.txt, since list() sorts and merge keeps the existing
                // value.
                if (pkg != null) rTxts.merge(pkg, dir.resolve("R.txt"), (a, b) -> a);
            }
        }
        Path apk = target.resolve("resources.ap_");
        Path rDir = target.resolve("generated-sources/r");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        List<Path> inputs = new ArrayList<>(List.of(base.resolve("src/main/res"), base.resolve("src/main/assets"), manifest));
        inputs.addAll(libRes);
        inputs.addAll(rTxts.values());
        // Rebuilds when the package is missing or any file under app res, assets, the manifest, a
        // sanitized library res folder or a library R.txt is newer than it.
        if (!Files.exists(apk) || newer(apk, inputs.toArray(new Path[0]))) {
            // The R output folder is wiped first, so sources for packages no longer present don't
            // linger.
            deleteTree(rDir);
            Files.createDirectories(rDir);
            // -J with -m writes the app R under its package folders, and --output-text-symbols
            // writes the R.txt in target that writeLibraryRs reads back below.
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                    "-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "--output-text-symbols", target.toString(),
                    "-F", apk.toString(), "-S", base.resolve("src/main/res").toString()));
            for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
            if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
            // -0 db keeps files ending in db uncompressed in the package.
            cmd.add("-0"); cmd.add("db");
            run(cmd);
            writeLibraryRs(rTxts, target.resolve("R.txt"), rDir);
        }
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
        // args[1] is the root of a Maven repository laid out by group, artifact and version.
        deviceFramework(Paths.get(args[1]));
    }

    /**
     * The framework jar that Robolectric runs, with the device's feature flags added to com.android.internal.R.bool.
     * The host's framework resources have no such entries, so a flag holds the id of a framework bool with its value.
     */
    static void deviceFramework(Path m2) throws Exception {
        String version = "15-robolectric-14663667-2";
        Path jar = m2.resolve("org/robolectric/android-all/" + version + "/android-all-" + version + ".jar");
        Path flags = base.resolve("stubs/device-feature-flags.properties");
        Path out = target.resolve("device/android-all-" + version + ".jar");
        Path deps = target.resolve("test-classes/robolectric-deps.properties");
        Files.createDirectories(deps.getParent());
        // Written before the up-to-date check, so the mapping exists even on runs that return
        // early; the colons are escaped because an unescaped colon would end a properties key.
        Files.writeString(deps, "org.robolectric\\:android-all\\:" + version + "=" + out + "\n");
        if (Files.exists(out) && !newer(out, flags)) return;
        Properties device = new Properties();
        try (Reader r = Files.newBufferedReader(flags)) { device.load(r); }
        StringBuilder src = new StringBuilder("package com.android.internal;\npublic final class R {\n  public static final class bool {\n");
        // The null parent makes every class resolve from the jar alone, and forName with false
        // defers static initialization until a field is read.
        try (java.net.URLClassLoader loader = new java.net.URLClassLoader(new java.net.URL[]{jar.toUri().toURL()}, null)) {
            Class<?> framework = Class.forName("com.android.internal.R$bool", false, loader);
            // Every public field of the jar's internal R.bool is copied with its value, so the
            // replacement keeps all framework ids and only adds the flags.
            for (java.lang.reflect.Field f : framework.getFields()) src.append("    public static final int ").append(f.getName()).append(" = ").append(f.getInt(null)).append(";\n");
            Class<?> pub = Class.forName("android.R$bool", false, loader);
            for (String name : device.stringPropertyNames()) {
                // A flag whose text parses as true takes the id of config_showDefaultHome;
                // anything else, including unparsable text, takes config_showDefaultEmergency. For
                // example, flag_x=TRUE gets the first.
                String value = Boolean.parseBoolean(device.getProperty(name)) ? "config_showDefaultHome" : "config_showDefaultEmergency";
                // Flag fields are not final, so they are not compile-time constants and javac does
                // not fold their values into code compiled against them.
                src.append("    public static int ").append(name).append(" = ").append(pub.getField(value).getInt(null)).append(";\n");
            }
        }
        Path tmp = Files.createTempDirectory(target, "device");
        Files.createDirectories(tmp.resolve("com/android/internal"));
        Files.writeString(tmp.resolve("com/android/internal/R.java"), src.append("  }\n}\n"));
        // A nonzero compiler status becomes an exception, for example when a flag name is not a
        // valid Java identifier.
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "11", "-d", tmp.toString(), tmp.resolve("com/android/internal/R.java").toString()) != 0)
            throw new IllegalStateException("device flags don't compile");
        Files.createDirectories(out.getParent());
        // The unmodified jar is copied over the output each time and only R$bool.class is swapped
        // in through a zip file system, so nothing from an earlier build survives.
        Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        try (FileSystem fs = FileSystems.newFileSystem(out)) {
            Files.copy(tmp.resolve("com/android/internal/R$bool.class"), fs.getPath("com/android/internal/R$bool.class"), StandardCopyOption.REPLACE_EXISTING);
        }
        deleteTree(tmp);
    }

    /** README's "Left out" section names the first-commit files (or folders, ending in /) that the build leaves out. */
    static Set<String> leftOut() throws IOException {
        Set<String> out = new TreeSet<>();
        boolean in = false;
        for (String line : Files.readAllLines(base.resolve("README.md"))) {
            // Each level-two heading resets the flag, so only list lines between a heading
            // starting "## Left out" and the next "## " heading count.
            if (line.startsWith("## ")) in = line.startsWith("## Left out");
            Matcher m = Pattern.compile("`(src/main/java/[^`]+)`").matcher(line);
            // Only the first backticked src/main/java path on a line is taken. For example, "-
            // `src/main/java/foo/` and `src/main/java/Bar.kt`" adds just src/main/java/foo/.
            if (in && line.startsWith("- ") && m.find()) out.add(m.group(1));
        }
        return out;
    }

    static void linkSources() throws IOException {
        Set<String> out = leftOut();
        Path src = base.resolve("src/main/java"), dst = target.resolve("build-src");
        // Rebuilt from scratch each run, so removed or newly left-out files lose their links.
        deleteTree(dst);
        // Starts with every left-out entry, and each walked file is struck off, so whatever
        // remains matched no file.
        List<String> missing = new ArrayList<>(out);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = base.relativize(p).toString();
                missing.remove(rel);
                // Paths are relative to the project root, as README entries are. An entry ending
                // in / skips every file beneath it by prefix, and other entries must equal a file
                // path exactly.
                boolean skip = out.contains(rel) || out.stream().anyMatch(o -> o.endsWith("/") && rel.startsWith(o));
                if (skip) continue;
                Path link = dst.resolve(src.relativize(p));
                Files.createDirectories(link.getParent());
                // Links point at the absolute source file, so edits under src/main/java show up
                // without relinking.
                Files.createSymbolicLink(link, p);
            }
        }
        // The walk only yields files, so folder entries are struck off here when that folder
        // exists.
        missing.removeIf(o -> o.endsWith("/") && Files.isDirectory(base.resolve(o)));
        if (!missing.isEmpty()) throw new IllegalStateException("README's Left out names files that don't exist: " + missing);
    }

    // ---- library resources: what Debian's aapt (API 29) can't read is rewritten ----
    static Set<String> androidAttrs;

    static void sanitizeRes(Path from, Path to) throws Exception {
        // Filled once per run and shared by every AAR: the names of android attributes that aapt's
        // dump of the framework package lists.
        if (androidAttrs == null) {
            androidAttrs = new HashSet<>();
            Matcher m = Pattern.compile("spec resource 0x0101\\w+ android:attr/(\\w+)").matcher(output(List.of("aapt", "dump", "resources", FRAMEWORK)));
            while (m.find()) androidAttrs.add(m.group(1));
        }
        Set<String> ids = new TreeSet<>();
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        Pattern macro = Pattern.compile("<macro name=\"(\\w+)\">([^<]*)</macro>");
        // Macros are gathered from every values folder before any file is rewritten, so a
        // reference resolves whichever file defined it.
        for (Path f : files) if (f.getParent().getFileName().toString().startsWith("values")) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
            // Folders for API levels above 29 are dropped. For example, values-v31 is skipped,
            // while values-v21 and drawable-hdpi are kept.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            Path out = to.resolve(folder).resolve(f.getFileName());
            Files.createDirectories(out.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING); continue; }
            String x = Files.readString(f);
            // Macro definitions are stripped, and each @macro reference is replaced by its trimmed
            // value, either in element text just before a tag or as a whole quoted attribute
            // value.
            x = macro.matcher(x).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) x = x.replace("@macro/" + e.getKey() + "<", e.getValue() + "<").replace("\"@macro/" + e.getKey() + "\"", "\"" + e.getValue() + "\"");
            // Bare id elements become the equivalent id item, and percentage dimens such as 50%
            // become dimen items.
            x = x.replaceAll("<id name=\"(\\w+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            x = x.replaceAll("<dimen name=\"(\\w+)\">([-\\d.]+%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
            // Drops format from android attr declarations in either attribute order. For example,
            // <attr name="android:textColor" format="color"/> becomes <attr
            // name="android:textColor"/>.
            x = x.replaceAll("(<attr name=\"android:\\w+\")\\s+format=\"[^\"]*\"", "$1").replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            // android: attributes newer than the framework aapt links against
            x = replace(x, Pattern.compile("<attr name=\"android:(\\w+)\"\\s*/>"), m -> androidAttrs.contains(m.group(1)) ? m.group() : "<attr name=\"" + m.group(1) + "\"/>");
            // Style items that set an unknown android attribute are removed entirely.
            x = replace(x, Pattern.compile("<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>"), m -> androidAttrs.contains(m.group(1)) ? m.group() : "");
            // XML attributes with an unknown android: name are removed with their leading
            // whitespace; known ones stay untouched.
            x = replace(x, Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\""), m -> androidAttrs.contains(m.group(1)) ? m.group() : "");
            // Ids created with @+id are gathered across all files of this library.
            Matcher idm = Pattern.compile("@\\+id/(\\w+)").matcher(x);
            while (idm.find()) ids.add(idm.group(1));
            Files.writeString(out, x);
        }
        // attrs that a styleable names without a format must be declared once
        Path vals = to.resolve("values/zz_build_ids.xml");
        Files.createDirectories(vals.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(vals, sb.append("</resources>\n"));
    }

    static String replace(String s, Pattern p, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- library R classes ----
    static void writeLibraryRs(Map<String, Path> rTxts, Path appR, Path rDir) throws IOException {
        Map<String, String> values = new HashMap<>();
        // App R.txt lines read "int id title <value>", so the key is type/name, such as id/title,
        // and the value is the rest of the line.
        for (String line : Files.readAllLines(appR)) {
            String[] p = line.split(" ", 4);
            values.put(p[1] + "/" + p[2], p[3]);
        }
        for (Map.Entry<String, Path> e : rTxts.entrySet()) {
            // The app's own R already comes from aapt's -J output.
            if (e.getKey().equals(APP_PACKAGE)) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(e.getValue())) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String v = values.get(p[1] + "/" + p[2]);
                // Falls back to the name without _android_, matching attrs that sanitizeRes
                // renamed. For example, styleable/View_android_foo is looked up as
                // styleable/View_foo.
                if (v == null) v = values.get(p[1] + "/" + p[2].replace("_android_", "_"));
                // Names the app never defined get 0, or an empty array for int[] fields, so the
                // class still compiles.
                if (v == null) v = p[0].equals("int[]") ? "{ }" : "0";
                // Fields are grouped by resource type, and the TreeMap emits the nested classes in
                // name order.
                types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static ").append(p[0]).append(' ')
                        .append(p[2]).append(" = ").append(v).append(";\n");
            }
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            Path out = rDir.resolve(e.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n"));
        }
    }

    // ---- helpers ----
    static String manifestPackage(Path manifest) throws IOException {
        // Only the first package attribute in the manifest text counts; a manifest without one
        // yields null, and main then ignores that AAR's R.txt.
        Matcher m = Pattern.compile("package=\"([\\w.]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static boolean newer(Path than, Path... roots) throws IOException {
        // Times are compared in milliseconds, and an input counts only when it is strictly later.
        long t = Files.getLastModifiedTime(than).toMillis();
        for (Path r : roots) {
            if (!Files.exists(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                // Files.walk yields a file root itself as well as folder contents; a time that
                // can't be read counts as newer, which forces a rebuild.
                if (s.anyMatch(p -> { try { return Files.getLastModifiedTime(p).toMillis() > t; } catch (IOException e) { return true; } })) return true;
            }
        }
        return false;
    }

    static void unzip(Path zip, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // A null keep extracts every file entry; folder entries are skipped because parent
                // folders are created on demand.
                if (e.isDirectory() || (keep != null && !keep.test(e.getName()))) continue;
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target folder, such as ../x, are
                // skipped.
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                // Only the current entry's bytes are copied, because ZipInputStream ends each read
                // at the entry boundary; existing files are overwritten, so the later jar wins on
                // a clash.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder yields an empty list, and sorting makes the processing order
        // repeatable.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static Set<String> names(Path dir) throws IOException {
        return list(dir).stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order deletes children before their parent, so each folder is empty by
            // the time it is removed; links are removed as links because the walk does not follow
            // them.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static String output(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output, with stderr merged in, is read fully before waiting, so the child cannot stall
        // on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // The child shares the console, so its messages reach the build log; a nonzero exit fails
        // with the first two command words, for example failed: aapt package.
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }
}
