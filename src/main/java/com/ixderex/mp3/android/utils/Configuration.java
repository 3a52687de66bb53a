package com.ixderex.mp3.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A plain key/value file in the app's files folder.
 */
public class Configuration {
    private static final String FILE_NAME = "config.properties";
    private static Configuration instance;
    private final File file;

    private Configuration(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
    }

    public static synchronized Configuration getInstance(Context context) {
        if (instance == null) {
            instance = new Configuration(context);
        }
        return instance;
    }

    private Properties load() {
        Properties properties = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * The stored value, or null when the key has none.
     */
    public synchronized String readConfig(String key) {
        return load().getProperty(key);
    }

    /**
     * Stores each key with the value at the same position, in one save. A null value removes its
     * key.
     */
    public synchronized void writeBatchConfig(String[] keys, String[] values) throws IOException {
        Properties properties = load();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] == null) {
                properties.remove(keys[i]);
            } else {
                properties.setProperty(keys[i], values[i]);
            }
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }
}
