/*
 * Browses writable storage volumes as a folder tree so the user can choose a target folder for a
 * move or copy, then returns that path as the activity result. A stack of BrowseState records each
 * directory entered. refreshList rebuilds entries from the top of that stack, or from storageRoots
 * when the stack is empty, and FileAdapter draws entries. Tapping a folder pushes a state; back
 * pops it and restores the parent's scroll position. The path label doubles as the current
 * directory, both when a folder is created and when the result is returned.
 */
package photo.view.hd.gallery.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.MiscUtils;

public class PasteActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private ListView fileList;
	private BaseAdapter dirAdapter;
	private TextView pathText;
	private View newFolderButton;
	private View pasteHereButton;
	private TextView moveText;
	private LinearLayout operationBar;

	/**
	 * Top-level entries shown when no directory has been entered yet; never empty after
	 * loadStorageRoots because of its fallback.
	 */
	private final List<File> storageRoots = new LinkedList<File>();
	/**
	 * One state per entered directory; the top is the directory being shown and each state also
	 * holds the scroll position of the listing it was opened from.
	 */
	private final Stack<BrowseState> history = new Stack<BrowseState>();
	private final List<File> entries = new ArrayList<File>();

	private void loadStorageRoots()
	{
		storageRoots.clear();

		StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		String[] pathArray = null;
		try
		{
			// getVolumePaths is looked up by reflection; any failure is printed and leaves
			// pathArray null, which falls through to the single-volume fallback below.
			Method method = sm.getClass().getMethod("getVolumePaths");
			pathArray = (String[]) method.invoke(sm);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (pathArray != null)
		{
			for (String path : pathArray)
			{
				// Only volumes MiscUtils reports as writable are offered, since the chosen folder
				// is a paste target.
				if (MiscUtils.canWriteToDir(path))
				{
					storageRoots.add(new File(path));
				}
			}
		}

		if (storageRoots.isEmpty())
		{
			storageRoots.add(Environment.getExternalStorageDirectory());
		}
	}

	private void applyIconToText(TextView view, int iconRes)
	{
		// setCompoundDrawables draws nothing unless bounds are set first, so the icon is sized to
		// an 18dp square here.
		final int textDrawableSize = DimenUtils.dpToPx(18);
		Drawable icon = getResources().getDrawable(iconRes);
		icon.setBounds(0, 0, textDrawableSize, textDrawableSize);
		view.setCompoundDrawables(icon, null, null, null);
		view.setCompoundDrawablePadding(DimenUtils.dpToPx(10));
	}



	private void initViews()
	{
		fileList =  findViewById(R.id.paste_grid);
		dirAdapter = new FileAdapter(getLayoutInflater());
		fileList.setAdapter(dirAdapter);
		fileList.setOnItemClickListener(this);

		pathText =  findViewById(R.id.paste_dir);
		newFolderButton = findViewById(R.id.new_folder);
		pasteHereButton = findViewById(R.id.paste_here);
		operationBar = (LinearLayout) findViewById(R.id.ll_operat);

		moveText = (TextView) findViewById(R.id.move_text);

		Intent intent = getIntent();

		// A missing Intent or extra gives 0, which leaves the label's layout text; 4 shows the
		// move label and 3 the copy label.
		int operation = 0;
		if (intent != null)
			operation = intent.getIntExtra("operation", 0);

		if(operation == 4)
			moveText.setText(R.string.move);
		else if(operation == 3)
			moveText.setText(R.string.copy);

		newFolderButton.setOnClickListener(this);
		pasteHereButton.setOnClickListener(this);
		this.findViewById(R.id.paste_back).setOnClickListener(this);

		TextView newFolderTextView = (TextView) findViewById(R.id.new_folder_text);
		TextView pasteHereTextView = (TextView) findViewById(R.id.paste_here_text);
		applyIconToText(newFolderTextView, R.drawable.new_folder);
		applyIconToText(pasteHereTextView, R.drawable.paste);
	}

	private void refreshList()
	{
		entries.clear();

		// At the root level the label shows "/" and the folder and paste actions are disabled and
		// hidden, because a volume list is not a real directory.
		if (history.isEmpty())
		{
			entries.addAll(storageRoots);
			pathText.setText("/");
			newFolderButton.setEnabled(false);
			pasteHereButton.setEnabled(false);
			operationBar.setVisibility(View.GONE);
		}

		else
		{
			File dir = history.peek().directory;
			File[] files;

			pathText.setText(dir.getAbsolutePath());
			// listFiles returns null for unreadable directories; the null check then leaves the
			// listing empty instead of failing.
			files = dir.listFiles();
			if (files != null && files.length != 0)
			{
				for (File file : files)
				{
					// Keeps non-hidden directories and files whose names end in one of the listed
					// extensions; the extension test is case-sensitive and ignores the hidden
					// flag, so "a.JPG" is dropped.
					if (((!file.isHidden() && file.isDirectory()) || file.getName().endsWith(".jpg") || file.getName().endsWith(".mp4") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".avi") || file.getName().endsWith(".gif") || file.getName().endsWith(".png")))
					{
						entries.add(file);
					}
				}
			}

			Collections.sort(entries, fileComparator);
			newFolderButton.setEnabled(true);
			pasteHereButton.setEnabled(true);
			operationBar.setVisibility(View.VISIBLE);
		}

		dirAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_paste;
	}

	@Override
	protected void initViews(View contentView, Bundle savedInstanceState)
	{
		// Views must exist before refreshList touches them, and roots must be loaded first because
		// an empty history lists storageRoots.
		initViews();
		loadStorageRoots();
		refreshList();
	}

	@Override
	public void onBackPressed()
	{
		// Back leaves the activity only at the root; otherwise it climbs one level.
		if (history.isEmpty())
		{
			super.onBackPressed();
		}
		else
		{
			BrowseState state = history.pop();
			refreshList();
			// The popped state's scroll values were saved while the parent was shown, so the
			// parent listing returns to where the user left it.
			fileList.setSelectionFromTop(state.firstVisible, state.topOffset);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.new_folder:
		{
			final View layout = getLayoutInflater().inflate(R.layout.layout_paste_edit, null);
			final EditText editText = (EditText) layout.findViewById(R.id.edit);
			editText.setHint(R.string.new_folder);

			new AlertDialog.Builder(this).setView(layout).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					String newDirName = editText.getText().toString().trim();
					boolean hasDirName = !newDirName.isEmpty();
					// An empty name counts as an error; otherwise only a failed mkdir in the
					// directory shown by pathText does, for example when the folder already
					// exists.
					if (hasDirName ? !new File(pathText.getText().toString(), newDirName).mkdir() : !hasDirName)
					{
						Toast.makeText(PasteActivity.this, R.string.new_folder_error, Toast.LENGTH_SHORT).show();
					}
					else
					{
						dialog.dismiss();
						refreshList();
					}
				}
			}).setNegativeButton(android.R.string.cancel, null).show();
			break;
		}

		case R.id.paste_back:
		{
			onBackPressed();
			break;
		}

		case R.id.paste_here:
		{
			String pastedlocation = pathText.getText().toString();

			// The external storage root itself is rejected as a target, and the user is asked to
			// pick a directory.
			if (pastedlocation.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
			{
				Toast.makeText(PasteActivity.this, getResources().getString(R.string.select_dir), Toast.LENGTH_LONG).show();
				break;
			}

			// The operation extra is echoed back with -1 as its default, unlike 0 in initViews,
			// together with goMain and the chosen path.
			int operation = getIntent().getIntExtra("operation", -1);
			boolean goMain = getIntent().getBooleanExtra("goMain", false);
			Intent intent = new Intent();
			intent.putExtra("goMain", goMain);
			intent.putExtra("path", pastedlocation);
			intent.putExtra("operation", operation);
			setResult(RESULT_OK,intent);
			AndroidUtil.end(PasteActivity.this);
			break;
		}
		default:

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions map straight onto entries because this list has no header; files are not
		// navigable.
		File file = entries.get(position);
		if (!file.isDirectory())
		{
			return;
		}

		int firstVisible = fileList.getFirstVisiblePosition();
		// The pixel offset of the first visible child is stored with its index so the exact scroll
		// position can be restored on back.
		int offsetTop = fileList.getChildCount() > 0 ? fileList.getChildAt(0).getTop() : 0;
		history.push(new BrowseState(firstVisible, offsetTop, file));
		refreshList();
	}

	private Comparator<File> fileComparator = new Comparator<File>()
	{
		public int compare(File lhs, File rhs)
		{
			// Directories sort before files; within each kind, names compare after toLowerCase, so
			// "b" comes after "A".
			if (lhs.isDirectory() && !rhs.isDirectory())
				return -1;
			else if (!lhs.isDirectory() && rhs.isDirectory())
				return 1;
			else
				return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
		}
	};

	/**
	 * Snapshot of one navigation step: the entered directory plus the parent listing's first
	 * visible index and top offset.
	 */
	private class BrowseState
	{
		int firstVisible;
		int topOffset;
		File directory;

		public BrowseState(int firstVisible, int topOffset, File directory)
		{
			super();
			this.firstVisible = firstVisible;
			this.topOffset = topOffset;
			this.directory = directory;
		}

	}

	/**
	 * Caches a row's views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder
	{
		public TextView titleView;
		public ImageView thumbView;
	}

	private final class FileAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		FileAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
		}

		public File getItem(int position)
		{
			return entries.get(position);
		}

		public long getItemId(int position)
		{
			// Ids are plain positions, so they change whenever refreshList rebuilds entries.
			return position;
		}

		public int getCount()
		{
			return entries.size();
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.activity_paste_item, parent, false);
				vh = new ViewHolder();
				vh.titleView =  convertView.findViewById(R.id.paste_item_title);
				vh.thumbView =  convertView.findViewById(R.id.pre_img);
				convertView.setTag(vh);
			}
			else
				vh = (ViewHolder) convertView.getTag();
			{
				// This block runs for both new and recycled rows; only the ViewHolder lookup
				// depends on the else.
				vh.titleView.setText(getItem(position).getName());
				if (!entries.get(position).isDirectory()){

					// Files load as 400x400 center-cropped thumbnails from their path.
					Glide.with(getApplicationContext()).load(entries.get(position).getPath())
							.override(400, 400)
							.centerCrop().into(vh.thumbView);
				}else {
					// Clearing first cancels any load still pending from this row's earlier use,
					// which could otherwise replace the folder icon.
					Glide.with(getApplicationContext()).clear(vh.thumbView);
					vh.thumbView.setImageResource(R.drawable.folder);

				}
			}
			return convertView;
		}

	}
}
