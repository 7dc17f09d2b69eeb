import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by Maven in generate-sources with the JDK's single-file launcher):
 * puts each aar's classes.jar (main aars into target/classes, test aars into target/test-classes),
 * extracts the aars' res/ folders, patches what aapt v1 and the API 29 framework cannot take,
 * runs ONE aapt over the app's res and every library's res (R.java for the app and for each library
 * package whose classes use R), and writes Robolectric's test_config.properties.
 * Arguments: project dir, target dir, framework-res.apk.
 */
public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]), target = Paths.get(args[1]);
        String frameworkRes = args[2];
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path aarRes = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
        // What Hilt made in an earlier build marks the app's root as processed: without this, kapt
        // would not make the component again.
        for (String dir : List.of("pro", "hilt_aggregated_deps", "dagger/hilt/internal/aggregatedroot",
                "dagger/hilt/internal/componenttreedeps", "dagger/hilt/internal/processedrootsentinel")) {
            delete(classes.resolve(dir));
        }
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        Files.createDirectories(gen);

        Set<String> mainAars = new TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        Set<String> extraPackages = new TreeSet<>();
        for (Path aar : list(target.resolve("aars"))) {
            mainAars.add(aar.getFileName().toString());
            String pkg = unpack(aar, classes, aarRes);
            Path res = aarRes.resolve(aar.getFileName().toString()).resolve("res");
            if (Files.isDirectory(res)) resDirs.add(res.toString());
            if (pkg != null && usesR(aar, pkg)) extraPackages.add(pkg);
        }
        for (Path aar : list(target.resolve("test-aars"))) {
            if (!mainAars.contains(aar.getFileName().toString())) unpack(aar, testClasses, null);
        }

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-F", target.resolve("resources.ap_").toString()));
        for (String dir : Stream.concat(Stream.of(project.resolve("src/main/res").toString()), resDirs.stream())
                .collect(Collectors.toList())) {
            if (Files.isDirectory(Paths.get(dir))) { cmd.add("-S"); cmd.add(dir); }
        }
        if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=pro.dorlevia.ftl.euvic\n");
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unzips classes.jar (and libs/*.jar) into classesDir, res/ into resRoot; returns the manifest's package. */
    static String unpack(Path aar, Path classesDir, Path resRoot) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory() || c.getName().startsWith("META-INF/") && !c.getName().contains("services/")
                                    && !c.getName().endsWith(".kotlin_module")) continue;
                            Path out = classesDir.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, e));
                    if (m.find()) pkg = m.group(1);
                } else if (resRoot != null && name.startsWith("res/")) {
                    Path out = resRoot.resolve(aar.getFileName().toString()).resolve(name);
                    Files.createDirectories(out.getParent());
                    String text = name.startsWith("res/values") ? patch(read(zip, e)) : null;
                    if (text != null) Files.writeString(out, text);
                    else try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
        return pkg;
    }

    /** What aapt v1 against the API 29 framework rejects in the libraries' XML. */
    static String patch(String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // android:lStar is API 31: a local attr keeps the R field (ColorStateListItem_android_lStar).
        xml = xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr format=\"float\" name=\"android_lStar\"/>");
        return xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[A-Za-z]+)\"", "<attr name=\"$1\"");
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** True when the aar's bytecode refers to its own R classes. */
    static boolean usesR(Path aar, String pkg) throws IOException {
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry jarEntry = zip.getEntry("classes.jar");
            if (jarEntry == null) return false;
            try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(jarEntry))) {
                for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                    if (c.getName().endsWith(".class") && indexOf(jar.readAllBytes(), needle) >= 0) return true;
                }
            }
        }
        return false;
    }

    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
