/*
 * FileItem subtype that carries archive metadata in public fields set directly by callers, and
 * reports type code 2 from getType.
 */
package app.file.model;

public class ArchiveItem extends FileItem {

    public int sortOrder;
    public String rootPath;
    public String parentPath;
    public String label;
    public String extension;
    public long modifiedTime;
    public int entryCount;
    public int folderCount;
    public int fileCount;
    public long unpackedSize;
    public String archiveFormat;

    @Override
    public int getType() {
        return 2;
    }
}
