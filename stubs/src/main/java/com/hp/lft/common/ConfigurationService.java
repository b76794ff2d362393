// Stand-in for the LeanFT common library (not available here): the user's configuration entries, kept in a
// properties file named by the system property "leanft.user.config" (by default ~/.leanft/user-config.properties).
package com.hp.lft.common;

import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ConfigurationService {
    public static final String FILE_PROPERTY = "leanft.user.config";

    private final Logger logger = LogFactory.getLogger(ConfigurationService.class.getName());

    public synchronized void addUserConfigurationEntry(String key, String value) {
        Properties entries = load();
        entries.setProperty(key, value);
        store(entries);
    }

    public synchronized void removeUserConfigurationEntryContainingValueInKey(String part) {
        Properties entries = load();
        if (entries.keySet().removeIf(key -> key.toString().contains(part))) {
            store(entries);
        }
    }

    private File file() {
        String path = System.getProperty(FILE_PROPERTY);
        return path != null ? new File(path)
                : new File(System.getProperty("user.home"), ".leanft" + File.separator + "user-config.properties");
    }

    private Properties load() {
        Properties entries = new Properties();
        File file = file();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                entries.load(in);
            } catch (IOException e) {
                logger.error("failed to read " + file, e);
            }
        }
        return entries;
    }

    private void store(Properties entries) {
        File file = file();
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            entries.store(out, "LeanFT user configuration");
        } catch (IOException e) {
            logger.error("failed to write " + file, e);
        }
    }
}
