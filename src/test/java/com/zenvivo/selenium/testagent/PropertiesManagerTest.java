/*
 * Checks how PropertiesManager.loadProperties fills system properties from a class's package
 * files, and how checkRequiredProperties reports absent keys. Each test starts and ends with no
 * taas.* system property, so values set by one test or loaded from files cannot leak into the
 * next.
 */
package com.zenvivo.selenium.testagent;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import acme.LicenseOnly;
import acme.shop.ProgressFixture;

import java.util.Set;

import org.testng.TestException;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * PropertiesManager layers acme/default.properties, acme/shop/default.properties and system
 * properties.
 */
public class PropertiesManagerTest {

    @BeforeMethod
    @AfterMethod(alwaysRun = true)
    public void clearTaasKeys() {
        // Removing through the keySet view deletes the entries from the system properties
        // themselves.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("taas."));
    }

    @Test
    public void systemPropertyBeatsSubsystemFileBeatsLicenseFile() {
        System.setProperty("taas.env.url", "http://system");
        // ProgressFixture lives in acme.shop, so both package levels apply: the preset url must
        // survive, the password comes from the subsystem file and the user only from the license
        // file.
        PropertiesManager.loadProperties(ProgressFixture.class);
        assertEquals(System.getProperty("taas.env.url"), "http://system");
        assertEquals(System.getProperty("taas.test.password"), "subsystem-password");
        assertEquals(System.getProperty("taas.test.user"), "license-user");
    }

    @Test
    public void missingFilesAreNoError() {
        PropertiesManager.loadProperties(PropertiesManagerTest.class);
        assertNull(System.getProperty("taas.test.user"));
    }

    @Test
    public void oneLevelPackageIsRefused() {
        // acme has a single segment, so there is no subsystem level and loading is refused.
        expectThrows(IllegalArgumentException.class, () -> PropertiesManager.loadProperties(LicenseOnly.class));
    }

    @Test
    public void checkRequiredPropertiesNamesEveryMissingKey() {
        Set<String> keys = Set.of("taas.first", "taas.second");
        TestException e = expectThrows(TestException.class, () -> PropertiesManager.checkRequiredProperties(keys));
        assertTrue(e.getMessage().contains("taas.first") && e.getMessage().contains("taas.second"), e.getMessage());

        System.setProperty("taas.first", "1");
        System.setProperty("taas.second", "2");
        PropertiesManager.checkRequiredProperties(keys);
    }
}
