/*
 * Merges default.properties files found on the classpath into the JVM system properties, and
 * checks that required keys end up set. loadProperties derives two resource paths from the test
 * class's package and loads each through loadPropertiesFromPath, which yields an empty Properties
 * when a file is absent. It then merges them into the system properties with copyProperties, which
 * only fills keys that are not yet present. checkRequiredProperties is meant to run after loading:
 * it logs every missing key and then fails with a TestException.
 */
package com.zenvivo.selenium.testagent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.TestException;

public abstract class PropertiesManager {

    private static final Logger logger = LoggerFactory.getLogger(PropertiesManager.class);

    /**
     * The constructor always throws, so the class is never instantiated and every member is
     * static.
     */
    private PropertiesManager() {
        throw new IllegalStateException("Utility class");
    }

    public static void loadProperties(Class<?> testClass) {
        Properties properties = System.getProperties();

        // For a test in package "a.b.c" this reads a/b/default.properties and then
        // a/default.properties.
        String packageName = testClass.getPackage().getName();
        // split takes a regex, so the dot is escaped to split on literal dots.
        String[] splitPackageName = packageName.split("\\.");
        // Both resource paths need at least two package segments, so a single-segment package such
        // as "tests" is rejected.
        if (splitPackageName.length < 2) {
            throw new IllegalArgumentException("Please put your test class under correct <license>.<subsystem> package or any subpackage");
        }
        // The first file wins on a shared key, because copyProperties never overwrites an existing
        // key: system property, then subsystem file, then license file.
        copyProperties(loadPropertiesFromPath(testClass,
                splitPackageName[0] + "/" + splitPackageName[1] + "/default.properties"), properties);
        copyProperties(loadPropertiesFromPath(testClass, splitPackageName[0] + "/default.properties"), properties);

        // Stores the merged set as the JVM's system properties, where System.getProperty and
        // TaasBase read it.
        System.setProperties(properties);
    }

    public static void checkRequiredProperties(Set<String> requiredKeys) {
        // A HashSet gives no fixed order, so missing keys may be logged in any order.
        Set<String> notSpecifiedKeys = new HashSet<>();
        for (String key : requiredKeys) {
            // Only an absent key counts as missing here; a key set to an empty string passes.
            if (System.getProperty(key) == null) {
                notSpecifiedKeys.add(key);
            }
        }

        if (!notSpecifiedKeys.isEmpty()) {
            for (String key : notSpecifiedKeys) {
                logger.error("Not found value for key {}", key);
            }
            logger.error("Specify keys in <license>/default.properties or <license>/<subsystem>/default.properties or in system property");
            throw new TestException("Missing properties configuration " + Arrays.toString(notSpecifiedKeys.toArray()));
        }
    }

    private static Properties loadPropertiesFromPath(Class<?> testClass, String path) {
        Properties properties = new Properties();
        // getResourceAsStream gives null for a missing file, and try-with-resources accepts a null
        // resource.
        try (InputStream propertyFileStream = testClass.getClassLoader().getResourceAsStream(path)) {
            logger.debug("Loading properties from classpath://{}", path);
            // With a null stream, load throws NullPointerException, which the catch below turns
            // into an empty result.
            properties.load(propertyFileStream);
            logger.debug("Loaded {} properties from classpath://{}", properties.size(), path);
        } catch (IOException | NullPointerException e) {
            logger.debug("Not found default.properties file in classpath://{}", path);
        }
        return properties;
    }

    private static void copyProperties(Properties from, Properties to) {
        if (from == null || to == null) {
            throw new IllegalArgumentException("Parameters can not be null");
        }
        Iterator<?> keys = from.propertyNames().asIterator();
        while (keys.hasNext()) {
            Object key = keys.next();
            // Uses get rather than getProperty, so only entries set directly in the target block a
            // copy.
            if (Objects.nonNull(to.get(key))) {
                continue;
            }
            to.put(key, from.get(key));
        }
    }
}
