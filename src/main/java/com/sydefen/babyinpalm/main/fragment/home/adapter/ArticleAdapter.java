/*
 * Binds a list of Article objects to home_page_adapter rows that show a title and an image.
 * Tapping a row opens WebViewActivity with the article's title and address. When the list is null
 * or empty, the adapter reports a single row that is inflated but left unbound.
 */
package com.sydefen.babyinpalm.main.fragment.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.main.activity.WebViewActivity;
import com.sydefen.babyinpalm.main.fragment.home.entity.Article;

import java.util.List;

/**
 * 文章适配器
 */
public class ArticleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Article> articleList;

    private Context context;

    public ArticleAdapter(List<Article> articleList, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.articleList = articleList;
    }


    @Override
    public int getCount() {
        // For an empty or null list this returns 1, not 0, so the ListView shows one blank row;
        // getItem returns null for it and getView binds nothing.
        return articleList != null && articleList.size() != 0 ?
                articleList.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return articleList != null && articleList.size() != 0 ?
                articleList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArticleHolder articleHolder;
        if (convertView == null) {
            // A new row is inflated only when there is no view to recycle; its ArticleHolder is
            // stored as the tag so reused views skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.home_page_adapter, null);
            articleHolder = new ArticleHolder(convertView);
            convertView.setTag(articleHolder);
        } else {
            articleHolder = (ArticleHolder) convertView.getTag();
        }
        if (articleList != null && articleList.size() != 0) {
            final Article article = articleList.get(position);

            articleHolder.title.setText(article.getTitle());

            //加载图片
            if (!article.getPic_url().equals("") && !article.getPic_url().equals("null")) {
                articleHolder.picture.setTag(article.getPic_url());
                if (articleHolder.picture.getTag().equals(article.getPic_url())) {
                    // Set here in both branches, so a recycled row never keeps the previous
                    // article's image.
                    BabyInPalmApplication.getImageLoader().loadNetworkImage(articleHolder.picture, article.getPic_url());
                }
            } else {
                articleHolder.picture.setImageResource(R.mipmap.placeholder);
            }

            // The listener is set again on every bind, so a recycled row opens the article for its
            // current position, which is captured in the final local article.
            articleHolder.root_article.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", article.getTitle());
                    intent.putExtra("url", article.getAddress());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    private class ArticleHolder {
        LinearLayout root_article;   //根层
        TextView title;     //标题
        ImageView picture;  //图片

        ArticleHolder(View view) {     //绑定ID
            root_article = (LinearLayout) view.findViewById(R.id.root_article);
            title = (TextView) view.findViewById(R.id.home_title);
            picture = (ImageView) view.findViewById(R.id.home_image);
        }
    }

}
