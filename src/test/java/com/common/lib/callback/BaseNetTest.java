/*
 * Each test starts a loopback HTTP server on a free port, sends one request through a small
 * BaseNet subclass whose callback records what it receives, and pumps the main looper until a
 * callback arrives or ten seconds pass. The server echoes the n parameter as the response body, so
 * the parser sees whatever the test sent: a number parses, letters raise a parse error, and the
 * /fail path answers 500 whatever the body.
 */
package com.common.lib.callback;

import android.content.Context;
import android.os.Looper;

import com.android.volley.ParseError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests through BaseNet/NetRequest and real Volley against a loopback server: the GET params go
 * on the URL, the POST params in the body; the parser decides between onSuccess and onFailure.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseNetTest {
    private HttpServer server;
    private String base;

    /** Answers the value of "n" from the query (GET) or the form body (POST); /fail answers 500. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                // With \A as the delimiter, next() returns the whole body as one token; an empty
                // body has no token, hence the hasNext check.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                // GET takes the query string; any other method reads the form body.
                String form = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getQuery()
                        : (scanner.hasNext() ? scanner.next() : "");
                // The greedy .* keeps the value after the last n= up to the next &, so "n=42"
                // gives "42"; if there is no n=, the pattern does not match and the whole string
                // is sent back.
                String n = form.replaceAll(".*n=([^&]*).*", "$1");
                byte[] body = n.getBytes("UTF-8");
                // The length is known up front because the body is already built; /fail sets 500
                // but still sends the echoed value.
                ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200,
                        body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                // Closing the response body completes the exchange.
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    static class Net extends BaseNet {
        Net(Context c) {
            super(c);
        }

        /**
         * Gives the tests a typed request built by BaseNet's createRequest.
         */
        NetRequest<Integer> request(int method, String url, Callback<Integer> callback) {
            return createRequest(method, url, callback);
        }
    }

    /**
     * Wrapping NumberFormatException in ParseError is how the parser rejects a body, which the
     * request turns into onFailure with isParseError set.
     */
    static final Parser<Integer> NUMBER = new Parser<Integer>() {
        @Override
        public Integer parse(String body) throws ParseError {
            try {
                return Integer.valueOf(body);
            } catch (NumberFormatException e) {
                throw new ParseError(e);
            }
        }
    };

    /**
     * Holds whichever of the two callbacks fired; run() waits until either field is set.
     */
    static class Result implements Callback<Integer> {
        NetResponse<Integer> success;
        NetResponse<Integer> failure;

        @Override
        public void onSuccess(NetResponse<Integer> response) {
            success = response;
        }

        @Override
        public void onFailure(NetResponse<Integer> response) {
            failure = response;
        }
    }

    private Result run(int method, String path, String n) throws InterruptedException {
        Result result = new Result();
        NetRequest<Integer> request = new Net(RuntimeEnvironment.getApplication())
                .request(method, base + path, result);
        request.addParam("n", n);
        request.execute(NUMBER);
        // Volley posts its callbacks to the main looper, which Robolectric runs only when idled,
        // so the loop pumps it while the network thread works; after ten seconds both fields may
        // still be null.
        long end = System.currentTimeMillis() + 10000;
        while (result.success == null && result.failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    @Test
    public void getParsesTheAnswer() throws Exception {
        // Methods 0 and 1 are Volley's Request.Method.GET and POST.
        Result result = run(0, "/get", "42");
        assertEquals(Integer.valueOf(42), result.success.getData());
        assertEquals(null, result.failure);
    }

    @Test
    public void postWithUnparsableAnswerFails() throws Exception {
        Result result = run(1, "/post", "abc");
        assertEquals(null, result.success);
        assertTrue(result.failure.isParseError());
        // The raw body is still handed to the failure, so the unparsable text can be inspected.
        assertEquals("abc", result.failure.getBody());
    }

    @Test
    public void httpErrorIsServerError() throws Exception {
        Result result = run(0, "/fail", "7");
        // A 500 counts as a server error, not as a timeout.
        assertTrue(result.failure.isServerError());
        assertFalse(result.failure.isTimeoutError());
    }
}
