// Prepares Android resources and AAR classes for a Maven + Robolectric build (no Android SDK).
// Run with the JDK's single-file launcher:  java tools/AndroidRes.java key=value ...
//
//  1. unpacks every AAR listed in aars=FILE (a path list written by dependency:build-classpath),
//     copies its classes.jar (+ libs/*.jar) into classes=DIR (target/classes), so kotlinc, javac,
//     surefire and exec see them;
//  2. copies the AAR res/ dirs and the app res/ into work=DIR/res/*, rewriting what Debian's aapt
//     (Android 10, framework API 29) cannot read: <macro>, <id>, android: attrs newer than API 29,
//     res dirs qualified -vNN with NN > 29, format= on android: attrs in declare-styleable,
//     res/navigation (moved to res/xml, with an R.navigation alias);
//  3. runs aapt package once -> work/resources.ap_ + R.java for the app package and extra=pkg:pkg;
//  4. writes R.java for every AAR package from the AAR's R.txt with the final ids of this build;
//  5. writes test_config.properties for Robolectric (binary resources).
// BaseRecyclerViewAdapterHelper 3.x is unpacked less the three classes the project holds itself.
// SmartRefreshLayout 2.1.0 is relocated while unpacked from android.support to AndroidX (ASM on the class
// path, -cp target/tools/*.jar).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * All state is static and filled by main in a fixed order: args first, then fw from the framework
 * dump, then macros from every library before any res dir is copied, so the helpers that read fw
 * and macros must not run earlier.
 */
