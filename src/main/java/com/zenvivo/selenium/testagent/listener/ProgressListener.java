/*
 * Reports TestNG test progress to an HTTP API rooted at the API_URL system property; when it is
 * unset, every callback only logs. onTestStart starts a LinePolling on a pool thread for the
 * test's thread and POSTs an empty body to the test's URL. Every ending callback maps to a status
 * and goes through onFinished. onFinished first stops that poller. For a status other than PASSED
 * it sends one PUT per throwable in the cause chain that has a frame in the test's package. It
 * ends with a PUT of the status, the optional TestCase id and the start and stop times. Requests
 * are sent one at a time on the callback's thread, and failures are logged, not thrown.
 */
package com.zenvivo.selenium.testagent.listener;

import com.zenvivo.selenium.testagent.annotation.TestCase;
import com.zenvivo.selenium.testagent.constant.PropertyKey;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.ITestListener;
import org.testng.ITestResult;

public class ProgressListener implements ITestListener {
    private static final Logger logger = LoggerFactory.getLogger(ProgressListener.class);
    /**
     * Grows a thread for each running poller, so that submit never rejects one, even while a
     * finished poller still sleeps out its last interval.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * One client is shared by all callbacks of this listener instance.
     */
    private HttpClient client = HttpClient.newHttpClient();

