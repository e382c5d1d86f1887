package com.torvito.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkerTest {
    private BackgroundWorker worker;
    private final List<String> completed = new ArrayList<>();

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        worker = new BackgroundWorker(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BackgroundWorker.Callbacks callbacks(final CountDownLatch gate, final Thread[] ranOn) {
        return new BackgroundWorker.Callbacks() {
            @Override
            public Result executeTaskInBackground(String id, Bundle args) {
                ranOn[0] = Thread.currentThread();
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return new Result(Error.NETWORK);
                }
                return new Result(null, args.getString("v"));
            }

            @Override
            public void onBackgroundTaskCompleted(String id, Result result) {
                completed.add(id + ":" + result.content);
            }
        };
    }

    private static Bundle args(String v) {
        Bundle b = new Bundle();
        b.putString("v", v);
        return b;
    }

    private void awaitCompleted(int count) throws InterruptedException {
        for (int i = 0; i < 250 && completed.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void executeTaskRunsOffMainThreadAndDeliversResult() throws Exception {
        Thread[] ranOn = new Thread[1];
        worker.executeTask("t", args("x"), callbacks(new CountDownLatch(0), ranOn));
        awaitCompleted(1);
        assertEquals("[t:x]", completed.toString());
        assertNotSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void executeNewTaskCancelsRunningTaskOfSameId() throws Exception {
        CountDownLatch first = new CountDownLatch(1);
        worker.executeTask("t", args("old"), callbacks(first, new Thread[1]));
        worker.executeNewTask("t", args("new"), callbacks(new CountDownLatch(0), new Thread[1]));
        awaitCompleted(1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[t:new]", completed.toString());
    }

    @Test
    public void replacedTaskStaysTrackedAfterOldTaskIsCancelled() throws Exception {
        CountDownLatch second = new CountDownLatch(1);
        worker.executeTask("t", args("old"), callbacks(new CountDownLatch(1), new Thread[1]));
        worker.executeNewTask("t", args("new"), callbacks(second, new Thread[1]));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        worker.executeTask("t", args("again"), callbacks(new CountDownLatch(0), new Thread[1]));
        second.countDown();
        awaitCompleted(1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[t:new]", completed.toString());
    }
}
