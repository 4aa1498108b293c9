/*
 * Binds ImageItems to grid cells and keeps each selection flag in the item itself, so the state
 * survives cell recycling. Each tap flips the flag and tells the listener the new state, and the
 * cap is checked by counting the selected items of the whole list.
 */
package com.lorritra.library.view.multimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lorritra.library.R;
import com.lorritra.library.view.multimage.util.ImageItem;

import java.util.ArrayList;

/**
 * Grid of the album's pictures. Tapping a cell toggles its selection; a new selection is refused
 * once maxCount pictures are selected (maxCount 0 or less: no limit).
 */
public class AlbumGridViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ImageItem> dataList;
    /**
     * 0 means no cap, which is the default until setMaxCount is called.
     */
    private int maxCount = 0;
    private OnItemClickListener onItemClickListener;

    public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the position, not the picture, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are. The image, the check state and the click listener
        // are all set again below, so nothing from the cell's earlier position stays.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.plugin_camera_album_grid_item, parent, false);
        }
        final ImageItem item = dataList.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.album_image);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.album_check);
        // getBitmap decodes the picture on its first call, on the calling thread, and then keeps
        // it in the item.
        image.setImageBitmap(item.getBitmap());
        check.setChecked(item.isSelected);
        // The listener captures this position's item and check box, and it replaces the listener
        // left from the cell's earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a new selection is refused at the cap; deselecting always goes through.
                // With maxCount 3 and 3 selected, tapping an unselected cell returns, while
                // tapping a selected one unselects it.
                if (!item.isSelected && maxCount > 0 && getSelectedCount() >= maxCount) {
                    return;
                }
                item.isSelected = !item.isSelected;
                check.setChecked(item.isSelected);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, item.isSelected);
                }
            }
        });
        return convertView;
    }

    /**
     * Walks the whole list on every tap.
     */
    private int getSelectedCount() {
        int count = 0;
        for (ImageItem item : dataList) {
            if (item.isSelected) {
                count++;
            }
        }
        return count;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, boolean isChecked);
    }
}
