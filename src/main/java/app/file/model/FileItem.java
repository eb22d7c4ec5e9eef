package app.file.model;

/**
 * One file handed to a check task. The caller fills sourcePath and the fields its task needs; the
 * task writes the resulting path back into targetPath.
 */
public class FileItem {

    /**
     * 源文件路径
     */
    public String sourcePath;
    /**
     * Copy and move: the destination folder. After a copy, move, hide, unhide, trash or restore:
     * the path the file ended up at.
     */
    public String targetPath;
    /**
     * Rename: the new name without extension.
     */
    public String newName;
    /**
     * Hide task: true hides the file, false brings it back.
     */
    public boolean encrypt;
    /**
     * The file is already in the private album.
     */
    public boolean encrypted;
    /**
     * Trash task: true moves the file to the trash, false restores it.
     */
    public boolean recycle;
    public String address;
    public String fullAddress;
    public int rotation;
    public long dateTaken;
    public long dateModified;
    public long dateAdded;
    public long size;
    public long duration;
    public int width;
    public int height;
    public String artist;
    public String album;
    public String resolution;

    /**
     * 0 image, 1 video (document), 2 archive; -1 when unknown.
     */
    public int getType() {
        return -1;
    }
}