    @Override
    public void onTestStart(ITestResult iTestResult) {
        logger.info("Start test {} from class {}", iTestResult.getName(), iTestResult.getInstanceName());
        String url = buildUrl(iTestResult);
        // Without API_URL no poller is started, which matches onFinished returning before it looks
        // for one.
        if (url == null) { return; }
        // Captures the calling thread, which TestNG uses to run the test method, as the thread to
        // sample. The test's result keeps its own poller, so that tests run in parallel stop theirs.
        LinePolling linePolling = new LinePolling(Thread.currentThread(), iTestResult.getInstanceName(), iTestResult.getName());
        // Stored under the LinePolling class name, the same key stopLinePollingThread removes.
        iTestResult.setAttribute(LinePolling.class.getName(), linePolling);
        // The poller is submitted before the blocking start request is sent.
        threadPool.submit(linePolling);
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .POST(HttpRequest.BodyPublishers.ofString(""))
                .build();
        try {
            client.send(request, HttpResponse.BodyHandlers.discarding());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    @Override
    public void onTestSuccess(ITestResult iTestResult) {
        onFinished(iTestResult, "PASSED");
    }

    @Override
    public void onTestFailure(ITestResult iTestResult) {
        onFinished(iTestResult, "FAILED");
    }

    @Override
    public void onTestSkipped(ITestResult iTestResult) {
        onFinished(iTestResult, "SKIPPED");
    }

    @Override
    public void onTestFailedButWithinSuccessPercentage(ITestResult iTestResult) {
        // A test within its success percentage is reported as FAILED, the same as onTestFailure.
        onFinished(iTestResult, "FAILED");
    }

    private void onFinished(ITestResult iTestResult, String status) {
        logger.info("Test {} from class {} has {}", iTestResult.getName(), iTestResult.getInstanceName(), status);
        String url = buildUrl(iTestResult);
        if (url == null) { return; }
        // terminate only clears the flag, so a poller in its last sleep may still send one more
        // location.
        stopLinePollingThread(iTestResult);
        // Both FAILED and SKIPPED reach here; a result with no throwable yields an empty chain and
        // sends nothing.
        if (!status.equals("PASSED")) {
            handleException(iTestResult, url);
        }
        // Reads the TestCase annotation from the reflected test method; without it the body has no
        // "id" field.
        TestCase annotationTestCase = iTestResult.getMethod().getConstructorOrMethod().getMethod().getAnnotation(TestCase.class);
        logger.debug("Annotation TestCase: {}", annotationTestCase);
        JSONObject body = new JSONObject();
        body.put("status", status);
        if (annotationTestCase != null) {
            body.put("id", annotationTestCase.id());
        }
        body.put("start", iTestResult.getStartMillis());
        body.put("stop", iTestResult.getEndMillis());
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        try {
            client.send(request, HttpResponse.BodyHandlers.discarding());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * E.g. class com.foo.LoginTest and method login give API_URL +
     * "/testcases/com.foo.LoginTest.login"; null when the property is unset.
     */
    private static String buildUrl(ITestResult iTestResult) {
        String methodName = iTestResult.getName();
        String className = iTestResult.getInstanceName();
        String url = System.getProperty(PropertyKey.API_URL);
        if (url != null) {
            url = url + "/testcases/" + className + "." + methodName;
        } else {
            return null;
        }
        return url;
    }

    private void stopLinePollingThread(ITestResult iTestResult) {
        // removeAttribute returns the poller and clears it, so a second ending callback for the
        // same result finds null and does nothing.
        LinePolling linePolling = (LinePolling) iTestResult.removeAttribute(LinePolling.class.getName());
        if (linePolling != null) {
            linePolling.terminate();
        }
    }

    private void handleException(ITestResult iTestResult, String url) {
        // Same first-segment rule as LinePolling, so both report frames from the same package.
        String packageName = iTestResult.getInstanceName().split("\\.")[0];
        // Roots are pushed first, so the head is the deepest cause: for A caused by B caused by C,
        // pops give C, B, then A.
        Deque<Throwable> throwableStack = new ArrayDeque<>(
                getThrowableStack(iTestResult.getThrowable()));
        while(!throwableStack.isEmpty()) {
            Throwable currentThrowable = throwableStack.pop();
            StackTraceElement[] stackTraceElements = currentThrowable.getStackTrace();
            int packageIndex = getPackageIndexInStackTrace(stackTraceElements, packageName);
            // A throwable with no frame under the package is skipped, so no request is sent for
            // it.
            if (packageIndex < 0) {
                continue;
            }
            StackTraceElement currentStackTraceElement = stackTraceElements[packageIndex];
            StackTraceElement upperStackTraceElement = null;
            if (isUnderPackage(stackTraceElements[packageIndex + 1].getClassName(), packageName)) {
                upperStackTraceElement = stackTraceElements[packageIndex + 1];
            }
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("Content-Type", "application/json")
                    .PUT(HttpRequest.BodyPublishers.ofString(
                        buildExceptionBody(currentStackTraceElement, upperStackTraceElement, currentThrowable))
                    )
                    .build();
            try {
                client.send(request, HttpResponse.BodyHandlers.discarding());
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
    }

    private Deque<Throwable> getThrowableStack(Throwable root) {
        Deque<Throwable> throwableStack = new ArrayDeque<>();
        Throwable currentThrowable = root;
        // Throwable.getCause returns null for a throwable that is its own cause, which ends the
        // walk.
        while (currentThrowable != null) {
            throwableStack.push(currentThrowable);
            currentThrowable = currentThrowable.getCause();
        }
        return throwableStack;
    }

    /**
     * Unlike the poller's version, this has no memory of earlier locations and returns the topmost
     * matching frame every time.
     */
    private int getPackageIndexInStackTrace(StackTraceElement[] stackTraceElements, String packageName) {
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement currentStackTraceElement = stackTraceElements[i];
            if (isUnderPackage(currentStackTraceElement.getClassName(), packageName)) {
                return i;
            }
        }
        return -1;
    }

    private String buildExceptionBody(StackTraceElement currentStackTraceElement,
                                      StackTraceElement upperStackTraceElement,
                                      Throwable currentThrowable) {
        String message = currentThrowable.getMessage();
        JSONObject body = new JSONObject();
        body.put("class", currentStackTraceElement.getClassName());
        body.put("line", currentStackTraceElement.getLineNumber());
        body.put("method", currentStackTraceElement.getMethodName());
        body.put("classCall", upperStackTraceElement == null ? "" : upperStackTraceElement.getClassName());
        body.put("lineCall", upperStackTraceElement == null ? "" : upperStackTraceElement.getLineNumber());
        // A null message is sent as the four-letter string "null", not as JSON null.
        body.put("message", message == null ? "null" : message);
        return body.toString();
    }

    private boolean isUnderPackage(String className, String packageName) {
        return className.startsWith(packageName + ".");
    }
}
