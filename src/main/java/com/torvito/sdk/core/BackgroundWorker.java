/*
 * Runs keyed background jobs for a FragmentActivity through a retained fragment with no UI, so a
 * job started before a configuration change can hand its result to the recreated activity's
 * callbacks. BackgroundWorker finds or adds that fragment under a tag built from the activity
 * class and forwards calls to it. The fragment owns a map from job id to running BackgroundTask,
 * plus a map of arbitrary objects kept with it. Each task calls executeTaskInBackground on a
 * shared thread pool, delivers the result to onBackgroundTaskCompleted on the main thread, then
 * unregisters itself.
 */
package com.torvito.sdk.core;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundWorker {

    /**
     * The count is fixed at 8 whatever the device has, giving 9 core threads and 17 maximum
     * threads.
     */
    private static final int CPU_COUNT = 8;
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "BackgroundWorker #" + mCount.getAndIncrement());
        }
    };
    /**
     * The queue is bounded at 128 tasks. Threads beyond the 9 core ones start only once the queue
     * is full. A submission made while 17 threads are busy and 128 tasks wait is rejected with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(128);
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
        CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    private HeadlessFragment mFragment;

    public interface Callbacks {
        Result executeTaskInBackground(String id, Bundle args);
        void onBackgroundTaskCompleted(String id, Result result);
    }

    public static class HeadlessFragment extends Fragment {

        private Map<String, Object> mObjects = new HashMap<>();
        private Map<String, BackgroundTask> mTasks = new HashMap<>();

        /**
         * Cancels any task registered under the id, interrupting it if it is running, then starts
         * a fresh one. Unlike executeTask, it never reuses a running task.
         */
        public void executeNewTask(String id, Bundle args, Callbacks callbacks) {
            BackgroundTask task = mTasks.remove(id);
            if ( task != null ) {
                task.cancel(true);
            }
            executeTask(id, args, callbacks);
        }

        /**
         * If a task with this id is still registered, only its args and callbacks are swapped, so
         * the result goes to the newest callbacks, for example after the activity is recreated.
         * The job is not restarted, and the new args matter only if doInBackground has not yet
         * read them.
         */
        public void executeTask(String id, Bundle args, Callbacks callbacks) {
            BackgroundTask task = mTasks.get(id);
            if ( task != null ) {
                task.update(args, callbacks);
            } else {
                task = new BackgroundTask(this, id, args, callbacks);
                mTasks.put(id, task);
                // executeOnExecutor exists from API 11 onward; older releases fall back to plain
                // execute().
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    task.executeOnExecutor(THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        }

        public void taskCompleted(String id) {
            mTasks.remove(id);
        }

        public Object get(String key) {
            return mObjects.get(key);
        }

        public void put(String key, Object obj) {
            mObjects.put(key, obj);
        }

        public void remove(String key) {
            mObjects.remove(key);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps both maps and the running tasks across activity
            // recreation, which is what lets executeTask reattach new callbacks.
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancelled tasks skip onPostExecute, so no callback is invoked for them after the
            // fragment is finally destroyed.
            for ( Map.Entry<String, BackgroundTask> entry : mTasks.entrySet() ) {
                entry.getValue().cancel(true);
            }
            mTasks.clear();
            mObjects.clear();
        }
    }

    public static class BackgroundTask extends AsyncTask<Void, Void, Result> {

        private String mId;
        private Bundle mArgs;
        private Callbacks mCallbacks;
        private HeadlessFragment mFragment;

        public BackgroundTask(HeadlessFragment fragment, String id, Bundle args, Callbacks callbacks) {
            mFragment = fragment;
            mId = id;
            mArgs = args;
            mCallbacks = callbacks;
        }

        /**
         * Removes the map entry only while it still points to this task, so a task replaced by
         * executeNewTask does not unregister its successor. It then drops the fragment and
         * callback references.
         */
        private void release() {
            if ( mFragment.mTasks.get(mId) == this ) {
                mFragment.taskCompleted(mId);
            }
            mFragment = null;
            mCallbacks = null;
        }

        @Override
        protected void onCancelled() {
            release();
        }

        public void update(Bundle args, Callbacks callbacks) {
            mArgs = args;
            mCallbacks = callbacks;
        }

        @Override
        protected Result doInBackground(Void... voids) {
            // Runs on a pool thread, using whatever callbacks and args update last set.
            return mCallbacks.executeTaskInBackground(mId, mArgs);
        }

        @Override
        protected void onPostExecute(Result result) {
            if ( mCallbacks != null ) {
                mCallbacks.onBackgroundTaskCompleted(mId, result);
            }
            release();
        }
    }

    public BackgroundWorker(FragmentActivity parent) {
        // The tag depends only on the activity class, so a recreated instance of the same activity
        // finds the same retained fragment.
        String tag = parent.getClass().getName() + "_torvito";
        FragmentManager fm = parent.getSupportFragmentManager();
        HeadlessFragment fragment = (HeadlessFragment)fm.findFragmentByTag(tag);
        // A finishing activity gets no fragment. If commit throws IllegalStateException because
        // state was already saved, the exception is ignored and mFragment still holds the new,
        // unattached fragment.
        if ( fragment == null && !parent.isFinishing() ) {
            fragment = new HeadlessFragment();
            try {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(fragment, tag);
                ft.commit();
            } catch (IllegalStateException ignored) {
            }
        }
        // When mFragment is null, every method below does nothing, and get returns null.
        mFragment = fragment;
    }

    public void executeNewTask(String id, Bundle args, Callbacks callbacks) {
        if ( mFragment != null ) {
            mFragment.executeNewTask(id, args, callbacks);
        }
    }

    public void executeTask(String id, Bundle args, Callbacks callbacks) {
        if ( mFragment != null ) {
            mFragment.executeTask(id, args, callbacks);
        }
    }

    public Object get(String key) {
        return (mFragment != null) ? mFragment.get(key) : null;
    }

    public void put(String key, Object value) {
        if ( mFragment != null ) {
            mFragment.put(key, value);
        }
    }

    public void remove(String key) {
        if ( mFragment != null ) {
            mFragment.remove(key);
        }
    }
}
