/*
 * Fixes the gallery's working folders under external storage and offers file helpers around them.
 * Callers use these helpers to pick a free album name, test for hidden or GIF files, and seed the
 * cache with a default image. Other helpers clear album folders and write an image's new
 * orientation into the media store. albumDir and cacheDir sit under rootDir, and the static block
 * derives defaultImagePath only after cacheDir is set, because fields initialise in textual order.
 */
package photo.view.hd.gallery.tool;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lb.library.CloseUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.MediaItem;

public class GalleryFolders {

    /**
     * Each album is a folder directly under albumDir, and the cache under cacheDir, both below
     * this root.
     */
    public final static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/GalleryFolder/";


    public final static String  defaultImagePath;

    public final static String  albumDir= rootDir + "Album/";

    public final static String  cacheDir= rootDir + "cache/";

    static {
        defaultImagePath= cacheDir+"default.png";
    }





    public interface OrientationCallback{
        public void onSuccess();
        public void onFailure();
    }


    /**
     * 删除所有文件夹
     * */
    public static void deleteSubDirectories(){
        File folder	=	new File(GalleryFolders.albumDir);
        // listFiles returns null when albumDir is missing or is not a directory, which the check
        // below handles.
        File albums[] = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (albums == null || albums.length == 0) {
            return ;
        }

        for (File f : albums) {
            if (f.isDirectory()) {
                // File.delete removes a directory only when it is empty, so album folders that
                // still hold files stay in place.
                f.delete();
            }
        }
    }


    public static boolean albumExists(String name) {
        return getAlbumFile(name).exists();
    }

    public static  String getParentPath(String file){
        if(file==null){
            return "";
        }

        // A path with no parent component gives null from getParent, while a null argument gives
        // an empty string.
        return new File(file).getParent();
    }

    public static File getAlbumFile(String name) {
        // The album folder is resolved under albumDir, so existence checks look only there.
        return new File(GalleryFolders.albumDir, name + File.separator);
    }

    /**
     * @param filePath 文件路径
     * @return 文件所在父文件夹更新时间
     */
    public static long getParentLastModified(String filePath){
        File file = new File(filePath);
        String parentPath = file.getParent();

        File parentFile = new File(parentPath);
        return parentFile.lastModified();
    }

    /**
     * Tries the plain new-album name first, then the counted form with i = 1, 2, and so on. For
     * example, if the plain name and count 1 are taken, the name with count 2 is returned. After
     * 1000 taken names it returns an empty string.
     */
    public static String newAlbumName(Context context) {
        String name;
        for (int i = 0;; i++) {
            // give up after 1000 attempts
            if (i >= 1000) {
                return "";
            }

            if (i == 0) {
                name = context.getString(R.string.new_album);
            } else {
                name = context.getString(R.string.new_album_count, i + "");
            }

            if (!albumExists(name))
                break;
        }

        return name;
    }

    private static File parentFileOf(File f) {
        if (f.getParentFile() != null) {
            return f.getParentFile();
        }

        return null;
    }

    /**
     * Checks the file, its parent and its grandparent for the hidden flag, so a file inside a
     * hidden folder up to two levels up counts as hidden.
     */
    public static boolean isHiddenPath(String path) {
        File f = new File(path);

        if (f.isHidden()) {
            return true;
        }

        f = parentFileOf(f);
        if (f.isHidden()) {
            return true;
        }

        f = parentFileOf(f);
        if (f != null && f.isHidden()) {
            return true;
        }

        return false;
    }

    /**
     * 判断文件是否是GIF图片
     *
     * @param filePath 文件全路径
     * @return 返回true：是GIF图片  否则，返回false
     */
    public static boolean isGifFile(String filePath) {

        byte[] b = new byte[3];
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            // Fewer than three readable bytes, or any open or read error, means the file is not
            // treated as a GIF.
            int read = fileInputStream.read(b);
            fileInputStream.close();
            if (read != 3)

            {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }

        byte b0 = b[0];
        byte b1 = b[1];
        byte b2 = b[2];

        // The first three bytes must be the ASCII letters G, I, F, the GIF signature.
        if (b0 == 'G' && b1 == 'I' && b2 == 'F') {
            return true;
        }
        return false;
    }

    public static void copyDefaultImage(Context context){

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Copies the bundled default.png asset to defaultImagePath in 1 KB chunks. If cacheDir
            // does not exist, the output stream fails and the IOException is only printed.
            inputStream =  context.getResources().getAssets().open("default.png");
            fileOutputStream=new FileOutputStream(new File(GalleryFolders.defaultImagePath));
            byte BUFFER[]=new byte[1024];
            int read=-1;
            while ((read=inputStream.read(BUFFER))!=-1){
                fileOutputStream.write(BUFFER,0,read);
            }


            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(inputStream, fileOutputStream);
        }

    }


    /**
     * @param orientation 更新后的角度
     * @param lastOrientation 之前的角度
     * @param item MediaItem
     */

    public static void  updateOrientation(Context  context, final int orientation,final int lastOrientation, final MediaItem item, OrientationCallback callback) {
        // Only images are updated. The media store row is matched by its _data column equal to the
        // item's file path.
        ContentValues values = new ContentValues();
        if (item.isImage()) {
            values.put(MediaStore.Images.Media.ORIENTATION,orientation);
            int num=context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, "_data=?",  new String[]{item.filePath});

            // update returns the count of changed rows, so a count of 0 still reaches onSuccess,
            // and only a negative count reaches onFailure.
            if(num>=0){
                if(callback!=null){
                    callback.onSuccess();
                }
                Log.d("updateOrientation", "修改成功"+",    orientation==="+orientation);
            }else{
                if(callback!=null){
                    callback.onFailure();
                }
                Log.d("updateOrientation", "更新失败"+",  orientation==="+orientation);
            }

        }

    }
}
