/*
 * Describes one album or media group (its ids, bucket name, item count, path and timestamps) and
 * passes it between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order and with the same types. mediaItems is not
 * written, so an unparcelled copy has a null list. Equality uses the album path when both sides
 * have one, and otherwise falls back to identity.
 */
package photo.view.hd.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class GroupEntity implements Parcelable {
    private int groupId ;
    private int bucketId ;
    private String bucketName ;

    private int count ;
    private int mediaType ;
    private int width ;

    private String path ;
    private int orientation ;
    private long lastModify ;
    /**
     * Has no setter or getter here; it is filled only by unparcelling and is shown by toString.
     */
    private boolean selected ;
    private long size ;
    private String albumPath = null ;
    private long dateTaken ;
    private long trashTime ;

    /**
     * Starts at 9999 and is parcelled like the other ints, so an unset value survives a round
     * trip.
     */
    private int sort = 9999 ;
    // album list type, the album table's type column: 0 none, 1 normal, 2 pinned to top
    private int listType ;

    private boolean checked ;
    /**
     * Not parcelled. It is set only by the three-argument constructor or by setMediaItems.
     */
    private List<MediaItem> mediaItems ;

    public GroupEntity(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The two booleans each travel as
     * one byte, with non-zero meaning true. A new field must be added at the same position in both
     * methods, or every later read shifts.
     */
    protected GroupEntity(Parcel in) {
        groupId = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        count = in.readInt();
        mediaType = in.readInt();
        width = in.readInt();
        path = in.readString();
        orientation = in.readInt();
        lastModify = in.readLong();
        selected = in.readByte() != 0;
        size = in.readLong();
        albumPath = in.readString();
        dateTaken = in.readLong();
        trashTime = in.readLong();
        sort = in.readInt();
        listType = in.readInt();
        checked = in.readByte() != 0;
    }

    /**
     * Parcel uses this to rebuild instances; newArray only allocates an array, leaving every slot
     * null.
     */
    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public GroupEntity(int groupId, String bucketName){
        setGroupId(groupId);
        setBucketName(bucketName);
    }

    /**
     * Stores the given list reference without copying it, so later changes to the caller's list
     * show up here.
     */
    public GroupEntity(int groupId, String bucketName, List<MediaItem> imageList){
        setGroupId(groupId);
        setBucketName(bucketName);
        mediaItems = imageList;
    }



    public void setMediaItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTrashTime(long trashTime) {
        this.trashTime = trashTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public int getListType() {
        return listType;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getCount() {
        return count;
    }

    /**
     * When both groups have a non-empty albumPath, they are equal exactly when the paths match,
     * whatever their ids or names; two groups with albumPath "/a" and different groupIds are
     * equal. If either path is null or empty, only the same instance is equal, through
     * Object.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        GroupEntity g = (GroupEntity) obj;
        if(!TextUtils.isEmpty(this.albumPath)&&!TextUtils.isEmpty(g.albumPath)){
            return this.albumPath.equals(g.albumPath);
        }else{
            return super.equals(obj);
        }
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getLastModify() {
        return lastModify;
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPath() {
        return path;
    }

    public int getSort() {
        return sort;
    }

    public long getTrashTime() {
        return trashTime;
    }

    public int getWidth() {
        return width;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Omits mediaType, width, dateTaken, trashTime, listType, checked and the item list.
     */
    @Override
    public String toString() {
        return "GroupEntity{" +
                "id=" + groupId +
                ", bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", count=" + count +
                ", path='" + path + '\'' +
                ", orientation=" + orientation +
                ", lastModify=" + lastModify +
                ", isSelected=" + selected +
                ", size=" + size +
                ", albumPath='" + albumPath + '\'' +
                ", sort=" + sort +
                '}';
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format that the Parcel constructor reads back; the flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(groupId);
        parcel.writeInt(bucketId);
        parcel.writeString(bucketName);
        parcel.writeInt(count);
        parcel.writeInt(mediaType);
        parcel.writeInt(width);
        parcel.writeString(path);
        parcel.writeInt(orientation);
        parcel.writeLong(lastModify);
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeLong(size);
        parcel.writeString(albumPath);
        parcel.writeLong(dateTaken);
        parcel.writeLong(trashTime);
        parcel.writeInt(sort);
        parcel.writeInt(listType);
        parcel.writeByte((byte) (checked ? 1 : 0));
    }
}
