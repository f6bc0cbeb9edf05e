package com.tv.onweb.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads an .ini file: "[section]" lines, "key=value" lines under them, ";" and "#" comments.
 */
public class IniReader {
    private final Map<String, Properties> sections = new LinkedHashMap<String, Properties>();

    public IniReader(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            Properties current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
                    continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = new Properties();
                    sections.put(line.substring(1, line.length() - 1).trim(), current);
                } else if (current != null && line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    current.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
    }

    /**
     * Section name to its keys, in file order.
     */
    public Map<String, Properties> getAllSections() {
        return sections;
    }
}
