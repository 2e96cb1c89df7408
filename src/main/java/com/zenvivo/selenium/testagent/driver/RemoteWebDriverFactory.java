/*
 * Builds a Selenium RemoteWebDriver for the given capabilities. It points the driver at the URL in
 * the remote-driver system property, unless use.remote.driver is exactly "false".
 */
package com.zenvivo.selenium.testagent.driver;

import com.zenvivo.selenium.testagent.constant.PropertyKey;

import java.net.MalformedURLException;
import java.net.URL;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteWebDriverFactory {

    private static final Logger logger = LoggerFactory.getLogger(RemoteWebDriverFactory.class);

    private RemoteWebDriverFactory() {
        throw new IllegalStateException("Utility class");
    }

    public static RemoteWebDriver create(Capabilities capabilities) {
        String remoteDriverUrl = System.getProperty(PropertyKey.REMOTE_DRIVER_URL);
        // The property must be set, or startsWith throws NullPointerException; TaasBase checks it
        // as a required key.
        if (!remoteDriverUrl.startsWith("http://") && !remoteDriverUrl.startsWith("https://")) {
            remoteDriverUrl = "http://" + remoteDriverUrl;
        }

        try {
        	// A missing use.remote.driver defaults to "true", so the URL-based constructor is
        	// used.
        	if (!System.getProperty(PropertyKey.USE_REMOTE_DRIVER, "true").equals("false")) {
        		return new RemoteWebDriver(new URL(remoteDriverUrl), capabilities);
			} else {
				return new RemoteWebDriver(capabilities);
			}
        } catch (MalformedURLException e) {
            logger.error("Unable to create driver", e);
            // A malformed URL yields null instead of an exception, so callers must check the
            // result.
            return null;
        }
    }
}
