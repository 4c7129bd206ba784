/*
 * Performs one HTTP request on its own thread and keeps the reply for polling. A caller sets the
 * URL, and for a POST the body, through setUrl or setPostRequest, then runs run() on a thread.
 * run() loops until requestMode is nonzero, sends the request through performRequest, stores the
 * reply in result, sets done and ends the loop. Mode 2 sends the POST and then a GET to the same
 * URL, and result keeps only the GET reply. The caller polls isIdle or isDone and reads getResult.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpTask implements Runnable {

    /**
     * Cleared by reset(), so each run() handles one request and then returns.
     */
    private boolean running = false;

    // Set by the caller's thread and read by run() and by pollers, so every change is seen at once.
    private volatile int requestMode;

    private volatile String result;

    private volatile String url;

    private volatile String body;

    /**
     * Set after a successful request and cleared when one throws.
     */
    private volatile boolean done = false;

    public HttpTask() {
        requestMode = 0;
        result = "";
        url = "";
        body = "";

    }

    public final void run() {
        running = true;

        while (running) {
            try {
                // Loops without waiting until a request mode is set.
                if (requestMode != 0) {

                    result = performRequest(requestMode);

                    if (requestMode == 2) // POST followed by GET

                    {
                        requestMode = 1;
                        result = performRequest(requestMode);
                    }

                    done = true;
                    reset();

                }
            } catch (Exception e) {
                {
                    System.out.println("error at run() in HTTP\n" + e.toString());

                }
                // A failed call leaves result as it was before that call, clears done and also
                // ends the loop.
                done = false;
                reset();
            }
        }
    }

    private void reset() {
        this.requestMode = 0;
        running = false;
    }

    public final void setUrl(String url) {
        // Mode 1 is a plain GET. Setting it, after the URL, wakes a run() loop that is waiting.
        this.url = url;
        this.requestMode = 1;
    }

    /**
     * Mode 2 is set last, so run() finds the URL and body already in place.
     */
    public final void setPostRequest(String url, String body) {
        this.url = url;
        this.body = body;
        this.requestMode = 2;
    }

    public final String getResult() {
        return result;
    }

    public final boolean isIdle() {
        if (requestMode == 0) {
            return true;
        }
        return false;
    }

    public final boolean isDone() {
        return done;
    }

    private String performRequest(int requestMode) throws IOException {
        HttpConnection httpClient = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        String reply = null;

        try {

            httpClient = (HttpConnection) Connector.open(url,
                    Connector.READ_WRITE);
            if (requestMode == 1) {
                httpClient.setRequestMethod(HttpConnection.GET);

            } else {
                httpClient.setRequestMethod(HttpConnection.POST);

            }
            // The form content type is sent on GET requests too.
            httpClient.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            if (requestMode == 2) {
                // The length counts the encoded bytes, which can outnumber the chars.
                byte[] bodyBytes = body.getBytes();

                httpClient.setRequestProperty("Content-Length",
                        String.valueOf(bodyBytes.length));
                httpClient.setRequestProperty("User-Agent",
                        "Profile/MIDP-2.0 Configuration/CLDC-1.1");

                outputStream = httpClient.openOutputStream();

                outputStream.write(bodyBytes, 0, bodyBytes.length);
                outputStream.flush();
            }

            // Any status other than 200 throws, and run() then reports it and treats the request
            // as failed.
            int retCode = httpClient.getResponseCode();

            if (retCode != HttpConnection.HTTP_OK) {

                throw new IOException("HTTP response code: " + retCode);
            }

            inputStream = httpClient.openInputStream();

            // getLength returns -1 when the server sends no Content-Length, and the else branch
            // then reads until the end of the stream.
            int len = (int) httpClient.getLength(); // returns Content-Length

            if (len > 0) {
                int actual = 0;
                int bytesread = 0;
                byte[] bytes = new byte[len];

                // read may return fewer bytes than asked, so it repeats until len bytes arrive or
                // the stream ends.
                while ((bytesread != len) && (actual != -1)) {
                    actual = inputStream.read(bytes, bytesread, len - bytesread);
                    bytesread += actual;
                }

                // The bytes become a String with the platform default encoding.
                reply = new String(bytes);
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int ch;
                while ((ch = inputStream.read()) != -1) {
                    baos.write(ch);
                }
                reply = new String(baos.toByteArray());
                baos.close();
            }
        } catch (ClassCastException e) {
            // Connector.open returns a non-HTTP connection for other URL schemes, so the cast
            // fails.
            throw new IllegalArgumentException("Not an HTTP URL");
        } finally {
            // Streams are closed before the connection.
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (httpClient != null) {
                httpClient.close();
            }
        }

        return reply;
    }
}
