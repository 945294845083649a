// Stand-in for cube-sdk's in.srain.cube.views.loadmore.LoadMoreContainer (the served cube-sdk's
// loadmore package is left out of the build); written from its callers in this app.
package in.srain.cube.views.loadmore;

/**
 * A view holding a list that asks its LoadMoreHandler for more items, and is told how the
 * request ended.
 */
public interface LoadMoreContainer {

    /**
     * Has fewer methods than cube-sdk's interface, which also sets footer views and auto-loading.
     */
    void setLoadMoreHandler(LoadMoreHandler handler);

    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    void loadMoreError(int errorCode, String errorMessage);
}
