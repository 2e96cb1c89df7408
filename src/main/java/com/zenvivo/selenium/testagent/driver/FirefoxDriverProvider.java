package com.zenvivo.selenium.testagent.driver;

import com.codeborne.selenide.WebDriverProvider;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Selenide provider for Firefox: merges Selenide's capabilities into FirefoxOptions and opens the
 * driver through RemoteWebDriverFactory.
 */
public class FirefoxDriverProvider implements WebDriverProvider {

    @Override
    public WebDriver createDriver(DesiredCapabilities desiredCapabilities) {
        // The merged options send browserName firefox together with Selenide's settings, such as
        // pageLoadStrategy, in the session request.
        return RemoteWebDriverFactory.create(new FirefoxOptions().merge(desiredCapabilities));
    }
}
