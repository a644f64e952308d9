package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class StreamMetadataTaskTest {
    @Test
    public void stopsAtAPlaylistInsteadOfReadingItAsAudio() throws Exception {
        HttpServer server = StandInHost.start(0, Paths.get("stubs", "www"));
        CountDownLatch testOver = new CountDownLatch(1);
        // A playlist whose body does not end before the test does: read as audio, it would hold the
        // task until then.
        server.createContext("/held.pls", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/x-scpls");
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("[playlist]\n".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            try {
                testOver.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        try {
            StreamMetadataTask task = new StreamMetadataTask((title, station) -> { }, 30000);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    (Object[]) new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/held.pls"});
            MetadataResult result = (MetadataResult) task.get(5, TimeUnit.SECONDS);
            assertEquals("", result.title);
        } finally {
            testOver.countDown();
            server.stop(0);
        }
    }
}
