/*
 * Samples another thread's stack every POLLING_INTERVAL milliseconds and reports where that thread
 * is inside the test's code. Each pass takes the topmost frame whose class lies under the first
 * segment of the test class name. That frame is sent as JSON by PUT to the exec_stack endpoint
 * under the API_URL system property, but only when its class and line differ from the last report.
 * The frame just below it is sent as the call site when it also lies under that package. The
 * constructor runs on the caller's thread and run on another thread. terminate clears a volatile
 * flag that the loop checks after each sleep, so polling stops within about one interval.
 */
package com.zenvivo.selenium.testagent.listener;

import com.zenvivo.selenium.testagent.constant.PropertyKey;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinePolling implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(LinePolling.class);
    /**
     * Milliseconds passed to Thread.sleep between samples; at 500 a test standing on one line for
     * three seconds is checked about six times but reported once.
     */
    private static final int POLLING_INTERVAL = 500;
    private final Thread targetThread;
    private final String testClass;
    private final String testMethod;
    /**
     * Volatile so that the write in terminate, made from another thread, is seen by the loop in
     * run.
     */
    private volatile boolean running = true;
    /**
     * Last reported "class:line", read and written only by the polling thread; a real location
     * always contains a colon, so the first match never equals this empty start value.
     */
    private String preLocation = "";

    /**
     * Package-private; any null argument throws IllegalArgumentException before a field is set.
     */
    LinePolling(Thread targetThread,
                String testClass,
                String testMethod) {
        if (targetThread == null || testClass == null || testMethod == null) {
            throw new IllegalArgumentException("targetThread or testClass or testMethod can not be null");
        }
        this.targetThread = targetThread;
        this.testClass = testClass;
        this.testMethod = testMethod;
        logger.debug("LinePolling on test thread: {}", Thread.currentThread().getName());
    }

    @Override
    public void run() {
        logger.debug("Started Polling Thread for {}#{}, Polling thread name: {}", testClass, testMethod, Thread.currentThread().getName());
        // Only the segment before the first dot is used, e.g. "com.foo.MyTest" gives "com"; a
        // testClass with no package gives its own name, under which no frame lies.
        String packageName = testClass.split("\\.")[0];
        while (running) {
            // Index 0 is the target thread's current frame; a thread that has ended gives an empty
            // array, so nothing is found or sent.
            StackTraceElement[] stackTraceElements = targetThread.getStackTrace();
            int packageIndex = getPackageIndexInStackTrace(stackTraceElements, packageName);
            if (packageIndex >= 0) {
                StackTraceElement currentStackTraceElement = stackTraceElements[packageIndex];
                StackTraceElement upperStackTraceElement = null;
                // The next frame down is the caller of the matched frame; e.g. a page method at
                // com.foo.Page:42 called from com.foo.LoginTest:10 reports LoginTest:10 as the
                // call site.
                if (isUnderPackage(stackTraceElements[packageIndex + 1].getClassName(), packageName)) {
                    upperStackTraceElement = stackTraceElements[packageIndex + 1];
                }
                sendExecStack(currentStackTraceElement, upperStackTraceElement);
            }
            try {
                Thread.sleep(POLLING_INTERVAL);
            } catch (InterruptedException e) {
                running = false;
                Thread.currentThread().interrupt();
            }
        }
        logger.debug("Stop polling for {}#{}, Polling thread name: {}", testClass, testMethod, Thread.currentThread().getName());
    }

    public void terminate() {
        running = false;
    }

    // Returns -1 when the topmost matching frame is still at the previously reported location
    private int getPackageIndexInStackTrace(StackTraceElement[] stackTraceElements, String packageName) {
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement currentStackTraceElement = stackTraceElements[i];
            String className = currentStackTraceElement.getClassName();
            if (!isUnderPackage(className, packageName)) {
                continue;
            }
            String curLocation = className + ":" + currentStackTraceElement.getLineNumber();
            if (curLocation.equals(preLocation)) {
                return -1;
            }
            preLocation = curLocation;
            return i;
        }
        return -1;
    }

    /**
     * API_URL is read on every send, and a failed send is only logged, so polling goes on after a
     * network error.
     */
    private void sendExecStack(StackTraceElement currentStackTraceElement, StackTraceElement upperStackTraceElement) {
        HttpClient client = HttpClient.newHttpClient();
        String requestBody = buildBody(currentStackTraceElement, upperStackTraceElement);
        logger.debug(requestBody);
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(System.getProperty(PropertyKey.API_URL) + "/exec_stack"))
                .header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(requestBody))
                .build();
        try {
            client.send(request, HttpResponse.BodyHandlers.discarding());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * The trailing dot makes "com" match "com.foo.X" but not "community.X".
     */
    private boolean isUnderPackage(String className, String packageName) {
        return className.startsWith(packageName + ".");
    }

    private String buildBody(StackTraceElement currentStackTraceElement, StackTraceElement upperStackTraceElement) {
        JSONObject body = new JSONObject();
        body.put("class", currentStackTraceElement.getClassName());
        body.put("line", currentStackTraceElement.getLineNumber());
        body.put("method", currentStackTraceElement.getMethodName());
        body.put("classCall", upperStackTraceElement == null ? "" : upperStackTraceElement.getClassName());
        // With no caller, classCall and lineCall are empty strings; otherwise lineCall is a
        // number.
        body.put("lineCall", upperStackTraceElement == null ? "" : upperStackTraceElement.getLineNumber());
        return body.toString();
    }
}
