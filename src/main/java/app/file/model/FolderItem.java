/*
 * FileItem subtype that adds no fields and reports type code 0.
 */
package app.file.model;

public class FolderItem extends FileItem {

    @Override
    public int getType() {
        return 0;
    }
}
