/*
 * Runs each driver provider against a RecordingServer that answers session requests, then reads
 * the recorded requests to check which endpoint was called and what capabilities were sent. The
 * server's address goes into taas.remote.driver.url before each test. The local-run properties are
 * cleared before and after so they do not carry across tests.
 */
package com.zenvivo.selenium.testagent.driver;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.codeborne.selenide.WebDriverProvider;
import com.zenvivo.selenium.testagent.RecordingServer;

import java.util.Map;

import org.openqa.selenium.remote.DesiredCapabilities;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Each provider opens its browser's session through RemoteWebDriverFactory.
 */
public class DriverProviderTest {
    private RecordingServer server;

    @BeforeMethod
    public void startEndpoint() throws Exception {
        server = new RecordingServer();
        System.setProperty("taas.remote.driver.url", server.address());
        System.clearProperty("taas.use.remote.driver");
    }

    @AfterMethod(alwaysRun = true)
    public void stopEndpoint() {
        server.close();
        System.clearProperty("taas.use.remote.driver");
        System.clearProperty("webdriver.remote.server");
    }

    @Test
    public void providersAskTheRemoteEndpointForTheirBrowser() {
        Map<WebDriverProvider, String> browsers = Map.of(new ChromeDriverProvider(), "chrome",
                new FirefoxDriverProvider(), "firefox", new EdgeDriverProvider(), "MicrosoftEdge");
        browsers.forEach((provider, browserName) -> {
            DesiredCapabilities fromSelenide = new DesiredCapabilities();
            fromSelenide.setCapability("pageLoadStrategy", "eager");
            provider.createDriver(fromSelenide).quit();
            // The session POST is the second-to-last request, the last one coming from quit.
            // Whitespace is removed so the JSON checks do not depend on formatting.
            String request = server.requests.get(server.requests.size() - 2).replaceAll("\\s", "");
            assertTrue(request.startsWith("POST/session{"), request);
            // Edge's browser name on the wire is MicrosoftEdge, not edge.
            assertTrue(request.contains("\"browserName\":\"" + browserName + "\""), request);
            assertTrue(request.contains("\"pageLoadStrategy\":\"eager\""), request);
        });
    }

    @Test
    public void localRunGoesToTheLocalServer() {
        System.setProperty("taas.use.remote.driver", "false");
        System.setProperty("webdriver.remote.server", "http://" + server.address() + "/local");
        // With taas.use.remote.driver set to false, the session goes to webdriver.remote.server,
        // so exactly one request with the /local prefix is expected.
        new ChromeDriverProvider().createDriver(new DesiredCapabilities());
        assertEquals(server.requests.size(), 1);
        assertTrue(server.requests.get(0).startsWith("POST /local/session "), server.requests.get(0));
    }
}
