/*
 * Checks that IronSourceAsyncHttpRequestTask, run as an async task against a local AdServer, sends
 * a GET request and yields 1.
 */
package com.ironsource.sdk.utils;

import static org.junit.Assert.assertEquals;

import com.pelmevex.server.AdServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IronSourceAsyncHttpRequestTaskTest {

    @Test
    public void sendsItsGetInTheBackground() throws Exception {
        AdServer server = new AdServer(0);
        server.serve("tracking", Map.of("pixel.gif", new byte[]{1}));
        try {
            // The 10 s limit on get makes a stuck request fail the test instead of hanging it.
            int result = new IronSourceAsyncHttpRequestTask().execute(server.url("/asset/pixel.gif?event=impression"))
                    .get(10, TimeUnit.SECONDS);

            assertEquals(1, result);
            // The server logs method and path without the query, so one entry means exactly one
            // request was made.
            assertEquals(List.of("GET /asset/pixel.gif"), server.requests);
        } finally {
            server.stop();
        }
    }
}
