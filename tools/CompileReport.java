/*
 * Gathers every .java file under the source folders named from the fourth argument on, compiles
 * them all in one javac task, and tallies the ERROR diagnostics per source file. The
 * DiagnosticCollector is shared by the file manager and the task, so it holds every diagnostic
 * once the call returns. The report is read from that collector only after compiling.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * The whole-tree compile: compiles every .java file under the given source folders, the pom's
 * exclusions ignored, and prints how many errors are left per file (most first), then the total.
 * java tools/CompileReport.java CLASSPATH MORE_CLASSPATH OUTDIR SRCDIR...   (mvn process-sources -Pwhole runs it)
 */
public final class CompileReport {
    public static void main(String[] args) throws IOException {
        List<File> files = new ArrayList<>();
        // Arguments from index 3 on are source folders; a path that is not a directory is skipped
        // without a message.
        for (int i = 3; i < args.length; i++) {
            if (!Files.isDirectory(Path.of(args[i]))) {
                continue;
            }
            try (Stream<Path> s = Files.walk(Path.of(args[i]))) {
                s.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).forEach(files::add);
            }
        }
        Files.createDirectories(Path.of(args[2]));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diags = new DiagnosticCollector<>();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(diags, Locale.ROOT, null)) {
            // -Xmaxerrs 100000 lifts javac's default cap of 100 errors, so the per-file counts are
            // complete.
            List<String> opts = List.of("-cp", args[0] + File.pathSeparator + args[1], "-d", args[2], "-proc:none", "-nowarn",
                    "-encoding", "UTF-8", "-Xmaxerrs", "100000", "--release", "17");
            // The boolean from call() is ignored; a failed compile is reported only through the
            // collected diagnostics.
            javac.getTask(null, fm, diags, opts, null, fm.getJavaFileObjectsFromFiles(files)).call();
        }
        // TreeMap keeps names in order, and the stable sort below keeps that order among files
        // with equal counts.
        Map<String, Integer> perFile = new TreeMap<>();
        for (Diagnostic<? extends JavaFileObject> d : diags.getDiagnostics()) {
            if (d.getKind() == Diagnostic.Kind.ERROR) {
                String name = d.getSource() == null ? "(no file)" : d.getSource().getName();
                perFile.merge(name, 1, Integer::sum);
            }
        }
        // Stripping the working-directory prefix prints relative paths, e.g. "/w/src/A.java"
        // becomes "src/A.java" when run from "/w".
        String cwd = new File("").getAbsolutePath() + File.separator;
        perFile.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> System.out.printf("%6d  %s%n", e.getValue(), e.getKey().replace(cwd, "")));
        int total = perFile.values().stream().mapToInt(Integer::intValue).sum();
        System.out.println(total + " errors in " + perFile.size() + " of " + files.size() + " files");
    }
}
