/*
 * FileItem subtype with a page count, reporting type code 1.
 */
package app.file.model;

public class DocumentItem extends FileItem {

    public int pageCount;

    @Override
    public int getType() {
        return 1;
    }
}
