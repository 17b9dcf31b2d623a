/*
 * Holds page state in a StateStore and tells an optional ChangeListener each time the PageLoader
 * it owns reports a new PageState through onUpdate. The constructor builds the loader from the
 * store's PageInfo, so the store has to be created first.
 */
package com.velradex.crazy.magic.photo.editor.customViewPager;

import pageinfo.PageInfo;
import pageloader.PageLoader;
import dispatcher.ResultDispatcher;
import pagestate.PageState;
import statestore.StateStore;

/* Controller CLASS */

public class PagerController implements ResultDispatcher.ResultCallback {

    private StateStore cache;
    private PageLoader loader;
    private ChangeListener listener;

    PagerController(ChangeListener listener) {
        this.listener = listener;
        this.cache = new StateStore();
        this.loader = new PageLoader(cache.getPageInfo(), this);
    }

    @Override
    public void onUpdate(PageState state) {
        // The store is updated before the listener runs, so onChanged can read the new state
        // through getSnapshot.
        cache.update(state);

        if (listener != null) {
            listener.onChanged();
        }
    }

    PageLoader getLoader() {
        return this.loader;
    }

    public StateStore getCache() {
        return cache;
    }

    public PageInfo getSnapshot() {
        return this.cache.getPageInfo();
    }

    interface ChangeListener {
        void onChanged();
    }
}
