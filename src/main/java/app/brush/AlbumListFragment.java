/*
 * Lists the device's photo albums in a vertical RecyclerView. onCreateView creates the adapter and
 * then starts a background query through MediaStoreHelper; the result is handed back to the
 * adapter, which is held only weakly by the task. Until the query finishes the list is empty.
 * Tapping a row passes that album to the hosting activity, which must implement AlbumListener.
 */
package app.brush;

import app.R;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import photo.view.hd.gallery.activity.base.BaseActivity;
import com.prisario.photoeditor.entity.Album;
import com.bumptech.glide.Glide;

import app.media.listener.AlbumListener;
import app.photoeditor.util.MediaStoreHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends Fragment {
   private BaseActivity activity;
   private AlbumListFragment.AlbumAdapter adapter;

   /**
    * Requires the adapter to exist already; onCreateView calls it only after setAdapter. Each call
    * starts a new query.
    */
   public void loadAlbums() {
      (new LoadAlbumsTask(this.activity.getContentResolver(), this.adapter)).execute(new Void[0]);
   }

   public void onAttach(Context context) {
      super.onAttach(context);
      // The hosting activity must be a BaseActivity; the click handler also casts it to
      // AlbumListener.
      this.activity = (BaseActivity)context;
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      RecyclerView recyclerView = (RecyclerView)inflater.inflate(R.layout.recycler_view, (ViewGroup)null);
      recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
      recyclerView.setAdapter(this.adapter = new AlbumListFragment.AlbumAdapter());
      this.loadAlbums();
      return recyclerView;
   }

   private class AlbumAdapter extends RecyclerView.Adapter<AlbumListFragment.AlbumViewHolder> {
      private ArrayList<Album> albums;

      public int getItemCount() {
         ArrayList<Album> list = this.albums;
         // A null list means the query has not finished yet, so no rows are shown.
         return list == null ? 0 : list.size();
      }

      public void onBindViewHolder(AlbumListFragment.AlbumViewHolder holder, int position) {
         holder.bind(this.albums.get(position));
      }

      public AlbumListFragment.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return AlbumListFragment.this.new AlbumViewHolder(LayoutInflater.from(AlbumListFragment.this.activity).inflate(R.layout.album_item, parent, false));
      }

      /**
       * Replaces the whole list and redraws every row.
       */
      public void setAlbums(ArrayList<Album> albums) {
         this.albums = albums;
         this.notifyDataSetChanged();
      }
   }

   private class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private final ImageView cover;
      private final TextView nameView;
      private final TextView countView;

      public AlbumViewHolder(View itemView) {
         super(itemView);
         this.cover = (ImageView)itemView.findViewById(R.id.iv_album_cover);
         this.nameView = (TextView)itemView.findViewById(R.id.tv_album_name);
         this.countView = (TextView)itemView.findViewById(R.id.tv_photo_count);
         // The whole row is the click target.
         itemView.setOnClickListener(this);
      }

      public void bind(Album album) {
         Glide.with(AlbumListFragment.this.activity).load(album.getImage()).into(this.cover);
         this.nameView.setText(album.getName());
         // Appending an empty string turns the count into text, so it is not taken for a string
         // resource id.
         this.countView.setText(album.getCount() + "");
      }

      public void onClick(View view) {
         AlbumListener listener = (AlbumListener)AlbumListFragment.this.activity;
         int position = this.getAdapterPosition();
         // NO_POSITION means the row no longer maps to an adapter item, for example during a data
         // change, so the click is ignored.
         if (position == RecyclerView.NO_POSITION) {
            return;
         }
         listener.onAlbumSelected(AlbumListFragment.this.adapter.albums.get(position));
      }
   }

   /**
    * Static and holding only a weak reference to the adapter, so a running query does not keep the
    * adapter from being collected. A collected adapter simply drops the result.
    */
   private static class LoadAlbumsTask extends AsyncTask<Void, Void, List<Album>> {
      private ContentResolver resolver;
      private WeakReference<AlbumListFragment.AlbumAdapter> adapterRef;

      public LoadAlbumsTask(ContentResolver resolver, AlbumListFragment.AlbumAdapter adapter) {
         this.resolver = resolver;
         this.adapterRef = new WeakReference(adapter);
      }

      /**
       * Runs the album query off the UI thread; onPostExecute then applies the result on the UI
       * thread.
       */
      protected List<Album> doInBackground(Void... params) {
         return MediaStoreHelper.queryAlbums(this.resolver);
      }

      protected void onPostExecute(List<Album> albums) {
         AlbumListFragment.AlbumAdapter adapter = this.adapterRef.get();
         if (adapter != null) {
            adapter.setAlbums((ArrayList)albums);
         }
      }

      protected void onPreExecute() {
      }
   }
}
