/*
 * Runs a JDK HttpServer on a loopback port and sends requests to it through the shared HttpClient
 * instance. For every path, the handler records the request method, the Content-Type and the body
 * in received and answers "registered". The status is 500 for /fail and 200 for every other path,
 * so the tests can check the form encoding and that only a success returns the body. A port with
 * nothing listening checks that a refused connection surfaces as an IOException.
 */
package com.bralaria.scanner.net;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class HttpClientTest {
    private HttpServer server;
    /**
     * The server's handler thread writes this field and the test thread reads it, so it is
     * volatile to make the write visible.
     */
    private volatile String received;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] body = "registered".getBytes("UTF-8");
            // The body is the same for both statuses, so a null result for /fail can only come
            // from the status.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        // The port is read after binding, because the real port is only known once the server has
        // started.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void aPostSendsItsParametersFormEncodedAndReturnsTheBodyOnlyOnSuccess() throws IOException {
        Request request = new Request(HttpClient.RequestMethod.POST, url("/registerDevice"));
        request.addParameter("app_id", "com.bralaria.scanner");
        // The space and the ampersand check the encoding: the expected body shows them as "+" and
        // "%26".
        request.addParameter("device_name", "phone & tablet");
        assertEquals("registered", HttpClient.getInstance().execute(request));
        assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 app_id=com.bralaria.scanner&device_name=phone+%26+tablet",
                received);

        // A 500 answer makes execute return null instead of the body.
        assertNull(HttpClient.getInstance().execute(new Request(HttpClient.RequestMethod.POST, url("/fail"))));
    }

    @Test
    public void aRefusedConnectionThrows() throws IOException {
        // Binding and then closing a socket gives a port number that nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        try {
            HttpClient.getInstance().execute(new Request(HttpClient.RequestMethod.POST, "http://127.0.0.1:" + port + "/"));
            fail("connected to a closed port");
        } catch (IOException expected) {
        }
    }
}
