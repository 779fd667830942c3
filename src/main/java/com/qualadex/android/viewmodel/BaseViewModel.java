/*
 * Base for view models that compute one value of type T in the background. load queues doWork on
 * an executor, and postValue hands the result to getData's observers on the main thread.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doWork off the main thread and hands its result to the observers of getData.
 */
public abstract class BaseViewModel<T> extends ViewModel {

    /**
     * Static and single-threaded, so doWork calls from every instance run one at a time in queue
     * order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final MutableLiveData<T> data = new MutableLiveData<>();

    public LiveData<T> getData() {
        return data;
    }

    public void load(@NonNull Context context) {
        // Only the application context is captured by the queued task.
        final Context applicationContext = context.getApplicationContext();
        EXECUTOR.execute(() -> data.postValue(doWork(applicationContext)));
    }

    public abstract T doWork(@NonNull Context context);
}
