/*
 * Runs ScreenshotFixture through the shared TestNG runner, then looks in the Allure results
 * directory for the fixture's result file. It checks that the result failed with one PNG
 * attachment whose file holds the fixture's bytes. The directory comes from the
 * allure.results.directory system property and may also hold results from earlier runs.
 */
package com.zenvivo.selenium.testagent.listener;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;

import acme.shop.ScreenshotFixture;
import com.codeborne.selenide.Configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.testng.annotations.Test;
import org.testng.xml.XmlSuite.ParallelMode;

/**
 * ScreenshotListener attaches a failure screenshot to the test's Allure result; runs with
 * allure-testng and the AspectJ weaver agent, as a suite does.
 */
public class ScreenshotListenerTest {

    @Test
    public void failureScreenshotLandsInTheAllureResult() throws IOException {
        // Results from earlier runs stay in the directory, so only a result whose start is not
        // before this time counts.
        long started = System.currentTimeMillis();
        Configuration.reportsFolder = "target/screenshots";
        ProgressListenerTest.run(ScreenshotFixture.class, ParallelMode.NONE);

        Path results = Path.of(System.getProperty("allure.results.directory"));
        JSONObject attachment = null;
        try (Stream<Path> files = Files.list(results)) {
            // A method reference to iterator lets the stream drive a for loop while the try block
            // still closes it.
            for (Path file : (Iterable<Path>) files::iterator) {
                JSONObject result = file.toString().endsWith("-result.json") ? new JSONObject(Files.readString(file)) : null;
                if (result != null && result.getString("name").equals("failsWithDriverOpen") && result.getLong("start") >= started) {
                    assertEquals(result.getString("status"), "failed");
                    JSONArray attachments = result.getJSONArray("attachments");
                    assertEquals(attachments.length(), 1);
                    attachment = attachments.getJSONObject(0);
                }
            }
        }
        assertNotNull(attachment, "no result for the fixture since this run started");
        assertEquals(attachment.getString("name"), "Failure screenshot");
        assertEquals(attachment.getString("type"), "image/png");
        // The attachment's source names a file in the same results directory.
        assertEquals(Files.readAllBytes(results.resolve(attachment.getString("source"))), ScreenshotFixture.PNG);
    }
}
