/*
 * Shows one news article fetched by id. onCreate reads the id from the launching intent, shows a
 * blocking progress dialog and asks NewsRepository to load the post, with this activity as the
 * callback. onPostLoaded fills the header views, rewrites the subtitle and body HTML so media fit
 * the screen width, loads both into WebViews, and adds a related-articles fragment. onFailure
 * hides the article scroll view; the try-again button shows it again and repeats the same load.
 * The text size is one of five zoom percentages stored through PrefsHelper, and the size options
 * are revealed or hidden one at a time by Handler runnables that share currentTextSizeIndex and
 * isAnimating.
 */
package ba.cysazo.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.cysazo.ArticleSelectionListener;
import app.cysazo.SmallArticleListFragment;
import ba.cysazo.network.NewsRepository;
import ba.cysazo.common.ImageLoadTask;
import ba.cysazo.common.AnalyticsEvents;
import ba.cysazo.common.PrefsHelper;
import ba.cysazo.common.UiUtils;
import ba.cysazo.model.ChannelInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URI;

import radio.big.bitlab.bigradio.R;

public class ArticleActivity extends AppCompatActivity implements NewsRepository.PostCallback, View.OnClickListener, ArticleSelectionListener {
    /**
     * Intent extra key for the article id. onCreate reads it as an int, and onArticleSelected
     * writes it when opening another article.
     */
    public static String EXTRA_ARTICLE_ID = "articleId";

    /**
     * Zoom percentages for WebSettings.setTextZoom, where 100 is normal size. Index i belongs to
     * button text_size_(i+1). These values are also the keys of textSizeViews, so a stored size
     * must be one of them for highlightTextSize to find its button.
     */
    private static final int[] TEXT_SIZES = new int[]{70, 85, 100, 115, 140};

    private TextView titleView;
    private TextView categoryView;
    private TextView dateView;
    private ProgressDialog progressDialog;
    private ImageView shareButton;
    private ImageView textSizeButton;
    private WebView excerptWebView;
    private WebView contentWebView;
    private View scrollView;
    private ArrayMap<Integer, View> textSizeViews;
    /**
     * Cursor shared by the show and hide runnables. It counts up from 0 to 5 when showing and down
     * from 4 to -1 when hiding.
     */
    private int currentTextSizeIndex;
    private FirebaseAnalytics analytics;
    /**
     * True while a show or hide sequence is running. It blocks a second sequence from starting
     * until the running one ends.
     */
    private boolean isAnimating;

