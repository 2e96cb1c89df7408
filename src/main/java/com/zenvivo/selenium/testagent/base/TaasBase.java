/*
 * A base for TestNG test classes that prepares Selenide before a class's tests run and closes the
 * browser after them. setUp routes java.util.logging into SLF4J and loads the package's
 * default.properties into the system properties. It then fails when any of five required keys is
 * missing, and sets Selenide's global Configuration from those properties. getProperty reloads the
 * property files whenever a key is absent or blank, so the getters still resolve values outside
 * setUp. A screenshot listener and a progress listener are registered through @Listeners.
 */
package com.zenvivo.selenium.testagent.base;

import com.codeborne.selenide.Configuration;
import com.codeborne.selenide.Selenide;
import com.zenvivo.selenium.testagent.PropertiesManager;
import com.zenvivo.selenium.testagent.constant.PropertyKey;
import com.zenvivo.selenium.testagent.driver.ChromeDriverProvider;
import com.zenvivo.selenium.testagent.driver.EdgeDriverProvider;
import com.zenvivo.selenium.testagent.driver.FirefoxDriverProvider;
import com.zenvivo.selenium.testagent.listener.ProgressListener;
import com.zenvivo.selenium.testagent.listener.ScreenshotListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.bridge.SLF4JBridgeHandler;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Listeners;

@Listeners({ScreenshotListener.class, ProgressListener.class})
public abstract class TaasBase {

    @BeforeClass(alwaysRun = true)
    public void setUp() {
        // Removing the root logger's existing handlers first keeps java.util.logging records from
        // being printed by those handlers as well as by SLF4J.
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();

        // The subclass must sit in a package with at least two segments, or this throws
        // IllegalArgumentException.
        PropertiesManager.loadProperties(this.getClass());

        Set<String> requiredKeys = new HashSet<>(Arrays.asList(PropertyKey.DRIVER_TYPE, PropertyKey.ENV_URL, PropertyKey.TEST_USER, PropertyKey.TEST_PASSWORD, PropertyKey.REMOTE_DRIVER_URL));
       
        PropertiesManager.checkRequiredProperties(requiredKeys);
        
        // Configuration settings
        configWebDriver();
    }

    /**
     * Close Web-Driver
     */
    @AfterClass(alwaysRun = true)
    public void close() {
        Selenide.closeWebDriver();
    }

    /**
     * Configuration Web-Driver
     */
    private void configWebDriver() {
        String remoteDriverUrl = getProperty(PropertyKey.REMOTE_DRIVER_URL);
        if (!remoteDriverUrl.startsWith("http://") && !remoteDriverUrl.startsWith("https://")) {
            remoteDriverUrl = "http://" + remoteDriverUrl;
        }

        String driverType = getDriverType();
        // Remote is set only for driver types other than the three built-in names, and only when
        // use.remote.driver is not exactly "false".
        if (!driverType.equals("firefox") && !driverType.equals("chrome") && !driverType.equals("edge")
                && !getProperty(PropertyKey.USE_REMOTE_DRIVER, "true").equals("false")) {
            Configuration.remote = remoteDriverUrl;
        }

        // Driverの設定
        if (driverType.equals("firefox")) {
            Configuration.browser = FirefoxDriverProvider.class.getName();
        } else if (driverType.equals("chrome")) {
            Configuration.browser = ChromeDriverProvider.class.getName();
        } else if (driverType.equals("edge")) {
            Configuration.browser = EdgeDriverProvider.class.getName();
        } else {
            // Any other driver type is passed to Selenide unchanged as its browser name.
            Configuration.browser = driverType;
        }
        Configuration.browserSize = getBrowserSize();
        Configuration.browserPosition = "0x0";
        Configuration.baseUrl = getBaseUrl();
        // Selenide waits up to 15000 ms for conditions before failing.
        Configuration.timeout = 15000;
        Configuration.screenshots = false;
        Configuration.reportsFolder = getProperty(PropertyKey.REPORTS, "target/allure-results");
    }

    protected String getUsername() {
        return getProperty(PropertyKey.TEST_USER, "hue-root");
    }

    protected String getPassword() {
        return getProperty(PropertyKey.TEST_PASSWORD, "PASSWORD_PLACEHOLDER");
    }

    protected String getBaseUrl() {
        return trimTrailingSlash(getProperty(PropertyKey.ENV_URL));
    }
    
    protected String getDriverType() {
        return getProperty(PropertyKey.DRIVER_TYPE);
    }

    protected String getBrowserSize() {
        return getProperty(PropertyKey.BROWSER_SIZE);
    }

    protected String getProperty(String key) {
        return getProperty(key, null);
    }

    protected String getProperty(String key, String defaultValue) {
        // A reload does not overwrite keys that already exist, so a blank value stays blank; the
        // default applies only when the key is still absent.
        if (System.getProperty(key) == null || System.getProperty(key).trim().isEmpty()) {
            PropertiesManager.loadProperties(this.getClass());
        }
        return System.getProperty(key, defaultValue);
    }

    private String trimTrailingSlash(String url) {
        return url.replaceFirst("/*$", "");
    }
}
