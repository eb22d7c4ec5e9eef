/*
 * Wraps an Android Context so that database files resolve directly under
 * TaskManager.hiddenFolderPath instead of the app's own database folder. getDatabasePath builds
 * the file and creates the hidden folder if it is missing, and both openOrCreateDatabase overloads
 * go through it, so a helper built on this context opens its file there.
 */
package app.hidden;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import app.file.task.TaskManager;

import java.io.File;

// Keeps databases directly inside the hidden folder.
public class ExternalDbContext extends ContextWrapper {

    public ExternalDbContext(Context context) {
        super(context);
    }

    @Override
    public File getDatabasePath(String name) {
        File databaseFile = new File(TaskManager.hiddenFolderPath, name);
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
        // This overload ignores mode and errorHandler and opens the resolved file directly with
        // the given factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
