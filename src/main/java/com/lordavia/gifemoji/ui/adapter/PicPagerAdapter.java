/*
 * Pager adapter that gives one ImageView page per item. It works on the same list object the
 * caller passed, so removeItem also removes the entry from the caller's list. getItemPosition
 * always returns POSITION_NONE, which makes the pager drop and rebuild every page after
 * notifyDataSetChanged; that is how a removal reaches the screen.
 */
package com.lordavia.gifemoji.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.gifemoji.bean.PhotoItem;

import java.util.List;

/**
 * One page per item of the list it is given (the caller's own list), showing the item's file.
 */
public class PicPagerAdapter extends PagerAdapter {

    private Context context;
    private List<PhotoItem> items;

    public PicPagerAdapter(Context context, List<PhotoItem> items) {
        this.context = context;
        this.items = items;
    }

    /** Drops the item at this position, and the pager rebuilds its pages. */
    public void removeItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException before any notify.
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own ImageView, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = items.get(position).getFilePath();
        if (path != null) {
            // Decoded at full size; with no path the page stays blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
