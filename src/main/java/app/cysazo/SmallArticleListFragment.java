/*
 * Shows a short list of posts from one category, leaving out the article whose id was passed in.
 * newInstance stores both ids as fragment arguments, onCreate reads them back, and onCreateView
 * builds the list and makes a single request for the first page of 11 posts. When it succeeds, the
 * current article is dropped, the sixth remaining item is marked with section type 1, and the
 * result goes to a SmallArticleAdapter wired to the host listener. There is no paging or retry; a
 * failure only hides the spinner.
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

import androidx.fragment.app.Fragment;

import ba.cysazo.adapter.SmallArticleAdapter;
import ba.cysazo.model.ChannelInfo;
import ba.cysazo.network.NewsRepository;

import radio.big.bitlab.bigradio.R;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class SmallArticleListFragment extends Fragment {
    /**
     * Keys used both to write and to read the fragment arguments.
     */
    private static String ARG_CATEGORY_ID = "categoryId";
    private static String ARG_ARTICLE_ID = "articleId";

    private ArticleSelectionListener listener;
    private ProgressBar progressBar = null;
    /**
     * With the current article among the 11 results, 10 are shown; otherwise all 11.
     */
    private static int PAGE_SIZE = 11;
    private int articleId;
    private int categoryId;

    /**
     * The RecyclerView is passed in because it is not kept as a field; the callback sets its
     * adapter only after the fetch returns.
     */
    private void loadArticles(final RecyclerView recyclerView, boolean showProgress) {
        if (showProgress) progressBar.setVisibility(View.VISIBLE);

        NewsRepository.loadCategoryPosts(categoryId, PAGE_SIZE, 1,
                new NewsRepository.PostListCallback() {
                    @Override
                    public void onPostsLoaded(ArrayList<ChannelInfo> posts) {
                        progressBar.setVisibility(View.INVISIBLE);

                        // the article being shown is left out of the list
                        for (ChannelInfo cm : posts) {
                            // Only the first match is removed, and breaking right after remove
                            // stops iterating the modified list.
                            if (cm.getId() == articleId) {
                                posts.remove(cm);
                                break;
                            }
                        }

                        try {
                            // Index 5 is the sixth item after the removal; with fewer than six
                            // posts the exception is caught and no item is marked.
                            posts.get(5).setSectionType(1);
                        } catch (Exception e) {
                        }

                        recyclerView.setAdapter(new SmallArticleAdapter(posts, listener));
                    }

                    @Override
                    public void onFailure(String error) {
                        // The list keeps no adapter, so it stays empty.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SmallArticleListFragment() {
    }

    /**
     * Stores both ids in the arguments bundle, which onCreate reads back.
     */
    public static SmallArticleListFragment newInstance(int categoryId, int articleId) {
        SmallArticleListFragment fragment = new SmallArticleListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        args.putInt(ARG_ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener fails at attach time.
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

        // Without arguments both ids stay 0, so category 0 is fetched and only a post with id 0 is
        // left out.
        if (getArguments() != null) {
            categoryId = getArguments().getInt(ARG_CATEGORY_ID);
            articleId = getArguments().getInt(ARG_ARTICLE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_small_article_list, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality
                (View.DRAWING_CACHE_QUALITY_HIGH);

        // The list does not take part in nested scrolling, so a scrolling parent moves it as part
        // of its own content.
        recyclerView.setNestedScrollingEnabled(false);

        // Runs on every view creation, so a recreated view fetches the list again.
        loadArticles(recyclerView, true);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }
}
