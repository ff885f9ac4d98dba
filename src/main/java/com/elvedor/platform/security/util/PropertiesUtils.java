/*
 * Reads security.properties from the class path into one Properties object on the first
 * getInstance call, then answers lookups by key, with null for a missing key; ShirorealmTest gets
 * restauthurl from it.
 */
package com.elvedor.platform.security.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of security.properties on the class path, loaded once.
 */
public class PropertiesUtils {
    private static PropertiesUtils instance;
    private Properties properties = new Properties();

    private PropertiesUtils() {
        try (InputStream in = PropertiesUtils.class.getClassLoader().getResourceAsStream("security.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls load the file only once.
     */
    public static synchronized PropertiesUtils getInstance() {
        if (instance == null) {
            instance = new PropertiesUtils();
        }
        return instance;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
