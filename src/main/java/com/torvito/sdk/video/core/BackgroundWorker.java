/*
 * Runs keyed background jobs for an activity through a retained fragment that has no UI, so jobs
 * and stored objects outlive activity recreation. The constructor finds or adds that fragment, and
 * every public call forwards to it. When there is no fragment, each call does nothing or returns
 * null. Each job is an AsyncTask kept in the fragment's map under its id. The callbacks compute a
 * Result on a pool thread and receive it on the main thread, and then the task removes itself from
 * the map.
 */
package com.torvito.sdk.video.core;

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
     * This is a fixed value, not read from the device; it gives 9 core threads and at most 17.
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
     * ThreadPoolExecutor adds threads beyond the 9 core ones only when this 128-slot queue is
     * full. So at most 145 jobs can be pending (17 running and 128 queued), and the next submit is
     * rejected with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    private HeadlessFragment mFragment;

    public BackgroundWorker(FragmentActivity activity) {
        // There is one tag per activity class, so a recreated activity of the same class finds the
        // fragment kept from its predecessor.
        String tag = activity.getClass().getName() + "_torvito";

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        HeadlessFragment fragment = (HeadlessFragment) (fragmentManager.findFragmentByTag(tag));
        // No fragment is added to a finishing activity, so mFragment stays null. If commit throws
        // IllegalStateException, the exception is dropped and the unattached instance is still
        // used.
        if(fragment == null && !activity.isFinishing()){
            fragment = new HeadlessFragment();
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(fragment, tag);
                fragmentTransaction.commit();
            } catch (IllegalStateException e){
            }
        }
        mFragment = fragment;
    }

    public void executeNewTask(String id, Bundle args, Callbacks callbacks) {
        if(mFragment != null) {
            mFragment.executeNewTask(id, args, callbacks);
        }
    }

    public void executeTask(String id, Bundle args, Callbacks callbacks) {
        if(mFragment != null) {
            mFragment.executeTask(id, args, callbacks);
        }
    }

    public Object get(String id) {
        return mFragment != null ? mFragment.get(id) : null;
    }

    public void put(String id, Object object) {
        if(mFragment != null) {
            mFragment.put(id, object);
        }
    }

    public void remove(String id) {
        if(mFragment != null) {
            mFragment.remove(id);
        }
    }

    public static class HeadlessFragment extends Fragment {
        private Map<String, BackgroundTask> mTasks;
        private Map<String, Object> mObjects;

        public HeadlessFragment() {
            mTasks = new HashMap<>();
            mObjects = new HashMap<>();
        }

        public void executeNewTask(String id, Bundle args, Callbacks callbacks) {
            // The old task is removed before it is cancelled. Its release clears the map entry
            // only if that entry still points to itself, so it cannot drop the task started next.
            BackgroundTask task = mTasks.remove(id);
            if(task != null) {
                task.cancel(true);
            }

            executeTask(id, args, callbacks);
        }

        public void executeTask(String id, Bundle args, Callbacks callbacks) {
            BackgroundTask task = mTasks.get(id);
            // A task already running under this id is not restarted. Its result goes to the new
            // callbacks, e.g. those of a recreated activity, and new args only count if
            // doInBackground has not read them yet.
            if(task != null) {
                task.update(args, callbacks);
                return;
            }

            task = new BackgroundTask(this, id, args, callbacks);
            mTasks.put(id, task);
            // From API 11 on, plain execute uses a serial executor, so the shared pool is passed
            // explicitly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                task.executeOnExecutor(THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }

        public Object get(String id) {
            return mObjects.get(id);
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance and both maps across activity recreation, so onDestroy runs only
            // when the activity is finally destroyed.
            setRetainInstance(true);
        }

        public void onDestroy() {
            super.onDestroy();

            for (Map.Entry<String, BackgroundTask> entry : mTasks.entrySet()) {
                entry.getValue().cancel(true);
            }
            mTasks.clear();
            mObjects.clear();
        }

        public void put(String id, Object object) {
            mObjects.put(id, object);
        }

        public void remove(String id) {
            mObjects.remove(id);
        }

        public void taskCompleted(String id) {
            mTasks.remove(id);
        }
    }

    public static class BackgroundTask extends AsyncTask<Void, Void, Result> {
        private String mId;
        private Bundle mArgs;
        private Callbacks mCallbacks;
        private HeadlessFragment mFragment;

        public BackgroundTask(HeadlessFragment fragment,
                              String id, Bundle args, Callbacks callbacks) {
            mFragment = fragment;
            mId = id;
            mArgs = args;
            mCallbacks = callbacks;
        }

        private void release() {
            // The entry is removed only if it still maps to this task, because executeNewTask may
            // have registered a replacement under the same id.
            if(mFragment.mTasks.get(mId) == this) {
                mFragment.taskCompleted(mId);
            }
            mFragment = null;
            mCallbacks = null;
        }

        protected void onCancelled() {
            release();
        }

        public void update(Bundle args, Callbacks callbacks) {
            mArgs = args;
            mCallbacks = callbacks;
        }

        @Override
        protected Result doInBackground(Void... params) {
            return mCallbacks.executeTaskInBackground(mId, mArgs);
        }

        @Override
        protected void onPostExecute(Result result) {
            // This runs on the main thread and only for tasks that were not cancelled; cancelled
            // tasks go through onCancelled instead.
            if(mCallbacks != null) {
                mCallbacks.onBackgroundTaskCompleted(mId, result);
            }
            release();
        }
    }

    public interface Callbacks {
        Result executeTaskInBackground(String id, Bundle args);
        void onBackgroundTaskCompleted(String id, Result result);
    }
}
