/*
 * Turns a folder of AAR libraries into one aapt resource build, unpacking each AAR and merging its
 * classes into a shared classes folder. Marker files keep reruns from redoing either step. Every
 * AAR's res folder is added to the aapt call, and its manifest package goes into --extra-packages.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Unpacks each AAR into its own folder (res with {@code <id name>} rewritten for aapt 29), unzips
 * every classes.jar into the classes folder, then runs one aapt call for R.java and resources.ap_.
 * Args: aarDir unpackDir classesDir manifest resDir assetsDir rOut apOut frameworkApk
 */
public class Aars {
    public static void main(String[] a) throws Exception {
        Path aars = Path.of(a[0]), unpack = Path.of(a[1]), classes = Path.of(a[2]);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", a[3], "-S", a[4]));
        if (Files.isDirectory(Path.of(a[5]))) cmd.addAll(List.of("-A", a[5]));
        List<String> packages = new ArrayList<>();
        List<Path> files;
        // Sorting keeps the order of -S folders and packages the same on every run.
        try (var s = Files.list(aars)) { files = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
        for (Path aar : files) {
            Path dir = unpack.resolve(aar.getFileName().toString().replace(".aar", ""));
            // The .done marker is created only after unzipping and rewriting, so an interrupted
            // unpack is redone next time.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(aar, dir);
                Path values = dir.resolve("res/values/values.xml");
                // For example, <id name="close"/> becomes <item type="id" name="close"/>.
                if (Files.exists(values)) Files.writeString(values, Files.readString(values)
                        .replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>"));
                Files.createFile(dir.resolve(".done"));
            }
            // The marker lives inside the classes folder, so clearing that folder makes every
            // classes.jar unzip again.
            Path mark = classes.resolve("META-INF/aars/" + dir.getFileName());
            if (Files.exists(dir.resolve("classes.jar")) && !Files.exists(mark)) {
                unzip(dir.resolve("classes.jar"), classes);
                Files.createDirectories(mark.getParent());
                Files.createFile(mark);
            }
            if (Files.isDirectory(dir.resolve("res"))) cmd.addAll(List.of("-S", dir.resolve("res").toString()));
            // Each unpacked AAR must hold an AndroidManifest.xml, or readString throws.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
        }
        Files.createDirectories(Path.of(a[6]));
        // Packages are joined with ':', for example a.b:c.d.
        cmd.addAll(List.of("-I", a[8], "-J", a[6], "-F", a[7], "--extra-packages", String.join(":", packages)));
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        // A nonzero aapt exit code fails the whole build.
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (var in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target, such as ../x, are skipped, as
                // are directory entries.
                if (!out.startsWith(to) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
