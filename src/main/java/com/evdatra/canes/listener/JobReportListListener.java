/*
 * Forwards the pull-to-refresh and load-more events of an XListView to two callbacks passed to the
 * constructor. Either callback may be null, in which case that event is simply ignored rather than
 * failing.
 */
package com.evdatra.canes.listener;

import android.app.Activity;

import com.evdatra.canes.customview.XListView;

public class JobReportListListener implements XListView.IXListViewListener {
    Activity act;
    IRefresh refresh;
    ILoadMore loadMore;

    public JobReportListListener(Activity act, IRefresh refresh, ILoadMore loadMore, int type) {
        this.act = act;
        this.refresh = refresh;
        this.loadMore = loadMore;
    }

    @Override
    public void onRefresh() {
        if (refresh != null) {
            refresh.onRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (loadMore != null) {
            loadMore.onLoadMore();
        }
    }

    public static interface IRefresh {
        void onRefresh();
    }

    public static interface ILoadMore {
        void onLoadMore();
    }
}
