package album.callbacks;

import album.internal.entity.AlbumMedia;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * A callback that receives the selected media items, their content uris
 * and their paths.
 */
public interface SelectionCallback {

    /**
     * @param medias selected media items.
     * @param uris media content [Uri]s.
     * @param paths file paths.
     */
    void onSelected(@NonNull List<AlbumMedia> medias,
                    @NonNull List<Uri> uris, @NonNull List<String> paths);
}
