/*
 * Checks that a request to a port with nothing listening reaches the callback with an empty
 * string.
 */
package com.veltanor.iden;

import static org.junit.Assert.assertEquals;

import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpParam;

import org.junit.Test;

import java.net.ServerSocket;

public class HttpAsyncTaskTest extends AppTestBase {
    @Test
    public void failedRequestGivesEmptyResult() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A one-element array lets the lambda record the reply; null means no reply yet.
        String[] result = new String[1];
        new HttpAsyncTask(app(), reply -> result[0] = reply)
                .execute(new HttpParam("url", "http://localhost:" + closedPort + "/app/php/get_noti.php"));
        waitFor(() -> result[0] != null);
        assertEquals("", result[0]);
    }
}