    @Override
    public void onClick(final View buttonView) {
        int size;

        // Each branch stores its percentage, so text_size_4 stores 115. An unmatched id stores
        // nothing.
        if(buttonView.getId() == R.id.text_size_1) {
            size = TEXT_SIZES[0];
            PrefsHelper.setTextSize(this, size);
        }
        else if(buttonView.getId() == R.id.text_size_2) {
            size = TEXT_SIZES[1];
            PrefsHelper.setTextSize(this, size);
        }
        else if(buttonView.getId() == R.id.text_size_3) {
            size = TEXT_SIZES[2];
            PrefsHelper.setTextSize(this, size);
        }
        else if(buttonView.getId() == R.id.text_size_4) {
            size = TEXT_SIZES[3];
            PrefsHelper.setTextSize(this, size);
        }
        else if(buttonView.getId() == R.id.text_size_5) {
            size = TEXT_SIZES[4];
            PrefsHelper.setTextSize(this, size);
        }

        // Re-reads the preference instead of using size, so an unmatched id just reapplies the
        // current stored size.
        highlightTextSize(PrefsHelper.getTextSize(this));
        applyTextZoom(PrefsHelper.getTextSize(this));
        hideTextSizeOptions();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final ArticleActivity articleActivity = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        analytics = FirebaseAnalytics.getInstance(this);
        isAnimating = false;

        scrollView = findViewById(R.id.scroll_article);
        titleView = (TextView)findViewById(R.id.txt_article_title);
        categoryView = (TextView)findViewById(R.id.txt_article_category);
        dateView = (TextView)findViewById(R.id.txt_article_date);
        excerptWebView = (WebView)findViewById(R.id.web_excerpt);
        contentWebView = (WebView)findViewById(R.id.web_article_content);
        shareButton = (ImageView)findViewById(R.id.btn_share);
        textSizeButton = (ImageView)findViewById(R.id.btn_text_size);

        // Both web views get identical settings so the excerpt and the body render the same way.
        contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setAllowFileAccess(false);
        contentWebView.setWebChromeClient(new WebChromeClient());

        excerptWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        excerptWebView.getSettings().setJavaScriptEnabled(true);
        excerptWebView.getSettings().setAllowFileAccess(false);
        excerptWebView.setWebChromeClient(new WebChromeClient());

        // Bundle.getInt returns 0 when the key is absent.
        final int articleId = getIntent().getExtras().getInt(EXTRA_ARTICLE_ID);
        // Indeterminate dialog. It is dismissed in onPostLoaded or in onFailure.
        progressDialog = ProgressDialog.show(articleActivity, getString(R.string.loading_title), getString(R.string.loading_text), true);
        NewsRepository.loadPost(articleId, articleActivity);

        findViewById(R.id.btn_back).setOnClickListener(v -> {
            onBackPressed();
        });

        // Reassigns progressDialog, so the callbacks dismiss the dialog from the latest attempt.
        findViewById(R.id.btn_try_again).setOnClickListener(v -> {
            scrollView.setVisibility(View.VISIBLE);
            progressDialog = ProgressDialog.show(articleActivity, getString(R.string.loading_title), getString(R.string.loading_text), true);
            NewsRepository.loadPost(articleId, articleActivity);
        });

        AdView adView1 = (AdView) this.findViewById(R.id.adView1);
        AdView adView2 = (AdView) this.findViewById(R.id.adView2);
        AdView adView3 = (AdView) this.findViewById(R.id.adView3);

        // Each of the three banners gets its own default request.
        adView1.loadAd(new AdRequest.Builder().build());
        adView2.loadAd(new AdRequest.Builder().build());
        adView3.loadAd(new AdRequest.Builder().build());

        // Maps each percentage to its button, so a stored size can be turned back into the view to
        // highlight.
        textSizeViews = new ArrayMap<>();
        textSizeViews.put(TEXT_SIZES[0], findViewById(R.id.text_size_1));
        textSizeViews.put(TEXT_SIZES[1], findViewById(R.id.text_size_2));
        textSizeViews.put(TEXT_SIZES[2], findViewById(R.id.text_size_3));
        textSizeViews.put(TEXT_SIZES[3], findViewById(R.id.text_size_4));
        textSizeViews.put(TEXT_SIZES[4], findViewById(R.id.text_size_5));

        for (final View v:textSizeViews.values()) {
            v.setOnClickListener(this);
        }

        textSizeButton.setOnClickListener(view -> {
            // The first option decides the direction. A hide sequence makes it GONE last, so a tap
            // during hiding still calls hide, which then returns early because isAnimating is set.
            if(textSizeViews.get(TEXT_SIZES[0]).getVisibility() == View.GONE)
                showTextSizeOptions();
            else
                hideTextSizeOptions();
        });
    }

    @Override
    public void onFailure(final String errorMessage) {
        try {
            // Any exception from dismissing the dialog or hiding the view is swallowed.
            progressDialog.dismiss();
            scrollView.setVisibility(View.GONE);
        } catch (Exception ignorable) {
        }
    }

