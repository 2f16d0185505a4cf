package app.locker;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** One serial background executor: tasks run one after another, in the order they were handed in. */
public class AppExecutors {
    private static AppExecutors instance;
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor backgroundExecutor() {
        return backgroundExecutor;
    }
}
