/*
 * List adapter that shows one row per ArticleItem, with the article title as the only bound field.
 * Callers fill the public articles list, and the adapter reads it on every count, item and view
 * request. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package app.helpcenter.articles.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.helpcenter.model.ArticleItem;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterArticleAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Backing list, starting empty; callers replace or mutate it directly.
     */
    public List<ArticleItem> articles;

    public HelpCenterArticleAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        articles = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return  articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes and are not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleItem info = (ArticleItem) getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.helpcenter_article_item, null);

            viewHolder = new ViewHolder();

            viewHolder.title = (TextView)convertView.findViewById(R.id.name);

            // The holder is kept on the row, so a recycled convertView reuses its looked-up
            // TextView instead of searching again.
            convertView.setTag(viewHolder);
        } else {
            // Assumes any recycled view was inflated by this adapter and so carries a ViewHolder
            // tag.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.title.setText(info.title);

        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
    }
}
