package acme.shop;

import com.zenvivo.selenium.testagent.listener.ProgressListener;

import org.testng.annotations.Listeners;
import org.testng.annotations.Test;

/**
 * Test fixture: four tests that each sleep on a line of their own, run two at a time under
 * ProgressListener.
 */
@Listeners(ProgressListener.class)
public class ParallelFixture {

    @Test
    public void first() throws InterruptedException {
        // The sleep keeps the test on this line long enough to be reported; each test's line
        // differs, so the reports can be told apart.
        Thread.sleep(800);
    }

    @Test
    public void second() throws InterruptedException {
        Thread.sleep(800);
    }

    @Test
    public void third() throws InterruptedException {
        Thread.sleep(800);
    }

    @Test
    public void fourth() throws InterruptedException {
        Thread.sleep(800);
    }
}
