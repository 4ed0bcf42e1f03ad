/*
 * Calls APIInterface and UploadInterface over HTTP against an AtmaServer that is started once for
 * the class and reached through the port it reports. Each test builds a client through api, which
 * aims Retrofit at that port plus the path prefix the interface expects and uses the scalars
 * converter, so replies arrive as strings. The server's state is shared by all tests, so profile
 * and password changes persist from one test to the next; the password test puts the old password
 * back before it ends.
 */
package com.renrilio.atma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrilio.atma.Interface.APIInterface;
import com.renrilio.atma.Interface.UploadInterface;

import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import server.AtmaServer;

/** The server calls of the Retrofit interfaces, made as a caller would, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private static AtmaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // AtmaServer keeps uploaded files in this temporary folder, and uploads() lists them for
        // the upload test.
        server = new AtmaServer(0, Files.createTempDirectory("atma-api"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Retrofit requires a base URL that ends in a slash, so each path argument ends with one.
     */
    private static <T> T api(Class<T> type, String path) {
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.port() + path)
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(type);
    }

    /**
     * The reply body is a JSON object whose status says whether the username and password matched.
     */
    private static JSONObject login(String username, String password) throws Exception {
        return new JSONObject(api(APIInterface.class, "/dashboard/Atma_app/").getUserLogin(username, password)
                .execute().body());
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        // field1 with pass1 is an account the server already knows, and its reply also carries the
        // id and block id.
        JSONObject user = login("field1", "pass1");
        assertTrue(user.getBoolean("status"));
        assertEquals("1", user.getString("id"));
        assertEquals("12", user.getString("block_id"));
        assertFalse(login("field1", "wrong").getBoolean("status"));
    }

    @Test
    public void profileUpdateChangesTheNameThatLoginReturns() throws Exception {
        APIInterface api = api(APIInterface.class, "/dashboard/Atma_app/");
        // The user id comes first, then the profile fields; the new name is checked by logging in
        // again as field2 and reading name from the reply.
        String answer = api.updateUser("2", "Sita Kumari", "B.Sc", "01-01-1990", "01-06-2015").execute().body();
        assertTrue(new JSONObject(answer).getBoolean("status"));
        assertEquals("Sita Kumari", login("field2", "pass2").getString("name"));
        // An id with no account gives a reply whose status is false, not an HTTP error, because
        // the body is parsed as it comes.
        answer = api.updateUser("99", "Nobody", "B.Sc", "01-01-1990", "01-06-2015").execute().body();
        assertFalse(new JSONObject(answer).getBoolean("status"));
    }

    @Test
    public void passwordChangeMakesTheNewPasswordLogIn() throws Exception {
        String answer = api(APIInterface.class, "/dashboard/Atma_app/").changePassword("1", "secret")
                .execute().body();
        assertTrue(new JSONObject(answer).getBoolean("status"));
        assertTrue(login("field1", "secret").getBoolean("status"));
        assertFalse(login("field1", "pass1").getBoolean("status"));
        // Restores pass1 so loginChecksThePassword passes whatever order JUnit runs the tests in.
        api(APIInterface.class, "/dashboard/Atma_app/").changePassword("1", "pass1").execute();
    }

    @Test
    public void uploadStoresTheFileSent() throws Exception {
        byte[] data = {1, 2, 3, 4, 5};
        // The part is sent under form name file with file name note.bin; the reply's file field
        // gives the name it was stored under.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "note.bin",
                RequestBody.create(MediaType.parse("application/octet-stream"), data));
        JSONObject answer = new JSONObject(api(UploadInterface.class, "/people_app/Temp/").uploadImage(part)
                .execute().body().string());
        assertTrue(answer.getBoolean("status"));
        // The newest stored file is the last entry of uploads(), and it must match both the
        // returned name and the five bytes sent.
        Path stored = server.uploads().get(server.uploads().size() - 1);
        assertEquals(answer.getString("file"), stored.getFileName().toString());
        assertArrayEquals(data, Files.readAllBytes(stored));
    }
}
