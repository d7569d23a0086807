package app.cysazo;

import ba.cysazo.model.ChannelInfo;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface ArticleSelectionListener {

    /**
     * Receives the ChannelInfo chosen in one of the article lists.
     */
    void onArticleSelected(ChannelInfo item);
}
