/*
 * Callback through which an implementer learns which album was selected.
 */
package app.media.listener;

import com.prisario.photoeditor.entity.Album;

public interface AlbumListener {

    void onAlbumSelected(Album album);

}
