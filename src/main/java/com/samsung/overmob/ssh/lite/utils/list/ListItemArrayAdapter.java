/*
 * Adapter that draws each ListItem as a row with its icon and label from the rowlist layout. It
 * indexes its own array by position.
 */
package com.samsung.overmob.ssh.lite.utils.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.overmob.ssh.lite.R;

public class ListItemArrayAdapter extends ArrayAdapter<ListItem> {
  private final Context context;
  /**
   * The same array given to super, kept so getView can index it by position.
   */
  private final ListItem[] values;

  public ListItemArrayAdapter(Context context, ListItem[] values) {
    super(context, R.layout.rowlist, values);
    this.context = context;
    this.values = values;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new row is inflated on every call and convertView is not reused.
    View rowView = inflater.inflate(R.layout.rowlist, parent, false);

    ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
    // icon holds a drawable resource id.
    imageView.setImageResource(values[position].icon);

    TextView textView = (TextView) rowView.findViewById(R.id.label);
    textView.setText(values[position].label);

    return rowView;
  }
}
