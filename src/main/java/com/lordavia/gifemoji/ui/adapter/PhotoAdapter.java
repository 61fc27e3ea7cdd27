/*
 * Binds a list of PhotoItem to a RecyclerView with two row types: GIF cells sized itemWidth by
 * itemWidth, and ad rows filled by the attached NativeBannerAdapter. Selection lives in
 * checkedMap, keyed by adapter position. A long click enters select mode and checks the pressed
 * cell; later clicks toggle cells while selectMode is non-zero. The click listener runs before the
 * toggle, and every state change goes through a notify call so bound cells redraw.
 */
package com.lordavia.gifemoji.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.ad.adapter.NativeBannerAdapter;
import com.lordavia.gifemoji.R;
import com.lordavia.gifemoji.bean.PhotoItem;

import java.util.HashMap;
import java.util.List;

/**
 * The GIF grid: square cells of the item width, with a native ad row for items marked as ads. In
 * select mode a click toggles the cell's check mark.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    private Context context;
    private List<PhotoItem> data;
    private int itemWidth;
    /**
     * Zero is normal mode; any other value makes clicks toggle check marks.
     */
    private int selectMode = 0;
    /**
     * Keyed by position rather than item id, so entries stay with positions, not items, when the
     * data changes.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    private NativeBannerAdapter nativeAdapter;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public PhotoAdapter(Context context, List<PhotoItem> data) {
        this.context = context;
        this.data = data;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setData(List<PhotoItem> data) {
        // Does not notify; the caller must call a notify method for the list to redraw.
        this.data = data;
    }

    public void setNativeAdapter(NativeBannerAdapter nativeAdapter) {
        this.nativeAdapter = nativeAdapter;
    }

    public NativeBannerAdapter getNativeAdapter() {
        return nativeAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    /** 1 for an ad item, 0 for a GIF. */
    public int getItemType(int position) {
        // These numbers are the viewType values tested in onCreateViewHolder.
        return data.get(position).isAd() ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Checked state by position; unchecked items may stay in it with false. */
    public HashMap<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public void clearChecked() {
        // Clears every mark but leaves selectMode as it is.
        checkedMap.clear();
        notifyDataSetChanged();
    }

    /** 0 turns select mode off. */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) {
            return new AdHolder(inflater.inflate(R.layout.item_ad, parent, false));
        }
        return new PhotoHolder(inflater.inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder) {
            // Without a native adapter the ad row stays as inflated, with an empty container.
            if (nativeAdapter != null) {
                nativeAdapter.show(((AdHolder) holder).container, 1);
            }
            // Ad rows get no sizing and no click handling.
            return;
        }
        final PhotoHolder photoHolder = (PhotoHolder) holder;
        // The params were created by inflation against the parent, so they exist here and only
        // need resizing.
        ViewGroup.LayoutParams params = photoHolder.itemView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        photoHolder.itemView.setLayoutParams(params);
        // A null path gives a null bitmap, which also clears any image left in a recycled cell.
        photoHolder.image.setImageBitmap(decodeSampled(data.get(position).getFilePath()));
        Boolean checked = checkedMap.get(position);
        // Both a missing entry and false count as unchecked.
        photoHolder.check.setVisibility(checked != null && checked ? View.VISIBLE : View.GONE);

        photoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so a cell that
                // moved since binding reports where it is now.
                int pos = photoHolder.getAdapterPosition();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(pos);
                }
                if (selectMode != 0) {
                    Boolean checked = checkedMap.get(pos);
                    // Example: a missing entry becomes true, true becomes false, and false becomes
                    // true.
                    checkedMap.put(pos, checked == null || !checked);
                    notifyItemChanged(pos);
                }
            }
        });
        photoHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = photoHolder.getAdapterPosition();
                // A listener that returns true consumes the long click, and select mode is not
                // entered.
                if (onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(pos)) {
                    return true;
                }
                // Enters select mode and marks this cell checked even if it already was. The full
                // refresh redraws every cell's check mark.
                selectMode = 1;
                checkedMap.put(pos, true);
                notifyDataSetChanged();
                return true;
            }
        });
    }

    /** The file's first frame, sampled down to about the cell width. */
    private Bitmap decodeSampled(String path) {
        // With no path nothing is decoded.
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more still leaves at least itemWidth. Example: a
        // 1000-pixel-wide file with itemWidth 240 goes from 1 to 2 (500 >= 240), then to 4 (250 >=
        // 240), and stops at 125 < 240, giving a 250-pixel-wide decode. With itemWidth 0 the file
        // is decoded at full size.
        while (itemWidth > 0 && options.outWidth / (sample * 2) >= itemWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // A sample of 4 keeps every fourth pixel in each direction, so memory falls by about
        // sixteen times.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView image;
        /**
         * The check mark, visible only for checked cells.
         */
        View check;

        PhotoHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_photo);
            check = itemView.findViewById(R.id.tv_check);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        ViewGroup container;

        AdHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ad_container);
        }
    }
}
