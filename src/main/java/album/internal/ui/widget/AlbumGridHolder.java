package album.internal.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import album.internal.entity.AlbumItem;

/**
 * Holds the album list of the picker and the title that names the album shown.
 */
public class AlbumGridHolder {

    public final ListView selectorView;
    private final TextView titleView;

    public AlbumGridHolder(ListView selectorView, TextView titleView) {
        this.selectorView = selectorView;
        this.titleView = titleView;
    }

    /** Lists the albums of the cursor (columns of {@link AlbumItem#COLUMNS}) as "name (count)". */
    public void setAlbums(Context context, Cursor albums) {
        selectorView.setAdapter(new CursorAdapter(context, albums, 0) {
            @Override
            public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
            }

            @Override
            public void bindView(View view, Context ctx, Cursor cursor) {
                AlbumItem album = AlbumItem.valueOf(cursor);
                ((TextView) view).setText(album.getDisplayName(ctx) + " (" + album.count + ")");
            }
        });
    }

    /** Marks the album at the position as chosen and names it in the title. */
    public void selectAlbum(Context context, int position) {
        selectorView.setItemChecked(position, true);
        Cursor cursor = (Cursor) selectorView.getItemAtPosition(position);
        titleView.setText(AlbumItem.valueOf(cursor).getDisplayName(context));
    }
}
