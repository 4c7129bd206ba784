/*
 * Runs HttpTask on its own thread against a local HTTP server whose reply always echoes the last
 * POST body, so each result can be matched exactly. Every request goes through served, which sets
 * the URL only after the task's loop is already running and requires the thread to end within five
 * seconds.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.Consumer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * HttpTask against a server on this machine: POST stores its body, GET on /echo returns what was
 * stored last, any other path is 404.
 */
public class HttpTaskTest {

    private static HttpServer server;

    /**
     * Written by the server's handler thread and read by the test thread, hence volatile.
     */
    private static volatile String stored = "none";

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", HttpTaskTest::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void serve(HttpExchange exchange) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            body.write(b);
        }
        // The whole body is drained first, and only a POST replaces stored.
        if ("POST".equals(exchange.getRequestMethod())) {
            stored = body.toString("UTF-8");
        }
        byte[] reply = ("stored=" + stored).getBytes("UTF-8");
        // A 404 carries the same body, so the other test shows that the status alone leaves a task
        // not done.
        exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/echo") ? 200 : 404, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** Starts the task's thread and lets it spin, as the class comment allows, then sets the request. */
    private static HttpTask served(Consumer<HttpTask> request) throws InterruptedException {
        HttpTask task = new HttpTask();
        Thread thread = new Thread(task);
        thread.start();
        Thread.sleep(300);
        request.accept(task);
        thread.join(5000);
        // The task's thread must end after its one request.
        assertFalse(thread.isAlive());
        return task;
    }

    @Test
    public void getThenPostAndGetAreServedOnTheSpinningThread() throws Exception {
        HttpTask get = served(task -> task.setUrl(base + "/echo"));
        assertTrue(get.isDone());
        // A GET leaves stored unchanged, so the reply matches its current value whatever ran
        // before.
        assertEquals("stored=" + stored, get.getResult());

        HttpTask post = served(task -> task.setPostRequest(base + "/echo", "score=15"));
        assertTrue(post.isDone());
        assertTrue(post.isIdle());
        // The reply is built after the POST body is stored, so it already shows that body.
        assertEquals("stored=score=15", post.getResult());
    }

    @Test
    public void statusOtherThan200IsNotDone() throws Exception {
        HttpTask missing = served(task -> task.setUrl(base + "/missing"));
        assertFalse(missing.isDone());
        assertTrue(missing.isIdle());
    }
}
