/*
 * Base list fragment that ties a list adapter, a support loader and a shared receiver fragment
 * together. On activity creation it sets the adapter, starts the first load and finds or adds the
 * receiver fragment. When a load finishes, the items go to the adapter. A refresh is requested
 * through triggerRefresh with the receiver if the subclass asks for one or the first load came
 * back empty. Subclasses reload through updateList under a second loader id, and the first loaded
 * list is cached and passed to each new loader until triggerRefresh clears it.
 */
package com.bralaria.scanner.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralaria.groundy.ReceiverFragment;
import com.bralaria.scanner.adapter.GenericListAdapter;
import com.bralaria.scanner.util.L;
import com.bralaria.topy.BaseActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

// template methods: triggerRefresh, getListLoader, getAdapter, getFailMessage, getEmptyMessage
public abstract class GenericListFragment<T> extends ListFragment implements LoaderManager.LoaderCallbacks<List<T>> {
    /**
     * FIRST_LOAD marks the initial query, which is the only one that triggers a refresh when
     * empty; UPDATE serves all later reloads.
     */
    private static final int FIRST_LOAD = 6743;
    private static final int UPDATE = 4432;
    private static final String TAG = GenericListFragment.class.getSimpleName();
    private GenericListAdapter<T> mAdapter;
    private ReceiverFragment mReceiver;
    private List<T> mCache;

    /**
     * The progress indicator is shown only on the first resume, and onLoadFinished hides it.
     */
    private boolean mFirstLaunch = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setFadingEdgeLength(0);
        getListView().setCacheColorHint(Color.parseColor("#e8e8e8"));
        getListView().setBackgroundColor(Color.parseColor("#e8e8e8"));

        mAdapter = getAdapter();
        setListAdapter(mAdapter);
        queryList(FIRST_LOAD);
        FragmentManager fm = getFragmentManager();
        // The receiver fragment is shared by tag, so an existing one is reused and only a missing
        // one is added.
        mReceiver = (ReceiverFragment) fm.findFragmentByTag(ReceiverFragment.TAG);

        if (mReceiver == null) {
            mReceiver = new GenericReceiverFragment();
            fm.beginTransaction().add(mReceiver, ReceiverFragment.TAG).commit();
        }
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstLaunch) {
            ((BaseActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
            mFirstLaunch = false;
        }
    }

    @Override
    public Loader<List<T>> onCreateLoader(int id, Bundle bundle) {
        return getListLoader(mCache);
    }

    @Override
    public void onLoadFinished(Loader<List<T>> listLoader, List<T> items) {
        L.d(TAG, String.format("Loaded %d items", items.size()));
        boolean shouldRefresh = shouldRefresh(items);
        L.d(getClass().getSimpleName(), String.format("Finished loading list. Should refresh? %s", shouldRefresh));
        // If shouldRefresh is false and FIRST_LOAD returns 0 items, a refresh runs; 0 items from
        // UPDATE do not cause one.
        if (shouldRefresh || (items.size() == 0 && listLoader.getId() == FIRST_LOAD)) {
            triggerRefresh(mReceiver.getReceiver());
        }
        if (mAdapter == null) {
            getActivity().finish();
            return;
        }
        mAdapter.setCollection(items);
        // Only the first result is cached. It is copied into a new list, and later loads leave it
        // alone until triggerRefresh resets it to null.
        if (mCache == null) {
            mCache = new ArrayList<T>();
            mCache.addAll(items);
        }

        CharSequence emptyMessage = getEmptyMessage();
        // The subclass's empty message is applied only when the list is empty and a message
        // exists.
        if (items.size() == 0 && emptyMessage != null) {
            setEmptyText(emptyMessage, getEmptyCallback());
        }
        ((BaseActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    boolean shouldRefresh(List<T> items) {
        return false;
    }

    public void triggerRefresh() {
        // Clearing the cache first means the next loader receives null and the next finished load
        // becomes the new cache.
        mCache = null;
        triggerRefresh(mReceiver.getReceiver());
    }

    CharSequence getEmptyMessage() {
        return null;
    }

    View.OnClickListener getEmptyCallback() {
        return null;
    }

    @Override
    public void onLoaderReset(Loader<List<T>> listLoader) {
        mAdapter.clear();
    }

    void updateList() {
        queryList(UPDATE);
    }

    void failedToLoadList() {
        setEmptyText(getFailMessage());
    }

    void setEmptyText(CharSequence msg, final View.OnClickListener callback) {
        setEmptyText(msg, callback, Gravity.CENTER);
    }

    /**
     * Sets the standard empty text. With a callback, it then searches the view tree for the
     * TextView showing that text and makes it tappable with the given gravity.
     */
    void setEmptyText(CharSequence msg, final View.OnClickListener callback, int gravity) {
        setEmptyText(msg);
        View view = getView();
        // this is a hack: reach the empty text view through the list fragment's internal frame layout
        if (msg != null && callback != null && view != null) {
            String classname = view.getClass().getName();
            // Only the support library's wrapper layout is searched, and its first child must be a
            // FrameLayout. Otherwise, or if reflection fails, the text stays plain.
            if (classname.equals("android.support.v4.app.NoSaveStateFrameLayout")) {
                Object firstChild;
                try {
                    Method getChildCount = ViewGroup.class.getDeclaredMethod("getChildCount");
                    Integer childCount = (Integer) getChildCount.invoke(view);
                    if (childCount <= 0) {
                        return;
                    }
                    Method getChildAt = ViewGroup.class.getDeclaredMethod("getChildAt", int.class);
                    firstChild = getChildAt.invoke(view, 0);
                    if (!(firstChild instanceof FrameLayout)) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                FrameLayout frame = (FrameLayout) firstChild;
                findTextViewAndSetListener(frame, msg, callback, gravity);
            }
        }
    }

    private void findTextViewAndSetListener(ViewGroup frame, CharSequence msg, View.OnClickListener callback, int gravity) {
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Nested groups are searched depth first. Within one group the scan stops at the
                // first direct TextView child, which gets the listener only if its text equals
                // msg.
                findTextViewAndSetListener((ViewGroup) child, msg, callback, gravity);
            } else if (child instanceof TextView) {
                TextView emptyTextView = (TextView) child;
                if (msg.toString().equals(emptyTextView.getText().toString())) {
                    emptyTextView.setOnClickListener(callback);
                    emptyTextView.setGravity(gravity);
                }
                return;
            }
        }
    }

    ReceiverFragment getResultReceiver() {
        return mReceiver;
    }

    /**
     * Subclasses request fresh data here and hand over the receiver so results return through the
     * receiver fragment.
     */
    abstract void triggerRefresh(ResultReceiver resultReceiver);

    abstract GenericListAdapter<T> getAdapter();

    abstract Loader<List<T>> getListLoader(List<T> cache);

    abstract CharSequence getFailMessage();

    private void queryList(int id) {
        try {
            // An existing loader is restarted so the query runs again with current fields. An
            // IllegalStateException from the loader manager is swallowed, and then no load
            // happens.
            Loader<Object> loader = getLoaderManager().getLoader(id);
            if (loader == null) {
                getLoaderManager().initLoader(id, null, this);
            } else {
                getLoaderManager().restartLoader(id, null, this);
            }
        } catch (IllegalStateException ignored) {
        }
    }
}
