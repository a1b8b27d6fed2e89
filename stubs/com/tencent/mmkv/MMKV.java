/*
 * Stand-in for com.tencent.mmkv.MMKV, written for this project from its callers alone
 * (grep -rn MMKV src). The real library keeps its data in native code (libmmkv.so) that only
 * loads on Android, so it cannot run on a JVM / under Robolectric.
 *
 * This stand-in really stores values: one store per id, shared by every instance of that id in
 * the process, saved after every change to <filesDir>/mmkv/<id> as a java.util.Properties file
 * (UTF-8) whose values carry a type prefix ("S:" string, "B:" boolean, "I:" int).
 * Calling initialize(...) with a different files dir (e.g. a new Robolectric test) drops the
 * in-memory stores, so each test starts from what is on disk under its own files dir.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";
    private static final String TYPE_STRING = "S:";
    private static final String TYPE_BOOL = "B:";
    private static final String TYPE_INT = "I:";

    private static final Object LOCK = new Object();
    private static File rootDir;
    private static final Map<String, MMKV> INSTANCES = new HashMap<>();

    private final String id;
    private final File file;
    private final Properties values = new Properties();

    private MMKV(String id, File file) {
        this.id = id;
        this.file = file;
        load();
    }

    /** Sets the root to {@code context.getFilesDir()/mmkv} and returns its path. */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        synchronized (LOCK) {
            if (rootDir == null || !rootDir.getAbsolutePath().equals(dir.getAbsolutePath())) {
                INSTANCES.clear();
            }
            rootDir = dir;
        }
        return dir.getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public static MMKV mmkvWithID(String mmapID) {
        synchronized (LOCK) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = INSTANCES.get(mmapID);
            if (kv == null) {
                kv = new MMKV(mmapID, new File(rootDir, mmapID));
                INSTANCES.put(mmapID, kv);
            }
            return kv;
        }
    }

    // ---- writing ----

    public boolean encode(String key, String value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        return put(key, TYPE_STRING + value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, TYPE_BOOL + value);
    }

    public boolean encode(String key, int value) {
        return put(key, TYPE_INT + value);
    }

    public void removeValueForKey(String key) {
        synchronized (LOCK) {
            if (values.remove(key) != null) {
                save();
            }
        }
    }

    /** Removes every key of this id. */
    public void clear() {
        synchronized (LOCK) {
            values.clear();
            save();
        }
    }

    // ---- reading ----

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        String raw = get(key, TYPE_STRING);
        return raw != null ? raw : defaultValue;
    }

    public boolean decodeBool(String key) {
        String raw = get(key, TYPE_BOOL);
        return raw != null && Boolean.parseBoolean(raw);
    }

    public int decodeInt(String key, int defaultValue) {
        String raw = get(key, TYPE_INT);
        if (raw == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // ---- internals ----

    private boolean put(String key, String typedValue) {
        synchronized (LOCK) {
            values.setProperty(key, typedValue);
            return save();
        }
    }

    /** The value without its prefix, or null when absent or stored with another type. */
    private String get(String key, String type) {
        synchronized (LOCK) {
            String stored = values.getProperty(key);
            if (stored == null || !stored.startsWith(type)) {
                return null;
            }
            return stored.substring(type.length());
        }
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            values.load(in);
        } catch (IOException e) {
            values.clear();
        }
    }

    private boolean save() {
        File dir = file.getParentFile();
        if (dir != null) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            values.store(out, "MMKV stand-in: " + id);
        } catch (IOException e) {
            return false;
        }
        if (!tmp.renameTo(file)) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return tmp.renameTo(file);
        }
        return true;
    }
}
