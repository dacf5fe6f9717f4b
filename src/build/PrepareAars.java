/*
 * Turns a list of AARs into extracted class files plus aapt arguments in a single pass. main
 * unpacks each AAR once into its own directory and reuses that directory on later runs. It then
 * extracts the classes into the shared classes tree with unzip and collects resource folders and
 * package names along the way. The argument file is written only after the whole list has been
 * walked.
 */
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper, not app code. args: outDir classesDir aar1:aar2:... (dependency order, from dependency:build-classpath).
 * Each AAR is unpacked to outDir/name/; its classes.jar and libs/*.jar into classesDir; outDir/aapt-libs.txt gets
 * the aapt arguments for the libraries: "-S res..." and "--extra-packages pkg:pkg:..." (libraries with an R.txt).
 */
public class PrepareAars {
    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]), classes = Paths.get(args[1]);
        StringBuilder res = new StringBuilder();
        List<String> packages = new ArrayList<>();
        for (String aar : args[2].split(File.pathSeparator)) {
            if (!aar.endsWith(".aar")) continue;
            // The directory name is the file name minus its extension, e.g. libs/foo-1.2.aar
            // becomes outDir/foo-1.2; if that directory already exists, the AAR is not unzipped
            // again.
            Path dir = out.resolve(Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", ""));
            if (!Files.isDirectory(dir)) {
                Path tmp = out.resolve(dir.getFileName() + ".tmp");
                unzip(Paths.get(aar), tmp);
                Files.move(tmp, dir); // only complete unpacks count as done
            }
            // Every AAR extracts into the same classesDir with REPLACE_EXISTING, so a class
            // present in two libraries ends up as the copy from the later one in the list.
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classes);
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (DirectoryStream<Path> jars = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    for (Path jar : jars) unzip(jar, classes);
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) res.append(" -S ").append(dir.resolve("res"));
            Path rTxt = dir.resolve("R.txt");
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                // Only the first package attribute counts, and a package already listed is not
                // added again, so the list keeps first-seen order.
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        Files.writeString(out.resolve("aapt-libs.txt"), res + " --extra-packages " + String.join(":", packages));
    }

    static void unzip(Path zip, Path dest) throws Exception {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path target = dest.resolve(e.getName()).normalize();
                // Normalizing before the check rejects an entry such as ../x, whose path would
                // resolve outside dest.
                if (!target.startsWith(dest)) throw new IllegalStateException("bad entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(target); continue; }
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
