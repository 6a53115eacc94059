import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Unpacks the AARs that maven-dependency-plugin copied into target/aars:
 * main/ into target/classes, test/ into target/test-classes,
 * g84/ (play-services-analytics 8.4.0 with its own basement) into target/classes with
 * com/google/android/gms/ outside gms/analytics/ renamed to com/google/android/g84/.
 * Each AAR's R.txt becomes Java source under target/generated-sources/r.
 */
public class Aars {
    /**
     * Both prefixes are 23 bytes long, so gms can overwrite a match in place without shifting the
     * bytes after it or changing a class file's stored string lengths.
     */
    static final byte[] GMS = bytes("com/google/android/gms/"), G84 = bytes("com/google/android/g84/"),
            ANALYTICS = bytes("analytics/");
    /**
     * Maps package, then resource type, then resource name to its declaration. The TreeMaps keep
     * the generated code sorted, and a later AAR with the same three keys replaces the earlier
     * line.
     */
    static final Map<String, Map<String, Map<String, String>>> rs = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        Path target = Path.of(args[0]), aars = target.resolve("aars");
        unpack(aars.resolve("main"), target.resolve("classes"), false);
        // A class written by both main and g84 at the same path keeps the g84 bytes, since
        // Files.write replaces the file.
        unpack(aars.resolve("g84"), target.resolve("classes"), true);
        unpack(aars.resolve("test"), target.resolve("test-classes"), false);
        writeRs(target.resolve("generated-sources/r"));
    }

    static void unpack(Path dir, Path out, boolean rename) throws IOException {
        if (Files.isDirectory(dir)) try (var l = Files.list(dir)) {
            // Sorting fixes the order, so which AAR wins a duplicate path or R entry does not
            // depend on the file system's listing order; a missing folder is skipped.
            for (Path aar : l.sorted().toList()) if (aar.toString().endsWith(".aar")) unpackAar(aar, out, rename);
        }
    }

    static void unpackAar(Path aar, Path out, boolean rename) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // [^/]+ keeps to jars directly under libs/.
                if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar"))
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory()) continue;
                            byte[] b = jar.readAllBytes();
                            String p = c.getName();
                            // Entry names go through the same byte rewrite as the contents. For
                            // example, com/google/android/gms/common/X.class becomes
                            // com/google/android/g84/common/X.class, while
                            // com/google/android/gms/analytics/ stays.
                            if (rename) { p = new String(gms(bytes(p)), StandardCharsets.UTF_8); b = gms(b); }
                            Path f = out.resolve(p);
                            Files.createDirectories(f.getParent());
                            Files.write(f, b);
                        }
                    }
            }
            ZipEntry r = zip.getEntry("R.txt"), m = zip.getEntry("AndroidManifest.xml");
            if (r == null || m == null) return;
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, m));
            if (!pm.find()) return;
            String pkg = pm.group(1);
            // Same rule as gms for dotted names: com.google.android.gms.common becomes
            // com.google.android.g84.common, while com.google.android.gms.analytics and
            // com.google.android.gmsx are left.
            if (rename) pkg = pkg.replaceFirst("^com\\.google\\.android\\.gms(?!\\.analytics)(?=\\.|$)", "com.google.android.g84");
            for (String line : read(zip, r).split("\n")) {
                // A line such as "int string app_name 0x7f0a0001" splits into Java type, resource
                // type, name and value. The limit of 4 keeps any spaces inside the value, and trim
                // drops a trailing \r. Lines with fewer than four tokens, blank ones included, are
                // skipped.
                String[] t = line.trim().split(" ", 4);
                if (t.length < 4) continue;
                String v = t[0] + " " + t[2] + " = " + t[3];
                rs.computeIfAbsent(pkg, k -> new TreeMap<>()).computeIfAbsent(t[1], k -> new TreeMap<>()).put(t[2], v);
            }
        }
    }

    static void writeRs(Path dir) throws IOException {
        Files.createDirectories(dir);
        for (var pkg : rs.entrySet()) {
            StringBuilder s = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (var type : pkg.getValue().entrySet()) {
                s.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String v : type.getValue().values()) s.append("    public static final ").append(v).append(";\n");
                s.append("  }\n");
            }
            Path f = dir.resolve(pkg.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, s.append("}\n"));
        }
    }

    /** Renames com/google/android/gms/ to com/google/android/g84/ where analytics/ does not follow. */
    static byte[] gms(byte[] b) {
        // A replaced match no longer equals GMS, so moving on by one never rewrites it twice.
        for (int i = 0; i + GMS.length <= b.length; i++)
            if (at(b, i, GMS) && !at(b, i + GMS.length, ANALYTICS)) System.arraycopy(G84, 0, b, i, G84.length);
        return b;
    }

    static boolean at(byte[] b, int i, byte[] w) {
        if (i + w.length > b.length) return false;
        for (int j = 0; j < w.length; j++) if (b[i + j] != w[j]) return false;
        return true;
    }

    static String read(ZipFile z, ZipEntry e) throws IOException {
        try (InputStream in = z.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