public class AndroidRes {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final int MAX_API = 29; // Debian's aapt + framework-res.apk are Android 10
  static final Pattern FW_REF = Pattern.compile("([@?])\\*?android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Set<String> fw = new HashSet<>();          // "attr/lStar", "color/white", ...
  /**
   * Macro name to its trimmed text; a name defined in more than one library keeps the definition
   * read last.
   */
  static final Map<String, String> macros = new HashMap<>();
  /**
   * Filled by main from key=value arguments and read only through arg().
   */
  static final Map<String, String> args = new HashMap<>();
  /**
   * Counts every directory, element or attribute dropped or rewritten; only printed in the
   * summary.
   */
  static int removed = 0;

  public static void main(String[] a) throws Exception {
    // Splits at the first '=', so the value keeps any later ones: "extra=a=b" maps extra to "a=b".
    // An argument with no '=' fails here.
    for (String s : a) { int i = s.indexOf('='); args.put(s.substring(0, i), s.substring(i + 1)); }
    long t0 = System.currentTimeMillis();
    Path work = Paths.get(arg("work", "target/android"));
    Path classes = Paths.get(arg("classes", "target/classes"));
    Path gen = Paths.get(arg("gen", "target/generated-sources/android-r"));
    String aapt = arg("aapt", "aapt");
    Path fwApk = Paths.get(arg("framework", "/usr/share/android-framework-res/framework-res.apk"));
    if (!Files.exists(fwApk)) die("missing " + fwApk + ": apt-get install aapt android-framework-res");
    // Earlier outputs are removed so res dirs or R classes from a previous set of AARs can't
    // survive; classes is not cleared, and unzip and relocate write over files already there.
    deleteTree(work.resolve("res")); deleteTree(work.resolve("aars")); deleteTree(gen);
    Files.createDirectories(work); Files.createDirectories(gen); Files.createDirectories(classes);

    // framework resources known to aapt (API 29)
    Process p = new ProcessBuilder(aapt, "dump", "resources", fwApk.toString()).redirectErrorStream(true).start();
    // The whole output is read before waitFor, so aapt can't stall on a full pipe; stderr is
    // merged into it.
    String dump = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) die("aapt dump failed (is aapt installed?)");
    // Every "android:type/name" token in the dump becomes "type/name", e.g. "android:attr/lStar"
    // gives "attr/lStar".
    Matcher m = Pattern.compile("android:([a-z]+)/([A-Za-z0-9_.]+)").matcher(dump);
    while (m.find()) fw.add(m.group(1) + "/" + m.group(2));

    // 1. unpack AARs in the order Maven listed them (= overlay priority, first wins)
    List<Path> aarFiles = readList(arg("aars", null));
    // AARs that only tests use (e.g. Robolectric's androidx.test:monitor): classes only, into test-classes
    if (args.containsKey("testAars")) {
      // Test AARs need the testAars list; testClasses defaults to target/test-classes.
      Path testClasses = Paths.get(arg("testClasses", "target/test-classes"));
      for (Path aar : readList(arg("testAars", null))) {
        // An AAR already in the main list is skipped, so its classes land only in classes.
        if (aarFiles.contains(aar)) continue;
        Path dir = work.resolve("aars").resolve("test-" + aar.getFileName().toString().replaceAll("\\.aar$", ""));
        unzip(aar, dir, e -> true);
        for (Path jar : jarsOf(dir)) unzip(jar, testClasses, e -> !e.equals("META-INF/MANIFEST.MF") && !e.endsWith("module-info.class"));
      }
    }
    // Only AARs that ship an R.txt get an entry, and the package may be "" when the manifest has
    // none.
    List<String[]> libs = new ArrayList<>(); // {package, R.txt path}
    List<Path> libRes = new ArrayList<>();
    for (Path aar : aarFiles) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = work.resolve("aars").resolve(name);
      unzip(aar, dir, e -> true);
      // Empty for every AAR but those whose file name starts with "refresh-"; empty means plain
      // unzip with the OWN_COPIES filter, non-empty means relocate, which does not apply that
      // filter.
      Map<String, String> moves = relocations(name);
      for (Path jar : jarsOf(dir)) {
        if (moves.isEmpty()) unzip(jar, classes, e -> !e.equals("META-INF/MANIFEST.MF") && !e.endsWith("module-info.class") && !OWN_COPIES.matcher(e).matches());
        else relocate(jar, classes, moves);
      }
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      // libs and libRes keep the order of aarFiles.
      if (Files.exists(dir.resolve("R.txt"))) libs.add(new String[] {pkg, dir.resolve("R.txt").toString()});
      if (Files.isDirectory(dir.resolve("res"))) libRes.add(dir.resolve("res"));
    }
    // 2. collect macros first (they may be used across libraries), then rewrite each res dir
    for (Path r : libRes) collectMacros(r);
    List<String> sArgs = new ArrayList<>();
    Path appRes = Paths.get(arg("res", "src/main/res"));
    List<String> navNames = new ArrayList<>();
    // The app's res is optional; when present it is the first -S argument.
    if (Files.isDirectory(appRes)) {
      Path out = work.resolve("res").resolve("0-app");
      // Only the app passes a list, so only its navigation graphs get R.navigation entries.
      copyRes(appRes, out, false, navNames);
      sArgs.add("-S"); sArgs.add(out.toString());
    }
    // Numbering gives each library its own folder, e.g. the first AAR unpacked at aars/core-1.9.0
    // copies to res/01-core-1.9.0, which keeps on-disk order equal to the -S order.
    int n = 1;
    for (Path r : libRes) {
      Path out = work.resolve("res").resolve(String.format("%02d-%s", n++, r.getParent().getFileName()));
      // true drops library folders qualified -vNN above MAX_API; the app's own folders are always
      // kept.
      copyRes(r, out, true, null);
      sArgs.add("-S"); sArgs.add(out.toString());
    }
    // 3. aapt
    Path manifest = Paths.get(arg("manifest", "src/main/AndroidManifest.xml"));
    Path apk = work.resolve("resources.ap_");
    // -m lets aapt create the package folders under gen, and --output-text-symbols writes
    // work/R.txt, which step 4 reads for this build's ids.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", fwApk.toString(), "-J", gen.toString(), "-F", apk.toString(),
        "--output-text-symbols", work.toString(), "--min-sdk-version", arg("minSdk", "21"),
        "--target-sdk-version", arg("targetSdk", "35")));
    String extra = arg("extra", "");
    // Each colon-separated extra package gets an R.java from aapt with the same ids.
    if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(extra); }
    Path assets = Paths.get(arg("assets", "src/main/assets"));
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    cmd.addAll(sArgs);
    // The command is saved before running so a failed run can be repeated by hand.
    Files.write(work.resolve("aapt-command.txt"), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
    // inheritIO passes aapt's messages straight to this process's console.
    p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) die("aapt package failed; command in " + work.resolve("aapt-command.txt"));

    // 4. R.java for the AAR packages, from their R.txt and this build's ids
    Map<String, String> ids = new HashMap<>();        // "attr/foo" -> 0x7f..
    Map<String, String> arrays = new HashMap<>();     // styleable name -> "{ ... }"
    // A line such as "int attr colorAccent 0x7f040012" splits into type, class, name and value;
    // limit 4 keeps an int[] brace list whole in its last field.
    for (String line : Files.readAllLines(work.resolve("R.txt"))) {
      String[] f = line.split(" ", 4);
      if (f.length < 4) continue;
      // ids gets keys like "attr/colorAccent" with the hex text as value.
      if (f[0].equals("int[]")) arrays.put(f[2], f[3]); else ids.put(f[1] + "/" + f[2], f[3]);
    }
    // androidAll names a jar holding android.R; it is required, because arg dies on a missing key
    // with no default.
    Map<String, Integer> fwAttr = androidAttrIds(arg("androidAll", null));
    String appPkg = manifestPackage(manifest);
    // An empty extra leaves "" in the set, which the R.java pass below skips.
    Set<String> appPkgs = new HashSet<>(Arrays.asList(extra.split(":")));
    appPkgs.add(appPkg);
    Map<String, Map<String, List<String>>> byPkg = new TreeMap<>();
    int missing = 0;
    for (String[] lib : libs) {
      // The app and extra packages already have R.java from aapt.
      if (appPkgs.contains(lib[0])) continue;
      // TreeMap keeps the nested classes sorted by name, and two AARs with the same package share
      // one R class.
      Map<String, List<String>> classesOfR = byPkg.computeIfAbsent(lib[0], k -> new TreeMap<>());
      List<String> lines = Files.readAllLines(Paths.get(lib[1]));
      for (int i = 0; i < lines.size(); i++) {
        String[] f = lines.get(i).split(" ", 4);
        if (f.length < 4) continue;
        List<String> body = classesOfR.computeIfAbsent(f[1], k -> new ArrayList<>());
        if (f[0].equals("int[]")) {
          String s = f[2];
          List<String> kids = new ArrayList<>();
          // The styleable's index lines follow its int[] line and are consumed by advancing i:
          // after "int[] styleable Foo { … }", the lines "int styleable Foo_android_text 0" and
          // "int styleable Foo_bar 1" give kids [android_text, bar].
          while (i + 1 < lines.size() && lines.get(i + 1).startsWith("int styleable " + s + "_")) {
            kids.add(lines.get(++i).split(" ")[2].substring(s.length() + 1));
          }
          List<long[]> idOf = new ArrayList<>(); // {id, kidIndex}
          for (int k = 0; k < kids.size(); k++) {
            String attr = kids.get(k);
            long id = 0;
            // An android_ kid takes the framework id from android.R; any other kid takes this
            // build's attr id; an unresolved kid keeps 0 and is counted as missing.
            if (attr.startsWith("android_") && fwAttr.containsKey(attr.substring(8))) id = fwAttr.get(attr.substring(8));
            else if (ids.containsKey("attr/" + attr)) id = Long.decode(ids.get("attr/" + attr));
            else missing++;
            idOf.add(new long[] {id, k});
          }
          // Arrays are written in ascending id order and the index constants are renumbered to
          // match: with bar 0x7f040005 and android_text 0x01010014 the array is {0x01010014,
          // 0x7f040005}, Foo_android_text is 0 and Foo_bar is 1; an unresolved 0 sorts first.
          idOf.sort(Comparator.comparingLong(x -> x[0]));
          StringBuilder arr = new StringBuilder();
          for (long[] x : idOf) arr.append(arr.length() == 0 ? "" : ", ").append(String.format("0x%08x", x[0]));
          body.add("    public static final int[] " + s + " = { " + arr + " };");
          for (int k = 0; k < idOf.size(); k++)
            body.add("    public static final int " + s + "_" + kids.get((int) idOf.get(k)[1]) + " = " + k + ";");
        } else {
          // A plain symbol takes this build's id for the same class and name, or 0 when aapt made
          // none.
          String v = ids.get(f[1] + "/" + f[2]);
          if (v == null) { v = "0"; missing++; }
          body.add("    public static final int " + f[2] + " = " + v + ";");
        }
      }
    }
    for (Map.Entry<String, Map<String, List<String>>> e : byPkg.entrySet()) {
      StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n  private R() {}\n");
      for (Map.Entry<String, List<String>> c : e.getValue().entrySet()) {
        sb.append("  public static final class ").append(c.getKey()).append(" {\n    private ").append(c.getKey()).append("() {}\n");
        // The LinkedHashSet drops lines repeated when two AARs of one package declare the same
        // symbol, keeping first order.
        for (String l : new LinkedHashSet<>(c.getValue())) sb.append(l).append('\n');
        sb.append("  }\n");
      }
      sb.append("}\n");
      // The package maps to a folder under gen, e.g. com.example.lib to com/example/lib/R.java.
      Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
    }
    // aapt's R.java files: drop the javadoc (aapt1 writes MBs of it), add R.navigation for graphs
    // that aapt compiled as res/xml
    for (String pkg : appPkgs) {
      if (pkg.isEmpty()) continue;
      Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      String src = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
      // Non-greedy in dot-all mode, the first pattern strips each block comment alone; the second
      // then drops the blank lines left behind.
      src = src.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*\\n", "");
      // aapt compiled the graphs under res/xml, so each graph's R.navigation constant takes the
      // xml id of the same name: nav_main.xml gets the value of R.xml.nav_main.
      if (!navNames.isEmpty()) {
        StringBuilder nav = new StringBuilder("    public static final class navigation {\n");
        for (String nn : navNames) nav.append("        public static final int ").append(nn).append(" = ").append(ids.get("xml/" + nn)).append(";\n");
        nav.append("    }\n}\n");
        // The class goes before the file's last brace, which closes R, and the appended text
        // closes R again.
        src = src.substring(0, src.lastIndexOf('}')) + nav;
      }
      Files.write(f, src.getBytes(StandardCharsets.UTF_8));
    }
    // 5. Robolectric's build-system API
    String tc = arg("testConfig", "target/test-classes/com/android/tools/test_config.properties");
    Path tcp = Paths.get(tc);
    Files.createDirectories(tcp.getParent());
    // Absolute paths let Robolectric find the manifest and resource apk whatever the tests'
    // working directory.
    String props = "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_custom_package=" + appPkg + "\n";
    Files.write(tcp, props.getBytes(StandardCharsets.UTF_8));
    // The summary reports the AAR count, the count of library R classes, removed, and how many
    // symbols fell back to 0.
    System.out.printf("AndroidRes: %d AARs, %d library R classes, %d rewritten/removed items, %d R.txt symbols without id, %d ms%n",
        aarFiles.size(), byPkg.size(), removed, missing, System.currentTimeMillis() - t0);
  }

  // package moves (internal names, prefix -> prefix) for the relocated library
  static Map<String, String> relocations(String aarName) {
    // Order matters because move applies entries in turn: ViewPager is listed before the
    // android/support/v4/view/ prefix, so it becomes androidx/viewpager/widget/ViewPager; once
    // rewritten it no longer starts with android/support, so the prefix entry leaves it alone.
    Map<String, String> m = new LinkedHashMap<>();
    if (aarName.startsWith("refresh-")) {
      m.put("android/support/annotation/", "androidx/annotation/");
      m.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
      m.put("android/support/v4/view/", "androidx/core/view/");
      m.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
      m.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
      m.put("android/support/v4/widget/", "androidx/core/widget/");
      m.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
      m.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
      m.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
      m.put("android/support/v4/app/", "androidx/fragment/app/");
    }
    return m;
  }

  // the project's own copies of these upstream classes stand in their place
  static final Pattern OWN_COPIES = Pattern.compile("com/chad/library/adapter/base/(provider/BaseNodeProvider|viewholder/BaseDataBindingHolder|util/AdapterUtilsKt)[.$].*|com/chad/library/BuildConfig.class");

  static void relocate(Path jar, Path to, Map<String, String> moves) throws IOException {
    Remapper remapper = new Remapper() {
      // Internal names, descriptors and signatures all go through move.
      @Override public String map(String internalName) { return move(internalName, moves); }
      // String constants are renamed too, first in slash form, then in dot form, so
      // "android.support.v4.view.ViewPager" becomes "androidx.viewpager.widget.ViewPager".
      @Override public Object mapValue(Object value) {
        if (value instanceof String) { // Kotlin metadata and reflection names
          String v = move((String) value, moves);
          for (Map.Entry<String, String> e : moves.entrySet())
            v = v.replace(e.getKey().replace('/', '.'), e.getValue().replace('/', '.'));
          return v;
        }
        return super.mapValue(value);
      }
    };
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String name = e.getName();
        // Directories, the manifest and module-info are left out, as in unzip.
        if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")) continue;
        byte[] bytes = in.readAllBytes();
        if (name.endsWith(".class")) {
          // The entry's path is moved as well, so the class file lands under its new package
          // folder.
          name = move(name, moves);
          ClassReader reader = new ClassReader(bytes);
          // With flags 0 the writer keeps the frames and stack sizes it read, which renaming alone
          // leaves valid.
          ClassWriter writer = new ClassWriter(0);
          reader.accept(new ClassRemapper(writer, remapper), 0);
          bytes = writer.toByteArray();
        }
        Path out = to.resolve(name).normalize();
        // An entry whose normalized path leaves the target folder is skipped.
        if (!out.startsWith(to)) continue;
        Files.createDirectories(out.getParent());
        // Non-class entries are written unchanged at their original path.
        Files.write(out, bytes);
      }
    }
  }

  /**
   * Every occurrence of each prefix is replaced, e.g.
   * "Landroid/support/v4/widget/NestedScrollView;" becomes
   * "Landroidx/core/widget/NestedScrollView;".
   */
  static String move(String s, Map<String, String> moves) {
    for (Map.Entry<String, String> e : moves.entrySet()) {
      String from = e.getKey();
      int i = s.indexOf(from);
      // also inside descriptors ("Landroid/support/...;") and signatures
      while (i >= 0) {
        s = s.substring(0, i) + e.getValue() + s.substring(i + from.length());
        // The search resumes after the inserted text, so a replacement that contains the prefix is
        // not rewritten again.
        i = s.indexOf(from, i + e.getValue().length());
      }
    }
    return s;
  }

  static List<Path> readList(String file) throws IOException {
    List<Path> r = new ArrayList<>();
    String list = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim();
    // Entries are split on the platform path separator and only .aar paths are kept; an empty file
    // gives an empty list.
    for (String s : list.split(File.pathSeparator)) if (s.endsWith(".aar")) r.add(Paths.get(s));
    return r;
  }

  static String arg(String k, String def) {
    String v = args.getOrDefault(k, def);
    // A null default makes the argument required; die ends the run.
    if (v == null) die("missing argument " + k + "=...");
    return v;
  }

  /**
   * Exits with status 1, so the build step calling it fails.
   */
  static void die(String msg) { System.err.println("AndroidRes: " + msg); System.exit(1); }

  static List<Path> jarsOf(Path dir) throws IOException {
    List<Path> r = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) r.add(dir.resolve("classes.jar"));
    if (Files.isDirectory(dir.resolve("libs")))
      try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(r::add); }
    return r;
  }

  interface Filter { boolean keep(String entry); }

  static void unzip(Path zip, Path to, Filter f) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !f.keep(e.getName())) continue;
        Path out = to.resolve(e.getName()).normalize();
        if (!out.startsWith(to)) continue;
        Files.createDirectories(out.getParent());
        // REPLACE_EXISTING lets a later archive overwrite files an earlier one wrote.
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order deletes children before their folders, since Files.delete fails on a non-empty
    // folder.
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }

  static String manifestPackage(Path manifest) throws IOException {
    // Takes the first package="…" in the raw text, or "" when there is none.
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
    return m.find() ? m.group(1) : "";
  }

  static Map<String, Integer> androidAttrIds(String jar) throws Exception {
    Map<String, Integer> r = new HashMap<>();
    // The null parent makes android.R$attr load from this jar alone, and false skips static
    // initialisers; getInt(null) reads each static id.
    try (java.net.URLClassLoader cl = new java.net.URLClassLoader(new java.net.URL[] {Paths.get(jar).toUri().toURL()}, null)) {
      for (java.lang.reflect.Field f : Class.forName("android.R$attr", false, cl).getFields()) r.put(f.getName(), f.getInt(null));
    }
    return r;
  }

  static DocumentBuilder db() throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness gives fixElement the namespace URI and local name of android:
    // attributes.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder();
  }

  static void collectMacros(Path res) throws Exception {
    try (Stream<Path> s = Files.walk(res)) {
      // Only .xml files directly inside a values* folder are read, and the text check avoids
      // parsing files without macros.
      for (Path x : s.filter(q -> q.getParent().getFileName().toString().startsWith("values") && q.toString().endsWith(".xml")).collect(Collectors.toList())) {
        String t = new String(Files.readAllBytes(x), StandardCharsets.UTF_8);
        if (!t.contains("<macro")) continue;
        NodeList nl = db().parse(x.toFile()).getElementsByTagName("macro");
        for (int i = 0; i < nl.getLength(); i++) {
          Element e = (Element) nl.item(i);
          macros.put(e.getAttribute("name"), e.getTextContent().trim());
        }
      }
    }
  }

  static String expandMacros(String v) {
    // Up to ten passes resolve macros that refer to macros: with a = "@macro/b" and b =
    // "@string/x", "@macro/a" becomes "@macro/b", then "@string/x". An unknown name is left as
    // written.
    for (int i = 0; i < 10 && v.contains("@macro/"); i++) {
      Matcher m = MACRO_REF.matcher(v);
      StringBuffer sb = new StringBuffer();
      while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
      m.appendTail(sb);
      v = sb.toString();
    }
    return v;
  }

  /** true if the value refers to a framework resource that API 29's framework-res does not have. */
  static boolean unknownFw(String v) {
    Matcher m = FW_REF.matcher(v);
    while (m.find()) {
      // A reference with neither a type nor ? has no type to look up and is skipped; the first
      // unknown reference decides.
      String type = m.group(2) != null ? m.group(2) : (m.group(1).equals("?") ? "attr" : null);
      if (type == null) continue;
      if (!fw.contains(type + "/" + m.group(3))) return true;
    }
    return false;
  }

  static boolean tooNew(String dirName) {
    // The qualifier must end the folder name: "values-v31" and "values-night-v31" are too new,
    // "drawable-v21" is not.
    Matcher m = Pattern.compile("-v(\\d+)$").matcher(dirName);
    return m.find() && Integer.parseInt(m.group(1)) > MAX_API;
  }

  static void copyRes(Path from, Path to, boolean library, List<String> navNames) throws Exception {
    try (Stream<Path> dirs = Files.list(from)) {
      // Sorted so the copy order, and with it the removed count, is the same on each run.
      for (Path d : dirs.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
        String dn = d.getFileName().toString();
        if (library && tooNew(dn)) { removed++; continue; }
        // navigation folders become xml folders, qualifiers kept, to match the @navigation/ to
        // @xml/ rewrite.
        String outDir = dn.startsWith("navigation") ? dn.replaceFirst("^navigation", "xml") : dn;
        try (Stream<Path> files = Files.list(d)) {
          for (Path f : files.sorted().collect(Collectors.toList())) {
            Path out = to.resolve(outDir).resolve(f.getFileName().toString());
            Files.createDirectories(out.getParent());
            // Only the unqualified navigation folder adds names, so a qualified copy of a graph
            // can't add it twice.
            if (navNames != null && dn.equals("navigation")) navNames.add(f.getFileName().toString().replaceAll("\\.xml$", ""));
            // XML files are parsed and rewritten; anything else, such as images, is copied byte
            // for byte.
            if (f.toString().endsWith(".xml")) rewriteXml(f, out, dn.startsWith("values"));
            else Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }

  static void rewriteXml(Path in, Path out, boolean values) throws Exception {
    Document doc = db().parse(in.toFile());
    fixElement(doc.getDocumentElement(), values, 0);
    // An identity transformer writes the edited tree back as UTF-8.
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    try (OutputStream os = Files.newOutputStream(out)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
  }

  static void fixElement(Element e, boolean values, int depth) {
    Document doc = e.getOwnerDocument();
    // attributes: macros, android: attrs unknown to API 29, values pointing at unknown framework resources
    NamedNodeMap at = e.getAttributes();
    // Walking backwards keeps the remaining indexes valid when an attribute is removed.
    for (int i = at.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) at.item(i);
      String v = a.getValue();
      // Macros and @navigation/ are rewritten first, so the checks below test the final value.
      if (v.contains("@macro/")) { a.setValue(v = expandMacros(v)); }
      if (v.contains("@navigation/")) { a.setValue(v = v.replace("@navigation/", "@xml/")); }
      if (!values && v.startsWith("@id/")) { a.setValue(v = "@+id/" + v.substring(4)); } // aapt1: no forward @id refs
      // Outside values files an android: attribute that API 29 doesn't define is dropped; continue
      // skips the next check on the removed node.
      if (!values && ANDROID_NS.equals(a.getNamespaceURI()) && !fw.contains("attr/" + a.getLocalName())) {
        e.removeAttributeNode(a); removed++; continue;
      }
      // An attribute whose value points at a framework resource API 29 lacks is dropped too.
      if (!values && unknownFw(v)) { e.removeAttributeNode(a); removed++; }
    }
    // Children are listed first because removeChild and replaceChild below would break a walk over
    // the live siblings.
    List<Node> kids = new ArrayList<>();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) kids.add(c);
    for (Node c : kids) {
      if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().contains("@macro/")) c.setNodeValue(expandMacros(c.getNodeValue()));
      if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().contains("@navigation/")) c.setNodeValue(c.getNodeValue().replace("@navigation/", "@xml/"));
      if (!(c instanceof Element)) continue;
      Element k = (Element) c;
      String tag = k.getTagName();
      // In values files depth 0 means a direct child of the root resources element.
      if (values) {
        if (depth == 0 && (tag.equals("macro") || tag.equals("overlayable") || tag.startsWith("staging-public-group"))) {
          e.removeChild(k); removed++; continue;
        }
        // The item keeps only the name; any other attribute of the id element is not carried over.
        if (depth == 0 && tag.equals("id")) { // aapt2 shorthand <id name=".."/> -> <item type="id" name=".."/>
          Element item = doc.createElement("item");
          item.setAttribute("type", "id");
          item.setAttribute("name", k.getAttribute("name"));
          e.replaceChild(item, k); removed++; continue;
        }
        // E.g. <dimen name="w">50%</dimen> becomes <item type="dimen" name="w">50%</item>.
        if (depth == 0 && tag.equals("dimen") && k.getTextContent().trim().endsWith("%")) { // aapt1: no fractions in <dimen>
          Element item = doc.createElement("item");
          item.setAttribute("type", "dimen");
          item.setAttribute("name", k.getAttribute("name"));
          item.setTextContent(k.getTextContent().trim());
          e.replaceChild(item, k); removed++; continue;
        }
        String name = k.getAttribute("name");
        if (tag.equals("attr") && name.startsWith("android:")) {
          if (!fw.contains("attr/" + name.substring(8))) { e.removeChild(k); removed++; continue; }
          // Inside a declare-styleable a known android: attr loses its format and enum or flag
          // children, so the framework definition is referenced, not redefined.
          if (depth > 0 && (k.hasAttribute("format") || k.hasChildNodes())) { // only reference it, do not redefine it
            k.removeAttribute("format");
            while (k.getFirstChild() != null) k.removeChild(k.getFirstChild());
            removed++;
          }
        }
        if (tag.equals("item") && depth > 0) {
          // A style item naming an android: attribute API 29 lacks is dropped, and so is one whose
          // value, after macro expansion, refers to a missing framework resource.
          if (name.startsWith("android:") && !fw.contains("attr/" + name.substring(8))) { e.removeChild(k); removed++; continue; }
          String text = k.getTextContent();
          if (text.contains("@macro/")) { k.setTextContent(text = expandMacros(text)); }
          if (unknownFw(text)) { e.removeChild(k); removed++; continue; }
        }
        // Any other top-level resource whose text refers to a missing framework resource is
        // dropped whole; styles and styleables were checked item by item above.
        if (depth == 0 && !tag.equals("declare-styleable") && !tag.equals("style") && unknownFw(k.getTextContent())) {
          e.removeChild(k); removed++; continue;
        }
      }
      // Recursion continues into kept children; depth only matters for values files.
      fixElement(k, values, depth + 1);
    }
  }
}
