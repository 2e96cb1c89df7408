package com.zenvivo.selenium.testagent.driver;

import com.codeborne.selenide.WebDriverProvider;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Selenide provider for Chrome: merges Selenide's capabilities into ChromeOptions and opens the
 * driver through RemoteWebDriverFactory.
 */
public class ChromeDriverProvider implements WebDriverProvider {

    @Override
    public WebDriver createDriver(DesiredCapabilities desiredCapabilities) {
        // The merged options keep browserName chrome and carry Selenide's settings, such as
        // pageLoadStrategy, into the session request.
        return RemoteWebDriverFactory.create(new ChromeOptions().merge(desiredCapabilities));
    }
}
