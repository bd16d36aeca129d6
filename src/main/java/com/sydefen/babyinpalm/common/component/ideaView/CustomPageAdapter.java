/*
 * Supplies a ViewPager with one center-cropped ImageView per Article, loading each article's
 * picture from the network and opening its address in WebViewActivity on tap. Pages are created
 * fresh in instantiateItem and removed in destroyItem, with the page view itself serving as the
 * key object. Every page title is the same enlarged bullet.
 */
package com.sydefen.babyinpalm.common.component.ideaView;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.main.activity.WebViewActivity;
import com.sydefen.babyinpalm.main.fragment.home.entity.Article;

import java.util.List;

public class CustomPageAdapter extends PagerAdapter{

    List<Article> viewList;
    Context context;
    SpannableStringBuilder builder;

    public CustomPageAdapter(Context context,List<Article> viewList){
        this.viewList=viewList;
        this.context=context;
        // One bullet character scaled to five times the normal text size by RelativeSizeSpan;
        // getPageTitle returns this same object for every position.
        builder = new SpannableStringBuilder("●");
        builder.setSpan(new RelativeSizeSpan(5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the ImageView it adds as the
        // page key.
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView=new ImageView(context);
        final Article article=viewList.get(position);
        String url=article.getPic_url();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder shows until the network image arrives.
        imageView.setImageResource(R.mipmap.placeholder);
        if(!url.isEmpty()&&!url.equals("null")){
            imageView.setTag(url);
            if(imageView.getTag().equals(url)){
                BabyInPalmApplication.getImageLoader()
                        .loadNetworkImage(imageView,url);
            }
        }else{
            // An empty URL or the literal text "null" gets a bundled fallback image instead of a
            // network load.
            imageView.setImageResource(R.mipmap.mainpage_show1);
        }
        // Only articles with a non-empty address are clickable, and the tap passes the title and
        // address as the "title" and "url" extras. Otherwise the listener is cleared, so a reused
        // position cannot keep an old click target.
        if(!article.getAddress().equals("")) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", article.getTitle());
                    intent.putExtra("url", article.getAddress());
                    context.startActivity(intent);
                }
            });
        }else{
            imageView.setOnClickListener(null);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return builder;
    }
}
