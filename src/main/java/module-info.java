/**
 * Declares the test agent module and the Selenide, Selenium, TestNG, logging, Allure, JSON and
 * HTTP modules it reads. It exports four packages, so the root and constant packages stay
 * internal.
 */
module com.zenvivo.selenium.testagent {
    requires com.codeborne.selenide;

    requires jul.to.slf4j;
    requires org.testng;
    requires selenium.api;
    requires selenium.chrome.driver;
    requires selenium.remote.driver;
    requires selenium.edge.driver;
    requires selenium.firefox.driver;
    requires org.slf4j;
    requires org.json;
    requires java.net.http;

    requires io.qameta.allure.commons;
    requires java.logging;
    exports com.zenvivo.selenium.testagent.annotation;
    exports com.zenvivo.selenium.testagent.base;
    exports com.zenvivo.selenium.testagent.listener;
    exports com.zenvivo.selenium.testagent.driver;


}
