// Stand-in for cube-sdk's in.srain.cube.views.loadmore.LoadMoreListViewContainer: the served
// cube-sdk 1.0.44 has no useDefaultFooter(), removeFooterView() or loadMoreError(int, String), so
// its loadmore package is left out of the build. Written from its callers in this app.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.mirerex.sixs.R;

/**
 * Wraps the ListView given as its first child. When the list is scrolled to its end and more is
 * to come, it asks its handler for more once and waits for loadMoreFinish or loadMoreError.
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private ListView mListView;
    private View mFooterView;
    private TextView mFooterText;
    private LoadMoreHandler mLoadMoreHandler;
    /**
     * False until the first loadMoreFinish says more is to come.
     */
    private boolean mHasMore;
    private boolean mLoading;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (ListView) getChildAt(0);
        // Takes the list's only scroll listener, so any listener set on the ListView elsewhere is
        // replaced; cube-sdk's container instead passes scroll events on to a listener set through
        // it.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (mHasMore && !mLoading && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mLoading = true;
                    mLoadMoreHandler.onLoadMore(LoadMoreListViewContainer.this);
                }
            }
        });
    }

    /**
     * Adds a footer that shows the loading state under the list.
     */
    public void useDefaultFooter() {
        mFooterView = LayoutInflater.from(getContext()).inflate(
                R.layout.cube_views_load_more_default_footer, mListView, false);
        mFooterText = (TextView) mFooterView.findViewById(
                R.id.cube_views_load_more_default_footer_text_view);
        mListView.addFooterView(mFooterView, null, false);
    }

    public void removeFooterView() {
        mListView.removeFooterView(mFooterView);
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mLoading = false;
        mHasMore = hasMore;
        // The footer is only seen at the end of the list, where more is asked for at once.
        if (emptyResult) {
            mFooterText.setText(R.string.cube_views_load_more_loaded_empty);
        } else if (hasMore) {
            mFooterText.setText(R.string.cube_views_load_more_loading);
        } else {
            mFooterText.setText(R.string.cube_views_load_more_loaded_no_more);
        }
    }

    /**
     * Shows the message in the footer; no more is asked for until the next loadMoreFinish.
     */
    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        mLoading = false;
        mHasMore = false;
        // Tapping the footer after an error asks for nothing here, unlike cube-sdk's default
        // footer, which loads again when clicked after an error.
        mFooterText.setText(errorMessage);
    }
}
