/*
 * Feeds a RecyclerView from a list of ChannelInfo items: each row is inflated from
 * row_article_small into ArticleAdapter's ViewHolder, and onBindViewHolder sets the row's header
 * visibility before bind fills the row and wires the selection listener.
 */
package ba.cysazo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cysazo.ArticleSelectionListener;
import ba.cysazo.model.ChannelInfo;

import radio.big.bitlab.bigradio.R;

import java.util.ArrayList;

/**
 * Related articles under an article: small rows (image, title, date). The item whose section type
 * is 1 opens a second block with its own header.
 */
public class SmallArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    /**
     * Kept by reference, so getItemCount reads the caller's current list size each time it is
     * asked.
     */
    private ArrayList<ChannelInfo> list;
    private ArticleSelectionListener listener;

    public SmallArticleAdapter(ArrayList<ChannelInfo> list, ArticleSelectionListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ArticleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArticleAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_article_small, parent, false));
    }

    @Override
    public void onBindViewHolder(ArticleAdapter.ViewHolder holder, int position) {
        ChannelInfo item = list.get(position);

        if (item.getSectionType() == 1) {
            holder.header.setText(R.string.news_more_news);
            holder.header.setVisibility(View.VISIBLE);
        } else {
            // Hidden again for every other item, because a recycled holder may still show the
            // header it got for an item of section type 1.
            holder.header.setVisibility(View.GONE);
        }

        holder.bind(item, item.getImageUrl(), listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
