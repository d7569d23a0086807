/*
 * Shows a paged, endlessly scrolling list of articles for one subcategory id taken from the
 * fragment arguments. loadPage asks NewsRepository for page number `page` of PAGE_SIZE posts; its
 * callback installs a new ArticleAdapter for page 1 and at once chains a request for page 2, and
 * appends every later page. Scrolling down near the end loads more pages until the adapter holds
 * 50 items, pull-to-refresh starts again from page 1, and the try-again button repeats the last
 * failed page. The page counter, the loading flag and the progress bar are shared by all of these
 * paths.
 */
package app.cysazo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import ba.cysazo.adapter.ArticleAdapter;
import ba.cysazo.model.ChannelInfo;
import ba.cysazo.network.NewsRepository;

import radio.big.bitlab.bigradio.R;

import java.util.ArrayList;

public class ArticleListFragment extends Fragment {

    private static String SUB_CATEGORY_ID_KEY = "subCategoryId";
    private static int PAGE_SIZE = 10;

    private int subCategoryId;
    /**
     * Number of the next page to request, starting at 1; it is incremented only in onPostsLoaded,
     * so after a failure the next load asks for the same page again.
     */
    private int page;
    /**
     * Set by scroll-triggered loads and by the automatic second page. While it is true, scrolling,
     * refresh and retry start no new request.
     */
    private boolean loading;
    /**
     * Refreshed on every downward scroll and read only inside the scroll listener.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private ArticleSelectionListener listener;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ProgressBar progressBar = null;

    /**
     * Issues one request and handles its result asynchronously; callers that must not overlap
     * requests set loading to true before calling, and both callback branches clear it again.
     */
    private void loadPage(final RecyclerView recyclerView, final boolean showProgressBar) {
        if (showProgressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }

        NewsRepository.loadCategoryPosts(subCategoryId, PAGE_SIZE, page,
                new NewsRepository.PostListCallback() {
                    @Override
                    public void onPostsLoaded(ArrayList<ChannelInfo> newsArticles) {
                        loading = false;
                        progressBar.setVisibility(View.INVISIBLE);
                        // Page 1 replaces whatever adapter was there, then the second page is
                        // requested without waiting for a scroll; loading is set first so
                        // scrolling, refresh and retry cannot start a parallel request while page
                        // 2 is in flight.
                        if (page == 1) {
                            recyclerView.setAdapter(new ArticleAdapter(newsArticles, listener));
                            page++;
                            loading = true;
                            loadPage(recyclerView, false);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            ((ArticleAdapter) recyclerView.getAdapter()).addArticles(getActivity(),
                                    newsArticles);
                            page++;
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        loading = false;
                        progressBar.setVisibility(View.INVISIBLE);
                        // With nothing listed, the whole swipe-refresh layout is hidden; the
                        // try-again handler makes it visible again before it reloads.
                        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
                            swipeRefreshLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Puts subCategoryId into the arguments bundle, which onCreate reads back into the field.
     */
    public static ArticleListFragment newInstance(int categoryId, int subCategoryId, String subCategoryName) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putInt(SUB_CATEGORY_ID_KEY, subCategoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ArticleSelectionListener; it is handed to the adapter
        // built for page 1.
        if (context instanceof ArticleSelectionListener) {
            listener = (ArticleSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;
        loading = false;
        if (getArguments() != null) {
            // subCategoryId stays 0 when getArguments() returns null.
            subCategoryId = getArguments().getInt(SUB_CATEGORY_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_list, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        final RecyclerView recyclerView = view.findViewById(R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The first page loads with the progress bar visible, before the scroll and refresh
        // listeners are attached.
        loadPage(recyclerView, true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0) // check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (!loading) {
                        // Example: 20 items, first visible at 12 and 4 on screen gives 16 >= 15,
                        // so the next page loads; once the adapter holds 50 items no further page
                        // is requested.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount - 5
                                && (rv.getAdapter().getItemCount() < 50)) {
                            loading = true;
                            loadPage(rv, false);
                        }
                    } else {
                        // While a request is running and the last item is already on screen, the
                        // progress bar is shown as a loading indicator.
                        if (loading & (visibleItemCount + firstVisibleItem >= totalItemCount)) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.pull_to_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (!loading) {
                // Resetting page to 1 makes the response replace the adapter; the empty adapter
                // set here clears the old rows in the meantime.
                page = 1;
                int size = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
                recyclerView.setAdapter(new ArticleAdapter(new ArrayList<>(), null));
                recyclerView.getAdapter().notifyItemRangeRemoved(0, size);
                loadPage(recyclerView, true);
            }
            // Runs even when a load is in progress, so the refresh spinner stops immediately
            // either way.
            swipeRefreshLayout.setRefreshing(false);
        });

        // setting onclick listener for button
        view.findViewById(R.id.btn_try_again).setOnClickListener(v -> {
            if (!loading) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                loadPage(recyclerView, true);
            }
        });

        // setting onclick listener for button
        view.findViewById(R.id.btn_try_again).setOnClickListener(v -> {
            if (!loading) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                loadPage(recyclerView, true);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment no longer refers to the activity once it is detached.
        listener = null;
    }
}
