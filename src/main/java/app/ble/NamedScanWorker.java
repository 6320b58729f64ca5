package app.ble;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A {@link ScanWorker} found by name ({@link ScanWorker#lookup}): one thread of that name running its tasks in order. */
final class NamedScanWorker implements ScanWorker {
    private static final Map<String, NamedScanWorker> WORKERS = new HashMap<>();

    private final ExecutorService thread;

    private NamedScanWorker(String name) {
        thread = Executors.newSingleThreadExecutor(task -> {
            Thread t = new Thread(task, name);
            t.setDaemon(true);
            return t;
        });
    }

    static synchronized NamedScanWorker named(String name) {
        return WORKERS.computeIfAbsent(name, NamedScanWorker::new);
    }

    @Override
    public void execute(Runnable task) {
        thread.execute(task);
    }

    /** A worker found by name has no scanning work of its own: it runs what it is handed. */
    @Override
    public void doWork() {
    }
}
