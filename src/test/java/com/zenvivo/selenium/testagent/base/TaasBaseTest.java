/*
 * Checks that TaasBase.setUp maps taas.* system properties onto Selenide's static Configuration
 * (browser provider, remote address and base URL), and that a missing required key fails. Each
 * test begins from the same five required keys and a cleared Configuration.remote. Configuration
 * is static, so a remote value left by one setUp would otherwise show up in the next assertion.
 */
package com.zenvivo.selenium.testagent.base;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.codeborne.selenide.Configuration;
import com.zenvivo.selenium.testagent.driver.ChromeDriverProvider;
import com.zenvivo.selenium.testagent.driver.EdgeDriverProvider;
import com.zenvivo.selenium.testagent.driver.FirefoxDriverProvider;

import java.util.Map;

import org.testng.TestException;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * TaasBase.setUp turns the taas.* keys into Selenide's configuration. The suites are anonymous, so
 * that TestNG does not run them; their package has no default.properties files.
 */
public class TaasBaseTest {

    @BeforeMethod
    public void setRequiredKeys() {
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("taas."));
        System.setProperty("taas.driver.type", "chrome");
        System.setProperty("taas.env.url", "http://127.0.0.1:8000//");
        System.setProperty("taas.test.user", "user");
        System.setProperty("taas.test.password", "secret");
        System.setProperty("taas.remote.driver.url", "127.0.0.1:4444");
        Configuration.remote = null;
    }

    @Test
    public void builtInBrowsersUseTheLibraryProviders() {
        Map.of("chrome", ChromeDriverProvider.class, "firefox", FirefoxDriverProvider.class,
                "edge", EdgeDriverProvider.class).forEach((driverType, provider) -> {
                    System.setProperty("taas.driver.type", driverType);
                    // setUp is called by hand here, and each call rewrites the static
                    // Configuration.
                    new TaasBase() { }.setUp();
                    assertEquals(Configuration.browser, provider.getName());
                    assertNull(Configuration.remote);
                });
        assertEquals(Configuration.baseUrl, "http://127.0.0.1:8000");
    }

    @Test
    public void otherBrowsersGoToSelenideRemoteUnlessLocal() {
        System.setProperty("taas.driver.type", "safari");
        new TaasBase() { }.setUp();
        assertEquals(Configuration.browser, "safari");
        assertEquals(Configuration.remote, "http://127.0.0.1:4444");

        // Reset before the second call, so the null below proves setUp left it unset rather than
        // showing a leftover.
        Configuration.remote = null;
        System.setProperty("taas.use.remote.driver", "false");
        new TaasBase() { }.setUp();
        assertNull(Configuration.remote);
    }

    @Test
    public void missingRequiredKeyFailsNamingIt() {
        System.clearProperty("taas.env.url");
        TestException e = expectThrows(TestException.class, () -> new TaasBase() { }.setUp());
        assertTrue(e.getMessage().contains("taas.env.url"), e.getMessage());
    }
}
