/*
 * Click handler that ends the album activity with RESULT_CANCELED before finishing it, so the
 * caller gets a cancel and no selection.
 */
package album.ui.actions;

import android.app.Activity;
import android.view.View;

import com.quatero.cloudgame.album.ui.AlbumActivity;

public class AlbumCancelListener implements View.OnClickListener {

    public final AlbumActivity activity;

    public AlbumCancelListener(AlbumActivity albumActivity) {
        activity = albumActivity;
    }

    @Override
    public void onClick(View dialog) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
