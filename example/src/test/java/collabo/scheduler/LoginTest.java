/*
 * Two browser tests of the login form through Selenide. Both share one helper that opens the base
 * page, fills both fields and submits. One test expects the greeting and the other expects the
 * password message.
 */
package collabo.scheduler;

import static com.codeborne.selenide.Condition.exactText;
import static com.codeborne.selenide.Condition.visible;
import static com.codeborne.selenide.Selenide.$;
import static com.codeborne.selenide.Selenide.open;

import com.zenvivo.selenium.testagent.annotation.Module;
import com.zenvivo.selenium.testagent.annotation.TestCase;
import com.zenvivo.selenium.testagent.base.TaasBase;

import org.testng.annotations.Test;

/**
 * Example suite: logs in on the login page at taas.env.url with the test user.
 */
@Module(name = "Login")
public class LoginTest extends TaasBase {

    @Test
    @TestCase(id = "SCH-001")
    public void greetsTheUser() {
        // Passes the configured password, so the greeting must name the same user that logIn
        // typed.
        logIn(getPassword());
        $("#greeting").shouldHave(exactText("Hello, " + getUsername()));
    }

    @Test
    @TestCase(id = "SCH-002")
    public void asksForThePassword() {
        // An empty password must keep the user on the form: the message shows and the greeting
        // stays hidden.
        logIn("");
        $("#message").shouldBe(visible).shouldHave(exactText("Password required"));
        $("#greeting").shouldNotBe(visible);
    }

    private void logIn(String password) {
        // A relative path, resolved against Selenide's base URL.
        open("/");
        $("#username").setValue(getUsername());
        $("#password").setValue(password);
        $("#login").click();
    }
}
