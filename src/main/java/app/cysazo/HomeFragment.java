/*
 * Builds a home feed by fetching news sections one after another and appending them to a single
 * RecyclerView list. The shared page counter picks the step: page 1 fetches headlines, whose first
 * item becomes the featured article; the list is created when page is 2; pages 3 to 10 each fetch
 * one section, which onArticlesLoaded marks with layout flags and a section header before
 * appending. Each success advances page and starts the next fetch at once, so the chain runs
 * without scrolling. The loading flag keeps scroll, refresh and retry from starting a second
 * fetch. The fragment also fills weather views in the host activity for the default city.
 */
package app.cysazo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import ba.cysazo.adapter.ArticleAdapter;
import ba.cysazo.common.UiUtils;
import ba.cysazo.data.weather.model.ForecastResponse;
import ba.cysazo.data.weather.model.Weather;
import ba.cysazo.data.weather.model.WeatherResponse;
import ba.cysazo.model.ChannelInfo;
import ba.cysazo.network.NewsRepository;
import ba.cysazo.weather.WeatherRepository;

import radio.big.bitlab.bigradio.R;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class HomeFragment extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; handed to the adapter built at page
     * 2 so item taps reach the activity.
     */
    private ArticleSelectionListener listener;
    /**
     * articles holds the latest section fetched for pages 3 to 10; otherArticles holds the
     * headlines left after the featured one is taken out.
     */
    private ArrayList<ChannelInfo> articles, otherArticles;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar = null;
    /**
     * Step of the load chain: 1 is headlines, 2 builds the list, 3 to 10 are sections, and 11 or
     * more means everything is loaded.
     */
    private int page;
    /**
     * True while a fetch is pending; scroll, refresh and retry check it before starting another
     * load.
     */
    private boolean loading;
    /**
     * Scroll positions, written only inside the scroll listener and read there to decide when to
     * load more.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * First headline, shown at the top and removed from the news section at page 3 so it is not
     * listed twice.
     */
    private ChannelInfo featuredArticle;

    /**
     * Like the other section loaders below, stores the result in articles and leaves the layout to
     * onArticlesLoaded, which chooses it from the current page; a failure stops the chain in
     * onLoadFailed.
     */
    private void loadTechArticles() {
        NewsRepository.loadTechPosts(new NewsRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(ArrayList<ChannelInfo> posts) {
                articles = posts;

                onArticlesLoaded();
            }

            @Override
            public void onFailure(String error) {
                onLoadFailed();
            }
        });
    }

    private void loadHealthArticles() {
        NewsRepository.loadHealthPosts(new NewsRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(ArrayList<ChannelInfo> posts) {
                articles = posts;

                onArticlesLoaded();
            }

            @Override
            public void onFailure(String error) {
                onLoadFailed();
            }
        });
    }

    private void loadAutoMotoArticles() {
        NewsRepository.loadAutoMotoPosts(new NewsRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(ArrayList<ChannelInfo> posts) {
                articles = posts;

                onArticlesLoaded();
            }

            @Override
            public void onFailure(String error) {
                onLoadFailed();
            }
        });
    }

    private void loadExYuArticles() {
        NewsRepository.loadExYuPosts(new NewsRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(ArrayList<ChannelInfo> posts) {
                articles = posts;

                onArticlesLoaded();
            }

            @Override
            public void onFailure(String error) {
                onLoadFailed();
            }
        });
    }

    private void loadNewsArticles() {
        NewsRepository.loadNewsPosts(new NewsRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(ArrayList<ChannelInfo> posts) {
                articles = posts;

                onArticlesLoaded();
            }

            @Override
            public void onFailure(String error) {
                onLoadFailed();
            }
        });
    }

    private void loadAdArticles() {
        NewsRepository.loadAdPosts(new NewsRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(ArrayList<ChannelInfo> posts) {
                articles = posts;

                onArticlesLoaded();
            }

            @Override
            public void onFailure(String error) {
                onLoadFailed();
            }
        });
    }

    private void loadSportArticles() {
        NewsRepository.loadSportPosts(new NewsRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(ArrayList<ChannelInfo> posts) {
                articles = posts;

                onArticlesLoaded();
            }

            @Override
            public void onFailure(String error) {
                onLoadFailed();
            }
        });
    }

    /**
     * Unlike the section loaders, fills featuredArticle and otherArticles rather than articles.
     */
    private void loadHeadlineArticles() {
        NewsRepository.loadLatestPosts(new NewsRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(ArrayList<ChannelInfo> posts) {
                // An empty response leaves featuredArticle as it was and the list holds only the
                // sections.
                if (posts.size() > 0) {
                    featuredArticle = posts.get(0);
                    posts.remove(0);
                }

                otherArticles = posts;

                // Page goes from 1 to 2 here; the list is built only if the result is 2, otherwise
                // page moves on once more and nothing is shown.
                page++;

                if (page == 2) {
                    onArticlesLoaded();
                } else page++;
            }

            @Override
            public void onFailure(String error) {
                onLoadFailed();
            }
        });
    }

    private void loadMagazineArticles() {
        NewsRepository.loadMagazinePosts(new NewsRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(ArrayList<ChannelInfo> posts) {
                articles = posts;

                onArticlesLoaded();
            }

            @Override
            public void onFailure(String error) {
                onLoadFailed();
            }
        });
    }

    /**
     * Maps the current page to its fetch. Values outside 1 and 3 to 10, including 2 and the 11
     * reached after the last section, fall to the else branch, which clears loading and makes no
     * request, ending the chain.
     */
    private void loadNextPage(boolean showProgress) {
        loading = true;

        // progressBar is found in onCreateView, so this must not run before the view exists.
        if (showProgress) progressBar.setVisibility(View.VISIBLE);

        if (page == 1) loadHeadlineArticles();
        //Featured s ostalim latest vijestima
        else if (page == 3) loadNewsArticles();
        else if (page == 4) loadAdArticles();
        else if (page == 5) loadSportArticles();
        else if (page == 6) loadExYuArticles();
        else if (page == 7) loadAutoMotoArticles();
        else if (page == 8) loadHealthArticles();
        else if (page == 9) loadTechArticles();
        else if (page == 10) loadMagazineArticles();
        else {
            loading = false;

            if (showProgress) progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HomeFragment() {
    }

    /**
     * Takes no arguments; the starting state is set in onCreate.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Leaves page unchanged, so the retry button fetches the same section again. swipeRefresh is
     * hidden only when there is no adapter or getItemCount() reports 0, so a later failure keeps what was
     * already shown.
     */
    private void onLoadFailed() {
        if (recyclerView.getAdapter() == null ||
                recyclerView.getAdapter().getItemCount() == 0) {
            swipeRefresh.setVisibility(View.GONE);
        }

        loading = false;

        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Lays out one finished step by page and appends it, then advances page and starts the next
     * fetch. Pages 3 and up cast the current adapter to ArticleAdapter and add to it, so they rely
     * on the adapter set at page 2 or by refresh.
     */
    private void onArticlesLoaded() {
        // A new adapter replaces whatever the list showed, so a refresh starts from just the
        // headlines.
        if (page == 2) {
            ArrayList<ChannelInfo> mostImportant = new ArrayList<>();
            // With no headlines there is no featured article, and the list starts with the sections.
            if (featuredArticle != null) {
                featuredArticle.setFeatured(true);
                mostImportant.add(featuredArticle);
            }
            mostImportant.addAll(otherArticles);

            recyclerView.setAdapter(new ArticleAdapter(mostImportant, listener));
        } else if (page == 3) {
            // Drops the featured article if the news section repeats it. Only the first match
            // is removed, and breaking right after remove stops iterating the modified list.
            for (ChannelInfo cm : articles) {
                if (featuredArticle != null && cm.getId() == featuredArticle.getId()) {
                    articles.remove(cm);
                    break;
                }
            }

            // Only sections of more than eight get small rows: with 10 articles, indices 5 to 9
            // become small; with 8, none do.
            if (articles.size() > 8) {
                for (int i = articles.size() - 5; i < articles.size(); i++) {
                    articles.get(i).setSmallLayout(true);
                }
            }

            // Marks the section start with header type 0; an empty section adds nothing and shows
            // no header.
            if (articles.size() > 0) {
                articles.get(0).setFirstInSection(true);
                articles.get(0).setShowSectionHeader(true);
                articles.get(0).setSectionType(0);
            }

            ((ArticleAdapter) (recyclerView.getAdapter())).addArticles(getActivity(), articles);
        } else if (page == 4) {
            ArrayList<ChannelInfo> mostRecents = new ArrayList<>();

            // The count is tested after each item, so the loop stops as soon as the second match
            // is added.
            int count = 0;

            // up to two articles of category 65, then up to four of category 87
            for (ChannelInfo cm : articles) {
                if (cm.getCategoryIds().contains(65)) {
                    mostRecents.add(cm);

                    count++;
                }

                if (count == 2) break;

            }

            // Taking the picks out first keeps an article tagged with both categories from being
            // added twice by the second loop.
            articles.removeAll(mostRecents);

            count = 0;

            for (ChannelInfo cm : articles) {
                if (cm.getCategoryIds().contains(87)) {
                    mostRecents.add(cm);

                    count++;
                }

                if (count == 4) break;

            }

            // Last two small and two before them medium: with 6 picks, indices 4 and 5 are small
            // and 2 and 3 medium; with 5, index 4 is small and 2 and 3 medium; with 4, indices 2
            // and 3 are small; fewer than 4 keep the default layout.
            if (mostRecents.size() >= 6) {
                for (int i = mostRecents.size() - 2; i < mostRecents.size(); i++) {
                    mostRecents.get(i).setSmallLayout(true);
                }

                for (int i = mostRecents.size() - 4; i < mostRecents.size() - 2; i++) {
                    mostRecents.get(i).setMediumLayout(true);
                }
            } else if (mostRecents.size() == 5) {
                for (int i = mostRecents.size() - 1; i < mostRecents.size(); i++) {
                    mostRecents.get(i).setSmallLayout(true);
                }

                for (int i = mostRecents.size() - 3; i < mostRecents.size() - 1; i++) {
                    mostRecents.get(i).setMediumLayout(true);
                }
            } else if (mostRecents.size() == 4) {
                for (int i = mostRecents.size() - 2; i < mostRecents.size(); i++) {
                    mostRecents.get(i).setSmallLayout(true);
                }
            }

            if (mostRecents.size() > 0) {
                mostRecents.get(0).setFirstInSection(true);
                mostRecents.get(0).setShowSectionHeader(true);
                mostRecents.get(0).setSectionType(1);
            }

            ((ArticleAdapter) (recyclerView.getAdapter())).addArticles(getActivity(), mostRecents);
        } else if (page == 5) {
            // Same rule as page 3 but with header type 2.
            if (articles.size() > 8) {
                for (int i = articles.size() - 5; i < articles.size(); i++) {
                    articles.get(i).setSmallLayout(true);
                }
            }

            if (articles.size() > 0) {
                articles.get(0).setFirstInSection(true);
                articles.get(0).setShowSectionHeader(true);
                articles.get(0).setSectionType(2);
            }

            ((ArticleAdapter) (recyclerView.getAdapter())).addArticles(getActivity(), articles);
        } else if (page >= 6) {
            // Smaller sections use a lower bar: with 6 articles, indices 3 to 5 become small; with
            // 5, none do.
            if (articles.size() > 5) {
                for (int i = articles.size() - 3; i < articles.size(); i++) {
                    articles.get(i).setSmallLayout(true);
                }
            }

            if (articles.size() > 0) {
                articles.get(0).setFirstInSection(true);
                articles.get(0).setShowSectionHeader(true);
                // Header type follows the page: page 6 gives 3 and page 10 gives 7.
                articles.get(0).setSectionType(page - 3);
            }

            ((ArticleAdapter) (recyclerView.getAdapter())).addArticles(getActivity(), articles);
        }

        // loading is cleared only for the moment before loadNextPage sets it again, so scroll
        // handlers cannot slip in a duplicate request; without page++ the same section would be
        // fetched again.
        loading = false;

        page++;

        progressBar.setVisibility(View.INVISIBLE);

        loadNextPage(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener fails at attach time rather than at the
        // first tap.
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

        // Starting state for the chain; onCreateView sets page to 1 again before it loads.
        page = 1;
        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_article_list, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // Captured by the scroll listener below to read positions.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality
                (View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.addOnScrollListener
                (new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Upward scrolls and layout passes with dy of 0 are ignored.
                        if (dy > 0) { //check for scroll down
                            visibleItemCount = llm.getChildCount();
                            totalItemCount = llm.getItemCount();
                            firstVisibleItem = llm.findFirstVisibleItemPosition();

                            if (!loading) {
                                // Loads once the last visible row is within five of the end: with
                                // 30 rows, first visible 20 and 5 visible, 25 >= 25 triggers.
                                if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                                    loading = true;

                                    //Do pagination.. i.e. fetch new data

                                    loadNextPage(false);
                                }
                            } else {
                                //While loading ...

                                if (loading & (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                                    // While a fetch is pending, the spinner appears only once the
                                    // very last row is on screen.
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
        );

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        // Ignored while a fetch is pending; the refresh indicator is stopped either way.
        swipeRefresh.setOnRefreshListener
                (new SwipeRefreshLayout.OnRefreshListener() {
                     @Override
                     public void onRefresh() {
                         if (!loading) {
                             page = 1;

                             // Read before the adapter is swapped, since the new empty adapter
                             // reports 0.
                             int articlesNum = recyclerView.getAdapter().getItemCount();

                             // Placeholder adapter with no listener; page 2 replaces it with one
                             // built with the listener.
                             recyclerView.setAdapter(new ArticleAdapter(new ArrayList<ChannelInfo>(),
                                     null));

                             recyclerView.getAdapter().notifyItemRangeRemoved(0, articlesNum);

                             loadNextPage(true);
                         }

                         swipeRefresh.setRefreshing(false);
                     }
                 }
                );

        // Re-runs the current page, shows the list that onLoadFailed may have hidden, and restarts
        // the chain from there.
        view.findViewById(R.id.btn_try_again).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!loading) {
                            swipeRefresh.setVisibility(View.VISIBLE);

                            loadNextPage(true);
                        }
                    }
                }
        );

        // A view created again for the same fragment starts the chain again from the headlines.
        page = 1;
        loadNextPage(true);

        // Weather is written into views that belong to the activity, not to this fragment's
        // layout.
        WeatherRepository.load(getActivity(), WeatherRepository.defaultCityId, new WeatherRepository.WeatherCallback() {
            @Override
            public void onSuccess(ForecastResponse forecastResponse) {
                try {
                    // Only the first forecast is used; the temperature is truncated to a whole
                    // number. Any exception here, such as an empty forecast list, leaves the
                    // weather views as they were.
                    WeatherResponse response =
                            (WeatherResponse) forecastResponse.getForecasts().get(0);

                    ((TextView) (getActivity().findViewById(R.id.temperature))).setText("" +
                            (int) response.getMain().getTemp());

                    ((TextView) (getActivity().findViewById(R.id.temperature))).setCompoundDrawablesWithIntrinsicBounds(0,
                            0, R.drawable.celsius_small, 0);

                    ((ImageView) (getActivity().findViewById(R.id.img_weather_icon))).setImageResource(
                            UiUtils.getDrawableIdByKey(getActivity(), ((Weather) response.getWeather().get(0)).getIcon() + "_small"));

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });

        return view;
    }

    /**
     * After this, a chain that reaches page 2 builds its adapter with a null listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }
}
