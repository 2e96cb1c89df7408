/*
 * Sets a fake Selenide driver and then fails, so a listener's failure handling finds a driver open
 * and can take a screenshot from it. The test that runs this fixture compares the saved bytes
 * against PNG.
 */
package acme.shop;

import com.codeborne.selenide.WebDriverRunner;
import com.zenvivo.selenium.testagent.listener.ScreenshotListener;

import java.lang.reflect.Proxy;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.testng.annotations.Listeners;
import org.testng.annotations.Test;

/**
 * Test fixture: a test that fails with a driver double open, under ScreenshotListener. The double
 * answers getScreenshotAs with PNG and every other call with nothing.
 */
@Listeners(ScreenshotListener.class)
public class ScreenshotFixture {
    public static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    @Test
    public void failsWithDriverOpen() {
        // A dynamic proxy implementing both interfaces, so a cast to TakesScreenshot succeeds
        // without any browser.
        WebDriverRunner.setWebDriver((WebDriver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebDriver.class, TakesScreenshot.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getScreenshotAs": return ((OutputType<?>) args[0]).convertFromPngBytes(PNG);
                        case "getPageSource": return "<html></html>";
                        // hashCode and equals need real values, because a proxy whose handler
                        // returns null for a primitive return type throws.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default: return null;
                    }
                }));
        // Failing only after the driver is set is what makes the listener's failure path run with
        // it in place.
        throw new AssertionError("page broken");
    }
}
