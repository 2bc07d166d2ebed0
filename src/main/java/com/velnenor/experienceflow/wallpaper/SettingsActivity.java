/*
 * Shows every ColorInfo as an icon and a title in a list; tapping a row stores that colour's index
 * through ColorPicker and closes the screen.
 */
package com.velnenor.experienceflow.wallpaper;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.experienceflow2.R;

/**
 * Lists the colours; choosing one keeps it for the wallpaper and closes the list.
 */
public class SettingsActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<ColorInfo>(this, R.layout.settings_item,
                ColorInfo.values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and only a missing row is inflated; every row's icon
                // and text are set again.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.settings_item, parent, false);
                ColorInfo info = getItem(position);
                ((ImageView) view.findViewById(R.id.itemIcon)).setImageResource(info.iconId);
                ((TextView) view.findViewById(R.id.itemText)).setText(info.titleId);
                return view;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position equals the ordinal, since the adapter holds values() in order; the stored value
        // is index, so the first row, Xperia, stores -1.
        new ColorPicker(this).setCurrentColorIndex(ColorInfo.values()[position].index);
        finish();
    }
}
