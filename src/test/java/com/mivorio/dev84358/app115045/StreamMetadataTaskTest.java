package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    @Test
    public void readsATitleThatFillsItsMetadataBlock() throws Exception {
        // Four audio bytes, a length byte of 2 and a 32-byte block with no padding. The header's
        // name is sent in lower case, as stream servers do (HttpServer would capitalize it).
        byte[] response = ("HTTP/1.0 200 OK\r\nicy-metaint: 4\r\n\r\n"
                + "abcd\u0002StreamTitle='Morning Show News';").getBytes(StandardCharsets.ISO_8859_1);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    client.getOutputStream().write(response);
                } catch (IOException e) {
                    // the task then reads no title and the assertion fails
                }
            }).start();
            StreamMetadataTask task = new StreamMetadataTask((title, station) -> { }, 30000);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    (Object[]) new String[] {"http://127.0.0.1:" + server.getLocalPort() + "/live"});
            assertEquals("Morning Show News", ((MetadataResult) task.get(5, TimeUnit.SECONDS)).title);
        }
    }
}
