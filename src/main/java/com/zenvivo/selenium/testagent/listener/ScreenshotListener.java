/*
 * On a test failure, asks Selenide for a screenshot named by the current epoch milliseconds and
 * reads that file's bytes. It returns them from a method marked with Allure's Attachment, as a PNG
 * titled "Failure screenshot". Any exception, including a failed read, is logged and swallowed, so
 * the failure callback itself never throws.
 */
package com.zenvivo.selenium.testagent.listener;

import com.codeborne.selenide.Screenshots;

import io.qameta.allure.Attachment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;

public class ScreenshotListener extends TestListenerAdapter {
    private static final Logger logger = LoggerFactory.getLogger(ScreenshotListener.class);

    @SuppressWarnings("UnusedReturnValue")
    @Attachment(value = "Failure screenshot", type = "image/png")
    private byte[] screenShotToAttachment(String filename) throws IOException {
        return Files.readAllBytes(new File(filename).toPath());
    }

    @Override
    public void onTestFailure(ITestResult iTestResult) {
        try {
            String screenShotWithAbsolutePath = Screenshots.takeScreenShot(String.valueOf(System.currentTimeMillis()));
            screenShotToAttachment(screenShotWithAbsolutePath);
        } catch (Exception e) {
            logger.debug("Exception occurred", e);
            logger.error("No ScreenShot available");
        }
    }
}
