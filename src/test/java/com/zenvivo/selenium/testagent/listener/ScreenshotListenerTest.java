package com.zenvivo.selenium.testagent.listener;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;

import acme.shop.ScreenshotFixture;
import com.codeborne.selenide.Configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.testng.TestNG;
import org.testng.annotations.Test;

/**
 * ScreenshotListener attaches a failure screenshot to the test's Allure result; runs with
 * allure-testng and the AspectJ weaver agent, as a suite does.
 */
public class ScreenshotListenerTest {

    @Test
    public void failureScreenshotLandsInTheAllureResult() throws IOException {
        long started = System.currentTimeMillis();
        Configuration.reportsFolder = "target/screenshots";
        TestNG testng = new TestNG(false);
        testng.setTestClasses(new Class<?>[] {ScreenshotFixture.class});
        testng.setOutputDirectory("target/fixture-output");
        testng.run();

        Path results = Path.of(System.getProperty("allure.results.directory"));
        JSONObject attachment = null;
        for (Path file : (Iterable<Path>) Files.list(results)::iterator) {
            JSONObject result = file.toString().endsWith("-result.json") ? new JSONObject(Files.readString(file)) : null;
            if (result != null && result.getString("name").equals("failsWithDriverOpen") && result.getLong("start") >= started) {
                assertEquals(result.getString("status"), "failed");
                List<Object> attachments = result.getJSONArray("attachments").toList();
                assertEquals(attachments.size(), 1);
                attachment = result.getJSONArray("attachments").getJSONObject(0);
            }
        }
        assertNotNull(attachment, "no result for the fixture since this run started");
        assertEquals(attachment.getString("name"), "Failure screenshot");
        assertEquals(attachment.getString("type"), "image/png");
        assertEquals(Files.readAllBytes(results.resolve(attachment.getString("source"))), ScreenshotFixture.PNG);
    }
}
