// Stand-in for cube-sdk's in.srain.cube.views.loadmore.LoadMoreHandler (the served cube-sdk's
// loadmore package is left out of the build); written from its callers in this app.
package in.srain.cube.views.loadmore;

/**
 * Asked by a LoadMoreContainer for the next page when its list reaches the end.
 */
public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
