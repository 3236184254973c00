package com.obbedex.standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the stand-in servers share: the JDK's HttpServer on 127.0.0.1 at a free port, answering
 * every path with one handler.
 */
public abstract class LoopbackServer {
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    protected final String mOrigin;

    protected LoopbackServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mOrigin = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Starts answering every path with the handler. */
    protected void listen(HttpHandler handler) {
        mServer.createContext("/", handler);
        mServer.start();
    }

    /** "http://127.0.0.1:PORT", the value for the setting that points the code here. */
    public String origin() {
        return mOrigin;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }
}
