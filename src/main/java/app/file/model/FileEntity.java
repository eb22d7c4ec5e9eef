/*
 * Mutable record for one file or media row, with every field public and assigned directly by
 * callers. Equality depends only on mediaId, bucketId and dataPath, so two entities that differ in
 * any other field still compare equal. toString prints a fixed run of fields, not all of them.
 */
package app.file.model;

public class FileEntity {

    public long mediaId;
    public String title;
    public long bucketId;
    public String bucketName;
    public String displayName;
    public String mimeType;
    public String dataPath;
    public long size;
    public int width;
    public int height;
    public double latitude;
    public double longitude;
    public long dateTaken;
    public int orientation;
    public long duration;
    public String resolution;
    public String bookmark;
    public String isPrivate;
    public int albumId;
    public String album;
    public String artist;
    public String genres;
    public int infoType;
    public String location;
    public String folderPath;
    public long dateAdded;
    public long encryptTime;
    public long trashTime;
    public long recentPlayTime;
    public int rememberDuration;
    public boolean isEncryptFile;
    public String thumbnailPath;
    public String contentUri;
    public String tagName;
    public String description;
    public String keywords;
    public String checksum;
    public String extraInfo;
    public String sourceUrl;
    public String country;
    public String adminArea;
    public String subAdminArea;
    public String locality;
    public String subLocality;
    public String thoroughfare;
    public String fullAddress;
    public String tempEncryptAlbum;
    public String favorite;
    public String recent;
    public long dateModified;
    /**
     * pageCount, entryCount, folderCount, fileCount, unpackedSize and archiveFormat have the same
     * names and types as the fields on DocumentItem and ArchiveItem. No code shown here copies
     * values between them.
     */
    public int pageCount;
    public int entryCount;
    public int folderCount;
    public int fileCount;
    public long unpackedSize;
    public boolean encrypted;
    public String archiveFormat;

    /**
     * Two entities are equal when mediaId and bucketId match and their dataPath values are equal.
     * For example, the same ids with both paths null returns true, while the same ids with one
     * path null and the other set returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileEntity)) return false;
        FileEntity other = (FileEntity) o;
        if (mediaId != other.mediaId) return false;
        if (bucketId != other.bucketId) return false;
        // A null-safe comparison: a null dataPath only equals another null dataPath.
        return dataPath != null ? dataPath.equals(other.dataPath) : other.dataPath == null;
    }

    /**
     * Prints the fields from mediaId through isEncryptFile, with mediaId under the key id and
     * dataPath under the key data. Later fields, such as thumbnailPath, checksum, the address
     * fields and the archive fields, are left out.
     */
    @Override
    public String toString() {
        return "FileEntity{" +
                "id=" + mediaId +
                ", title='" + title + '\'' +
                ", bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", data='" + dataPath + '\'' +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", dateTaken=" + dateTaken +
                ", orientation=" + orientation +
                ", duration=" + duration +
                ", resolution='" + resolution + '\'' +
                ", bookmark='" + bookmark + '\'' +
                ", isPrivate='" + isPrivate + '\'' +
                ", albumId=" + albumId +
                ", album='" + album + '\'' +
                ", artist='" + artist + '\'' +
                ", genres='" + genres + '\'' +
                ", infoType=" + infoType +
                ", location='" + location + '\'' +
                ", folderPath='" + folderPath + '\'' +
                ", dateAdded=" + dateAdded +
                ", encryptTime=" + encryptTime +
                ", trashTime=" + trashTime +
                ", recentPlayTime=" + recentPlayTime +
                ", rememberDuration=" + rememberDuration +
                ", isEncryptFile=" + isEncryptFile +
                '}';
    }
}
