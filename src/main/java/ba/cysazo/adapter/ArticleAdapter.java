package ba.cysazo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cysazo.ArticleSelectionListener;
import ba.cysazo.common.ImageLoadTask;
import ba.cysazo.model.ChannelInfo;

import radio.big.bitlab.bigradio.R;

import java.util.ArrayList;

/**
 * Rows of the article lists: one row kind per layout flag of the item (featured, medium, small,
 * otherwise normal), each with a section header that is shown only where the item asks for it.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_FEATURED = 1;
    private static final int TYPE_MEDIUM = 2;
    private static final int TYPE_SMALL = 3;

    private ArrayList<ChannelInfo> list;
    private ArticleSelectionListener listener;

    public ArticleAdapter(ArrayList<ChannelInfo> list, ArticleSelectionListener listener) {
        this.list = list;
        this.listener = listener;
    }

    /**
     * Appends the articles on the main thread and notifies only the inserted range. A list whose
     * fragment has already left its activity (null) takes them at once, with nothing to show them.
     */
    public void addArticles(Activity activity, final ArrayList<ChannelInfo> articles) {
        Runnable append = () -> {
            int start = list.size();
            list.addAll(articles);
            notifyItemRangeInserted(start, articles.size());
        };
        if (activity != null) {
            activity.runOnUiThread(append);
        } else {
            append.run();
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChannelInfo item = list.get(position);
        if (item.isFeatured()) {
            return TYPE_FEATURED;
        } else if (item.isMediumLayout()) {
            return TYPE_MEDIUM;
        } else if (item.isSmallLayout()) {
            return TYPE_SMALL;
        }
        return TYPE_NORMAL;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.row_article;
        if (viewType == TYPE_FEATURED) {
            layout = R.layout.row_article_featured;
        } else if (viewType == TYPE_MEDIUM) {
            layout = R.layout.row_article_medium;
        } else if (viewType == TYPE_SMALL) {
            layout = R.layout.row_article_small;
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChannelInfo item = list.get(position);

        if (item.isShowSectionHeader()) {
            holder.header.setText(holder.itemView.getResources()
                    .getStringArray(R.array.section_titles)[item.getSectionType()]);
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }

        // The featured row shows the large image, the others the list image.
        holder.bind(item, item.isFeatured() ? item.getLargeImageUrl() : item.getImageUrl(), listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Views of one article row. The featured row has no date view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        TextView title;
        TextView date;
        ImageView image;

        public ViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.txt_section_header);
            title = view.findViewById(R.id.txt_title);
            date = view.findViewById(R.id.txt_date);
            image = view.findViewById(R.id.img_article);
        }

        /**
         * Shows the title, date and image of the item; a tap hands the item to the listener.
         */
        void bind(final ChannelInfo item, String imageUrl, final ArticleSelectionListener listener) {
            title.setText(item.getTitle());
            if (date != null) {
                date.setText(item.getDate());
            }

            // A recycled row must not keep the previous article's picture.
            image.setImageDrawable(null);
            if (imageUrl != null && imageUrl.length() > 0) {
                new ImageLoadTask(image).execute(imageUrl);
            }

            itemView.setOnClickListener(v -> listener.onArticleSelected(item));
        }
    }
}
