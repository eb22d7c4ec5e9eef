/*
 * Wraps a Context so database files resolve to hiddenFolderPath/<package name>/<name>, one level
 * below where ExternalDbContext puts them. getDatabasePath creates the package folder if it is
 * missing, and both openOrCreateDatabase overloads go through it; HideDao builds its HideDbHelper
 * on this context.
 */
package app.hidden;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import app.file.task.TaskManager;

import java.io.File;

// Keeps databases in a folder named after the package inside the hidden folder.
public class PackageDbContext extends ContextWrapper {

    public PackageDbContext(Context context) {
        super(context);
    }

    @Override
    public File getDatabasePath(String name) {
        // getPackageName comes from the wrapped context, so this file differs from the one
        // HideDbHelperV2 keeps at the top of the hidden folder.
        File databaseFile = new File(TaskManager.hiddenFolderPath + File.separator + getPackageName(), name);
        if (!databaseFile.getParentFile().exists()) {
            databaseFile.getParentFile().mkdirs();
        }
        return databaseFile;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return super.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Ignores mode and errorHandler and opens the resolved path directly with the given
        // factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
