package net.mirerex.sixs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sun.net.httpserver.HttpServer;

import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Base of the screen tests: starts the API stand-in on a free port with its sample data and points
 * the app at it through the system property server.url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    protected static HttpServer sServer;
    protected static String sServerUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = standin.ApiServer.start(0, "stubs/standin/data.json");
        sServerUrl = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/index.php";
        System.setProperty("server.url", sServerUrl);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop(0);
        System.clearProperty("server.url");
    }

    @After
    public void restoreServerUrl() {
        System.setProperty("server.url", sServerUrl);
    }

    /** Runs the main looper until the condition holds (answers arrive from a background thread). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; !condition.call(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out waiting for the condition");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in at the stand-in and stores token and user name as LoginActivity does. */
    protected static void signIn() throws Exception {
        final String[] token = new String[1];
        HttpHelper.sendPost("login", JsonUtils.makeJson("username", "admin", "password", "123456"),
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        token[0] = JsonUtils.getUserToken(responseResult.result);
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        token[0] = "";
                    }
                });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token[0] != null;
            }
        });
        SPUtils.put(UIUtils.getContext(), "token", token[0]);
        SPUtils.put(UIUtils.getContext(), "username", "admin");
    }
}
