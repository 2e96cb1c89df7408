/*
 * System property names read by the test agent. Every one starts with "taas.", and the last two
 * spell out the prefix rather than using TAAS_PREFIX.
 */
package com.zenvivo.selenium.testagent.constant;

public class PropertyKey {

    private static final String TAAS_PREFIX = "taas.";
    public static final String DRIVER_TYPE = TAAS_PREFIX + "driver.type";
    public static final String ENV_URL = TAAS_PREFIX + "env.url";
    public static final String TEST_USER = TAAS_PREFIX + "test.user";
    public static final String TEST_PASSWORD = TAAS_PREFIX + "test.password";
    public static final String REMOTE_DRIVER_URL = TAAS_PREFIX + "remote.driver.url";
	/**
	 * Only the exact value "false" turns remote driving off; a missing key or any other value
	 * leaves it on.
	 */
	public static final String USE_REMOTE_DRIVER = TAAS_PREFIX + "use.remote.driver";
	public static final String API_URL = TAAS_PREFIX + "api.url";
    public static final String BROWSER_SIZE = "taas.selenide.browserSize";
    public static final String REPORTS = "taas.selenide.reports";

    private PropertyKey() {
        throw new IllegalStateException("Utility class PropertyKey");
    }
}
