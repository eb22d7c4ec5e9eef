/*
 * Lets the user pick a destination album for media items handed over through TempStore, then
 * passes the transfer to FileOperations.restoreAndFinish. start and startFromPreview store the
 * list under a shared key, and onCreate takes it back, closing with a toast when nothing is there.
 * loadGroups fills the adapter with the bucket groups and highlights the album that every selected
 * item already shares. It also records that album's row so tapping it does nothing. The header row
 * opens a dialog for a new album name instead of choosing an existing folder.
 */
package photo.view.hd.gallery.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.gallery.adapter.MoveAlbumAdapter;
import app.media.loader.MediaDbManager;
import app.gallery.media.MediaSetManager;

import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.GalleryFolders;
import photo.view.hd.gallery.tool.TempStore;
import photo.view.hd.gallery.view.dialog.NewAlbumDialog;

public class MoveActivity extends BaseGalleryPrivateActivity implements AdapterView.OnItemClickListener
{
	private MoveAlbumAdapter adapter;
	private ListView listView;
	private List<GroupEntity> groups = new ArrayList<GroupEntity>();
	private List<MediaItem> selectedEntities = new ArrayList<MediaItem>();
	/**
	 * Index, in the sorted groups list, of the album all selected items belong to; stays -1 when
	 * the items span several buckets or no group matches.
	 */
	private int currentGroupPosition = -1;

	/**
	 * Launches with request code 8; the item list travels through TempStore, not the Intent, so
	 * onCreate has to take it from there.
	 */
	public static void start(Activity context, List<MediaItem> entities)
	{
		Intent intent = new Intent(context, MoveActivity.class);
		TempStore.put("move_or_cpoy_list", entities);
		context.startActivityForResult(intent, 8);
	}

	/**
	 * Starts from a plain Context with startActivity, so no result comes back to the caller; the
	 * is_in_preview extra marks this launch path.
	 */
	public static void startFromPreview(Context context, List<MediaItem> entity)
	{
		Intent intent = new Intent(context, MoveActivity.class);
		intent.putExtra("is_in_preview", true);
		TempStore.put("move_or_cpoy_list", entity);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	//获取公用id
	private int getCommonGroupId()
	{
		// Worked example: buckets [5, 5, 5] give 5, [5, 7] give 0 and an empty list gives 0, so 0
		// stands for no common album.
		if (selectedEntities != null && selectedEntities.size() == 1)
		{
			return selectedEntities.get(0).getBucketId();
		}

		if (selectedEntities != null && !selectedEntities.isEmpty())
		{
			int id = selectedEntities.get(0).getBucketId();
			for (MediaItem entity : selectedEntities)
			{
				if (id != entity.getBucketId())
				{
					return 0;
				}
			}
			return id;
		}
		return 0;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move);

		listView =  findViewById(R.id.move_listview);

		this.findViewById(R.id.move_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		adapter = new MoveAlbumAdapter(this);
		listView.addHeaderView(getLayoutInflater().inflate(R.layout.layout_new_album_item, null));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// A null list means nothing was stored under the key; returning here skips loadGroups, so
		// the adapter never receives albums.
		selectedEntities = (List<MediaItem>) TempStore.take("move_or_cpoy_list", false);
		if (selectedEntities == null)
		{
			ToastUtil.show(this, R.string.toast_change_setting_reoperation);
			finish();
			return;
		}

		loadGroups();

	}

	private void showNewAlbumDialog()
	{
		NewAlbumDialog dialog = new NewAlbumDialog(this, new NewAlbumDialog.NameInputListener()
		{
			@Override
			public void onEditTextReady(EditText editText)
			{
				// Pre-fills a generated album name and selects it on focus, so typing replaces the
				// whole suggestion.
				String name = GalleryFolders.newAlbumName(MoveActivity.this);
				editText.setText(name);
				editText.setSelectAllOnFocus(true);
				editText.setHighlightColor(MoveActivity.this.getResources().getColor(R.color.app_click_color));
				KeyboardUtil.showSoftInput(editText, MoveActivity.this);
			}

			@Override
			public void onConfirm(AlertDialog dialog, String text)
			{
				dialog.dismiss();
				// A null directory with the typed text as the last argument asks FileOperations to
				// use a new album by that name rather than an existing folder.
				FileOperations.restoreAndFinish(MoveActivity.this, selectedEntities, null, text);
			}
		});
		// A failure to show the dialog is only printed; the user then sees neither the dialog nor
		// an error.
		try
		{
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadGroups()
	{
		groups.clear();
		GalleryFolders.deleteSubDirectories();
		groups = MediaDbManager.getInstance().getBucketGroups();

		int id = getCommonGroupId();
		if (id != 0)
		{
			adapter.setSelectedId(id);
		}

		// The position search below runs after sorting, so currentGroupPosition matches the row
		// order the adapter displays.
		MediaSetManager.getInstance().sortGroups(groups, false);

		for (int i = 0; i < groups.size(); i++)
		{
			if (groups.get(i).getBucketId() == id)
			{
				currentGroupPosition = i;
				break;
			}
		}

		adapter.setAlbums(groups);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Row 0 is the header added in onCreate, so list position p shows groups index p - 1; for
		// example, currentGroupPosition 2 is row 3.
		if (position == 0)
		{
			showNewAlbumDialog();
			return;
		}

		//选择相同相册
		if (position == currentGroupPosition + 1)
		{
			return;
		}

		// The destination is the parent directory of the group's path, passed both as a File and
		// as its absolute path string.
		String bucketPath = adapter.getItem(position - 1).getPath();
		File newFolder = new File(bucketPath);
		File path = newFolder.getParentFile();
		FileOperations.restoreAndFinish(this, selectedEntities, path, path.getAbsolutePath());
	}
}