    @Override
    public void onPostLoaded(final ChannelInfo post) {
        final ArticleActivity articleActivity = this;

        // Only a non-null, non-empty URL triggers an image load; otherwise the image view is left
        // as it is.
        if(post.getLargeImageUrl() != null && post.getLargeImageUrl().length() > 0) {
            // toASCIIString percent-encodes non-ASCII characters. A string that is not a valid URI
            // makes URI.create throw, and the article is then shown without its image.
            try {
                final String encodedUrl = URI.create(post.getLargeImageUrl()).toASCIIString();
                new ImageLoadTask((ImageView) this.findViewById(R.id.img_article_image)).execute(encodedUrl);
            } catch (IllegalArgumentException ignorable) {
            }
        }

        // The title may contain markup or entities, and Html.fromHtml turns them into displayable
        // text.
        titleView.setText(Html.fromHtml(post.getTitle()));
        // The category label is resolved from the post's category ids through UiUtils.
        categoryView.setText(UiUtils.findMatchingName(this.getApplicationContext(), post.getCategoryIds()));
        dateView.setText(post.getDate());

        try {
            final Bundle bundle = new Bundle();
            // Reads back the text already set on the views, so the analytics event records the
            // rendered category and title.
            bundle.putString(AnalyticsEvents.articleCategory, categoryView.getText().toString());
            bundle.putString(AnalyticsEvents.articleTitle, titleView.getText().toString());
            analytics.logEvent(AnalyticsEvents.articleScreen, bundle);
        } catch (final Exception ignorable) {
        }

        // Move events are consumed by the content web view itself
        contentWebView.setOnTouchListener((v, m) -> m.getAction() == MotionEvent.ACTION_MOVE);

        // Strip fixed sizes from the HTML so images fit the screen width, and decode common entities
        post.setSubtitle(post.getSubtitle().replaceAll("style=\"width:[^\"]*\"", ""));
        // Order matters here. For example, <img src="a.jpg" width="640" height="480"> first gets
        // width="100%" and loses its height value, then the last image rule adds a leading
        // width="100%" after img. The class rule writes width="100%" without a leading space, and
        // the next rule then rewrites it to the same value.
        post.setSubtitle(post.getSubtitle().replaceAll("class=\"[^\"]*\"", "width=\"100%\""));
        post.setSubtitle(post.getSubtitle().replaceAll(" width=\"[^\"]*\"", " width=\"100%\""));
        post.setSubtitle(post.getSubtitle().replaceAll(" height=\"[^\"]*\"", " "));
        post.setSubtitle(post.getSubtitle().replaceAll(" width='[^']*'", " width=\"100%\""));
        post.setSubtitle(post.getSubtitle().replaceAll(" height='[^']*'", " "));
        post.setSubtitle(post.getSubtitle().replaceAll("img src=", "img width=\"100%\" src="));
        post.setSubtitle(post.getSubtitle().replaceAll("&#8220;", "\""));
        post.setSubtitle(post.getSubtitle().replaceAll("&#8221;", "\""));
        post.setSubtitle(post.getSubtitle().replaceAll("&#8211;", "-"));
        post.setSubtitle(post.getSubtitle().replaceAll("&#8216;", "'"));
        post.setSubtitle(post.getSubtitle().replaceAll("&#8217;", "'"));
        post.setSubtitle(post.getSubtitle().replaceAll("&#8230;", "..."));
        post.setSubtitle(post.getSubtitle().replaceAll("&#038;", "&"));

        // The body gets the same rewriting as the subtitle, plus the embed, wrapper and video
        // rules below.
        post.setContent(post.getContent().replaceAll("style=\"width:[^\"]*\"", ""));
        // Class attributes on any tag become width="100%", so <figure class="x"> ends up as
        // <figure width="100%">. The later figure and ul removals therefore match both forms.
        post.setContent(post.getContent().replaceAll("class=\"[^\"]*\"", "width=\"100%\""));
        post.setContent(post.getContent().replaceAll(" width=\"[^\"]*\"", " width=\"100%\""));
        post.setContent(post.getContent().replaceAll(" height=\"[^\"]*\"", " "));
        post.setContent(post.getContent().replaceAll(" width='[^']*'", " width=\"100%\""));
        post.setContent(post.getContent().replaceAll(" height='[^']*'", " "));
        post.setContent(post.getContent().replaceAll("img src=", "img width=\"100%\" src="));
        post.setContent(post.getContent().replaceAll("&#8220;", "\""));
        post.setContent(post.getContent().replaceAll("&#8221;", "\""));
        post.setContent(post.getContent().replaceAll("&#8211;", "-"));
        post.setContent(post.getContent().replaceAll("&#8216;", "'"));
        post.setContent(post.getContent().replaceAll("&#8217;", "'"));
        post.setContent(post.getContent().replaceAll("&#8230;", "..."));
        post.setContent(post.getContent().replaceAll("&#038;", "&"));
        // Heights were stripped above, so embeds whose src starts with this one fixed host get an
        // explicit 550 height back.
        post.setContent(post.getContent().replaceAll("src=\"https://www.sofascore.com", "height=\"550\" src=\"https://www.sofascore.com"));
        // Removes the figure and ul wrapper tags but leaves their contents, including li items, in
        // place.
        post.setContent(post.getContent().replaceAll("<figure>", ""));
        post.setContent(post.getContent().replaceAll("<figure width=\"100%\">", ""));
        post.setContent(post.getContent().replaceAll("</figure>", ""));
        post.setContent(post.getContent().replaceAll("<ul width=\"100%\">", ""));
        post.setContent(post.getContent().replaceAll("<ul>", ""));
        post.setContent(post.getContent().replaceAll("</ul>", ""));
        post.setContent(post.getContent().replaceAll("<video ", "<video width=\"100%\""));

        // The excerpt is wrapped in bold and loaded with no base URL.
        excerptWebView.loadDataWithBaseURL(null, "<b>" + post.getSubtitle() + "</b>", "text/html; charset=utf-8", "utf-8", null);
        // The body uses a fixed base URL, so relative src and href values resolve against that
        // site root.
        contentWebView.loadDataWithBaseURL("https://news-site.example/", post.getContent(), "text/html; charset=utf-8", "utf-8", null);

        // Shares the post's link as plain text through the system chooser.
        shareButton.setOnClickListener(a -> {
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, post.getLink());
            startActivity(Intent.createChooser(sendIntent, "Podijeli"));
        });

