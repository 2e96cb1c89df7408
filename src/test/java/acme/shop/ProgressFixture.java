package acme.shop;

import com.zenvivo.selenium.testagent.annotation.TestCase;
import com.zenvivo.selenium.testagent.listener.ProgressListener;

import org.testng.SkipException;
import org.testng.annotations.Listeners;
import org.testng.annotations.Test;

/**
 * Test fixture: tests that pass, fail, skip and sleep under ProgressListener. Each records the
 * line that the listener should report.
 */
@Listeners(ProgressListener.class)
public class ProgressFixture {
    public static int failLine;
    public static int sleepLine;

    @Test
    @TestCase(id = "SHOP-1")
    public void passes() {
    }

    @Test
    @TestCase(id = "SHOP-2")
    public void fails() {
        // failLine must be read on the same line as the throw, because the test expects the
        // reported failure line to equal it.
        failLine = new Throwable().getStackTrace()[0].getLineNumber(); throw new IllegalStateException("broken");
    }

    @Test
    public void skips() {
        throw new SkipException("not today");
    }

    @Test
    public void sleeps() throws InterruptedException {
        // Read on the sleep's line, so it matches the line reported while the test sleeps.
        sleepLine = new Throwable().getStackTrace()[0].getLineNumber(); Thread.sleep(1200);
    }
}
