/*
 * Collects formatted log lines from any thread and streams them, one per line, into an in-process
 * pipe whose reading end is exposed as a BufferedReader. writeToBuffer only enqueues; a single
 * worker thread drains the queue and writes into the pipe, so callers never wait on the reader.
 * init must run once before anything is read, since it connects the two pipe ends and starts that
 * worker; destroy closes both ends.
 */
package ak.im.sdk.manager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogManager {

    /**
     * Holder class defers building the instance until getInstance is first called, and JVM class
     * initialization builds it exactly once.
     */
    private static class LogManagerHolder {
        static LogManager INSTANCE = new LogManager();
    }

    public synchronized static LogManager getInstance() {
        return LogManagerHolder.INSTANCE;
    }


    private PipedWriter pipeWriter;
    private PipedReader pipeReader;
    private BufferedReader bufferedReader;
    private BufferedWriter bufferedWriter;
    /**
     * Unbounded LinkedBlockingQueue, so add in writeToBuffer neither blocks nor fails for lack of
     * room.
     */
    private BlockingQueue<String> messageQueue;

    public void destroy() {
        try {
            pipeWriter.close();
            pipeReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BufferedReader getBufferedReader() {
        return bufferedReader;
    }

    public void init() {
        try {
            pipeWriter.connect(pipeReader);

            writerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeToBuffer(String tag, String log, String level) {
        // Example: level "D", tag "Net" and log "ok" give the line "D/Net ok".
        String content = level + "/" + tag + " " + log;
        try {
            messageQueue.add(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Thread writerThread = new Thread() {
        @Override
        public void run() {

            Thread.currentThread().setName("log-manager-work-thread");
            while (true) {
                try {
                    String content = messageQueue.take();
                    try {
                        // Text shorter than the buffer stays in bufferedWriter until the flush
                        // below, so pipe errors from it surface at flush and land in the outer
                        // catch.
                        bufferedWriter.write(content, 0, content.length());
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (e.getMessage() != null && (e.getMessage().contains("Pipe is closed") || e.getMessage().contains("Pipe closed"))) {
                            // The message whose write failed is not queued again; newLine and
                            // flush still run after this branch.
                            pipeWriter.connect(pipeReader);
                        }

                    }
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private LogManager() {
        pipeReader = new PipedReader();
        pipeWriter = new PipedWriter();
        bufferedReader = new BufferedReader(pipeReader);
        bufferedWriter = new BufferedWriter(pipeWriter);
        messageQueue = new LinkedBlockingQueue<>();
    }
}