        // Applies the stored zoom after loading, so both web views match the saved preference.
        applyTextZoom(PrefsHelper.getTextSize(this));

        try {
            progressDialog.dismiss();
        }
        catch(Exception e) {}

        try {
            // Passes the category id matched from the post's categories and this post's id. Using
            // replace keeps a single fragment in the container if a retry loads the post again.
            final SmallArticleListFragment f = SmallArticleListFragment.newInstance(UiUtils.findMatchingId(this, post.getCategoryIds()), post.getId());
            final FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            t.replace(R.id.related_articles, f);
            t.commit();
        } catch (Exception ignorable) {
        }
    }

    @Override
    public void onArticleSelected(final ChannelInfo post) {
        // Each selection stacks a new instance of this activity, so back returns to the previous
        // article.
        final Intent i = new Intent(this, ArticleActivity.class);
        i.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, post.getId());
        startActivity(i);
    }

    /**
     * Sets the zoom percentage on both web views so they stay the same size.
     */
    private void applyTextZoom(final int zoom) {
        excerptWebView.getSettings().setTextZoom(zoom);
        contentWebView.getSettings().setTextZoom(zoom);
    }

    private void highlightTextSize(final int size) {
        for (final View v:textSizeViews.values()) {
            v.setSelected(false);
        }
        // Looks the button up by percentage value, so 115 selects text_size_4. Every other button
        // is cleared first.
        textSizeViews.get(size).setSelected(true);
    }

    // Hides the size options one by one, from the last to the first
    private void hideTextSizeOptions() {
        // Returns at once while any sequence is still running.
        if(this.isAnimating == true)
            return;
        else {
            this.isAnimating = true;
        }

        // The Handler is created on the calling thread's looper, here the UI thread, because it is
        // called from click listeners.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(currentTextSizeIndex < 0) {
                    isAnimating = false;
                    return;
                }
                // Post-decrement hides indices 4, 3, 2, 1, 0 in turn, 40 ms apart. The next run
                // sees -1 and clears isAnimating.
                textSizeViews.get(TEXT_SIZES[currentTextSizeIndex--]).setVisibility(View.GONE);
                handler.postDelayed(this, 40);
            }
        };

        // The cursor is set before the first post, so the runnable starts from the last option.
        currentTextSizeIndex = TEXT_SIZES.length - 1;
        handler.postDelayed(runnable, 0);
    }

    // Shows the size options one by one, from the first to the last
    private void showTextSizeOptions() {
        if(this.isAnimating == true)
            return;
        else {
            this.isAnimating = true;
        }

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(currentTextSizeIndex >= TEXT_SIZES.length) {
                    isAnimating = false;
                    return;
                }
                // Post-increment shows indices 0 to 4. The run that sees 5 ends the sequence and
                // clears isAnimating.
                textSizeViews.get(TEXT_SIZES[currentTextSizeIndex++]).setVisibility(View.VISIBLE);
                handler.postDelayed(this, 40);
            }
        };

        currentTextSizeIndex = 0;
        handler.postDelayed(runnable, 0);
        // Runs right away, so the stored size is highlighted before all the options are visible.
        highlightTextSize(PrefsHelper.getTextSize(this));
    }
}
