/*
 * Runs fixture classes through TestNG with their own ProgressListener and reads what reached a
 * RecordingServer set as taas.api.url. Each fixture test gets a POST to /testcases/ followed by
 * its class and method. It also gets PUT bodies with its status, id and start and stop times,
 * plus, on failure, the class, line, method and message. Running lines arrive as PUTs to
 * /exec_stack. The server is started and the url set before each test, and both are undone after,
 * so a test that clears the url sees no traffic.
 */
package com.zenvivo.selenium.testagent.listener;

import static java.util.stream.Collectors.counting;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toList;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import acme.shop.ParallelFixture;
import acme.shop.ProgressFixture;
import acme.shop.QuickFixture;
import com.zenvivo.selenium.testagent.RecordingServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.testng.xml.XmlSuite.ParallelMode;

/**
 * ProgressListener and LinePolling report fixture tests to an API endpoint inside the test.
 */
public class ProgressListenerTest {
    private static final String FIXTURE_URL = "/testcases/acme.shop.ProgressFixture.";
    private RecordingServer server;

    @BeforeMethod
    public void startApi() throws IOException {
        server = new RecordingServer();
        System.setProperty("taas.api.url", "http://" + server.address());
    }

    @AfterMethod(alwaysRun = true)
    public void stopApi() {
        server.close();
        System.clearProperty("taas.api.url");
    }

    /** Runs a fixture class in TestNG, as a suite runs; its own listeners come from its annotations. */
    static TestListenerAdapter run(Class<?> fixture, ParallelMode parallel) {
        // new TestNG(false) turns off TestNG's default listeners, and the output directory keeps
        // fixture reports apart. The thread count of 2 only matters when parallel is not NONE.
        TestNG testng = new TestNG(false);
        testng.setTestClasses(new Class<?>[] {fixture});
        testng.setOutputDirectory("target/fixture-output");
        testng.setParallel(parallel);
        testng.setThreadCount(2);
        TestListenerAdapter results = new TestListenerAdapter();
        testng.addListener(results);
        testng.run();
        return results;
    }

    private List<JSONObject> putBodies(String path) {
        // Keeps only PUTs to exactly this path and parses what follows "PUT ", the path and a
        // space, which is the path length plus 5 characters.
        return server.requests.stream().filter(request -> request.startsWith("PUT " + path + " "))
                .map(request -> new JSONObject(request.substring(path.length() + 5))).collect(toList());
    }

    @Test
    public void reportsStartStatusFailureLocationAndCurrentLine() {
        long before = System.currentTimeMillis();
        run(ProgressFixture.class, ParallelMode.NONE);
        for (String method : List.of("passes", "fails", "skips", "sleeps")) {
            assertTrue(server.requests.contains("POST " + FIXTURE_URL + method + " "), method);
        }

        JSONObject passed = putBodies(FIXTURE_URL + "passes").get(0);
        assertEquals(passed.getString("status"), "PASSED");
        assertEquals(passed.getString("id"), "SHOP-1");
        // start must fall within this run and must not come after stop.
        assertTrue(before <= passed.getLong("start") && passed.getLong("start") <= passed.getLong("stop"));

        List<JSONObject> failed = putBodies(FIXTURE_URL + "fails");
        // A failure sends two PUTs: first its location and message, then its status and id.
        assertEquals(failed.size(), 2);
        assertEquals(failed.get(0).getString("class"), ProgressFixture.class.getName());
        assertEquals(failed.get(0).getInt("line"), ProgressFixture.failLine);
        assertEquals(failed.get(0).getString("method"), "fails");
        assertEquals(failed.get(0).getString("message"), "broken");
        assertEquals(failed.get(1).getString("status"), "FAILED");
        assertEquals(failed.get(1).getString("id"), "SHOP-2");

        List<JSONObject> skipped = putBodies(FIXTURE_URL + "skips");
        // Only the last PUT is checked, for the final status.
        assertEquals(skipped.get(skipped.size() - 1).getString("status"), "SKIPPED");

        // sleeps waits 1200 ms on the line it records, long enough for the line polling to report
        // it there.
        assertTrue(putBodies("/exec_stack").stream().anyMatch(body -> body.getString("method").equals("sleeps")
                && body.getInt("line") == ProgressFixture.sleepLine), server.requests.toString());
    }

    @Test
    public void reportsNothingWithoutApiUrl() {
        System.clearProperty("taas.api.url");
        // Without taas.api.url the tests still run and pass, yet nothing is sent.
        assertEquals(run(QuickFixture.class, ParallelMode.NONE).getPassedTests().size(), 20);
        assertEquals(server.requests, List.of(), server.requests.toString());
    }

    @Test
    public void twentyQuickTestsAllPass() {
        TestListenerAdapter results = run(QuickFixture.class, ParallelMode.NONE);
        assertEquals(results.getFailedTests(), List.of());
        assertEquals(results.getPassedTests().size(), 20);
    }

    @Test
    public void parallelTestsEachReportTheirOwnLineOnce() {
        run(ParallelFixture.class, ParallelMode.METHODS);
        Map<Integer, Long> reportsByLine = putBodies("/exec_stack").stream()
                .collect(groupingBy(body -> body.getInt("line"), counting()));
        // Four tests sleep on four different lines, two at a time, and each of the four lines must
        // be reported exactly once.
        assertEquals(reportsByLine.size(), 4, server.requests.toString());
        assertTrue(reportsByLine.values().stream().allMatch(count -> count == 1), reportsByLine.toString());
    }
}
