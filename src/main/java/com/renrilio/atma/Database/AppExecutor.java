package com.renrilio.atma.Database;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The executors that keep disk and network work off the main thread. */
public class AppExecutor {

    private final Executor diskIO = Executors.newSingleThreadExecutor();
    private final Executor networkIO = Executors.newFixedThreadPool(3);

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
