package com.zenvivo.selenium.testagent.driver;

import com.codeborne.selenide.WebDriverProvider;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Selenide provider for Edge: merges Selenide's capabilities into EdgeOptions and opens the
 * driver through RemoteWebDriverFactory.
 */
public class EdgeDriverProvider implements WebDriverProvider {

    @Override
    public WebDriver createDriver(DesiredCapabilities desiredCapabilities) {
        // EdgeOptions asks the endpoint for browserName MicrosoftEdge, not edge; Selenide's
        // settings ride along in the merged options.
        return RemoteWebDriverFactory.create(new EdgeOptions().merge(desiredCapabilities));
    }
}
