package acme.shop;

import com.zenvivo.selenium.testagent.listener.ProgressListener;

import org.testng.annotations.Listeners;
import org.testng.annotations.Test;

/**
 * Test fixture: twenty quick tests under ProgressListener.
 */
@Listeners(ProgressListener.class)
public class QuickFixture {

    /**
     * Twenty short runs; all must pass, with or without an API URL.
     */
    @Test(invocationCount = 20)
    public void quick() {
    }
}
