/*
 * Models one photo or video: path, dimensions, size, timestamps, color averages, location parts
 * and several content URIs, mostly held in public fields with accessors alongside. A few values
 * are derived when read. The media type is computed once from the MIME type and then stored.
 * Address strings are assembled from the location parts. Reverse-geocoded text is fetched through
 * a ReverseGeocoder and cached. Copies come from clone, which is shallow, and serialization skips
 * the parent set because that field is transient.
 */
package photo.view.hd.gallery.entity;

import android.text.TextUtils;
import android.util.Log;

import app.media.loader.ReverseGeocoder;

import java.io.Serializable;

import photo.view.hd.gallery.tool.StoragePaths;

public final class MediaItem implements Cloneable, Serializable {

    //*****common **************************
    /**
     * 文件路径
     */
    public String filePath;
    /**
     *真实路径
     */
    public  String  oldPath;
    /**
     * 宽度
     */
    public int width;
    /**
     * 标题
     */
    public  String title;
    /**
     * 所在的位置
     */
    public transient MediaSet parentMediaSet;
    /**
     * 大小
     */
    public String size;

    /**
     * 字符地址
     */
    public String address;

    /***
     * 完整全地址
     */
    public String fullAddress;
    /**
     * 拍摄时间
     */
    public long dateTaken;

    /**
     * 加密时间
     */
    public long encryptTime;
    /**
     * 如果放入回收站，记录回收站时间
     */
    public long trashTime;
    /**
     * 真实删除时间，回收时间到时后
     */
    public long deleteTime;

    /**
     * 不显示在相册内部
     */
    public long excludeTime;

    public long finger;

    public int grayAvg;
    public int redAvg;
    public int greenAvg;
    public int blueAvg;
    private long lastModify;
    private int bucketId;
    private String bucketName;

    public long mediaId;


    public double getLongitude() {
        return longitude;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Derives the type only while the field still holds -1. A MIME type starting with "video/"
     * gives MEDIA_TYPE_VIDEO (3); anything else, including the default "unknow" or null, gives
     * MEDIA_TYPE_IMAGE (1). The result is stored, so a later change to mimeType has no effect
     * unless setMediaType(-1) resets the field first.
     */
    public int getMediaType() {

        if(mediaType==-1){
            if(mimeType!=null&&mimeType.startsWith("video/")){
                mediaType = MEDIA_TYPE_VIDEO;
            }else{
                mediaType = MEDIA_TYPE_IMAGE;
            }
        }
        return mediaType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getRedAvg() {
        return redAvg;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    public void setTrashTime(long trashTime) {
        this.trashTime = trashTime;
    }

    public int getRotation() {
        return rotation;
    }

    public void setWidth(int width) {
        this.width = width;
    }



    /**
     * Joins province, city and district with commas, skipping null or empty parts so that no
     * leading or doubled comma appears. Province "P", an empty city and district "D" give "P,D";
     * if all three are empty the result is an empty string.
     */
    public String  getLocationSummary() {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(province))
            builder.append(province);

        if (!TextUtils.isEmpty(city)) {
            if(!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(city);
        }

        if (!TextUtils.isEmpty(district)) {
            if(!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(district);
        }
        return builder.toString();

    }

    public String getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    // valid if between 5 and 65 years after 1970
    public boolean isDateAddedValid() {
        // 157680000 s is 5 × 365 × 86400 and 2049840000 s is 65 × 365 × 86400, with leap days
        // ignored. Both bounds are exclusive, so the default 0 counts as invalid.
        return dateAddedSec > 157680000L &&
                dateAddedSec < 2049840000L;
    }
    // valid if between 5 and 65 years after 1970
    public boolean isDateModifiedValid() {
        // Uses the same second bounds as isDateAddedValid, applied to dateModifiedSec.
        return dateModifiedSec > 157680000L &&
                dateModifiedSec < 2049840000L;
    }
    //if the media is between 5 years and 65 years after 1970, it is regarded
    // as valid, otherwise, it is regarded as invalid
    public boolean isDateTakenValid() {
        // The bounds are the second limits times 1000 because dateTakenMs is in milliseconds; the
        // default 0 fails the check.
        return dateTakenMs > 157680000000L &&
                dateTakenMs < 2049840000000L;
    }

    /**
     * Any non-zero encryptTime, including a negative one, counts as encrypted.
     */
    public boolean isEncrypted() {
        return encryptTime != 0;
    }

    /**
     * True when the favorite flag is set or the path contains StoragePaths.favoriteDir. With a
     * null path, only the flag decides.
     */
    public boolean isHiddenFile() {
        if(filePath!=null) {
            return filePath.contains(StoragePaths.favoriteDir)||favorite;
        }else{
            return favorite;
        }

    }
    /**
     * The answer comes entirely from getMediaType, so an item whose MIME type is still unknown is
     * reported as an image.
     */
    public boolean isImage(){
        if ("unknow".equals(mimeType)){
            return getMediaType() == MEDIA_TYPE_IMAGE;
        }else{
            return getMediaType() == MEDIA_TYPE_IMAGE;
        }
    }

    /**
     * Only exactly (0,0) is treated as having no location; any other pair counts, even when one
     * coordinate is zero.
     */
    public boolean hasLocation() {
        return !(latitude == 0d && longitude == 0d);
    }

    /**
     * False when no parent set is attached, which is always the case after deserialization because
     * the field is transient; otherwise the parent's hasRemoteId decides.
     */
    public boolean isParentFlagged() {
        return ( parentMediaSet != null ) && parentMediaSet.hasRemoteId();
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBlueAvg(int blueAvg) {
        this.blueAvg = blueAvg;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getStreet() {
        return street;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public String getCity() {
        return city;
    }

    /**
     * Address parts, filled by the setters and joined by getLocationSummary and getFullAddress.
     */
    private String street;      // addr
    private String city;        // addr
    private String district;    // sublocality
    private String province;    // province
    private String country;     // country
    private String houseNumber; // housenumber


    public String guid;

    public String caption = "";
    public String editUri ;
    public String contentUri ;
    public String thumbnailUri ;
    public String screennailUri;
    public String microThumbnailUri ;

    public String weblink ;
    /**
     * Defaults to the literal "unknow" rather than null, and getMediaType treats that value as an
     * image.
     */
    public String mimeType = "unknow";
    private String displayMimeType ;
    /**
     * -1 means the type has not yet been derived; see getMediaType.
     */
    private int mediaType = -1;

    public String role ;

    public String description ;

    private boolean favorite;
    public double latitude;
    public double longitude;

    /**
     * Cache for getReverseGeocodedLocation. Once it is non-null, it is returned without asking the
     * geocoder, even if the coordinates change later.
     */
    public String reverseGeocodedLocation ;

    /**
     * Holds milliseconds, unlike dateModifiedSec and dateAddedSec, which hold seconds. 0 means
     * unset and fails isDateTakenValid.
     */
    public long dateTakenMs = 0;
    private long collectTime;
    public boolean triedExif = false;
    public long dateModifiedSec = 0;
    public long dateAddedSec = 0;
    public int durationSec ;
    public int primingState = 0;
    public int clusteringState = 0;
    public int rotation ;
    public long thumbnailId;
    public int thumbnailFocusX ;
    public int thumbnailFocusY ;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 3;

    static {
        new String("id");
    }

    /**
     * Object.clone makes a shallow copy, so strings and parentMediaSet are shared with the
     * original, while primitives such as the cached mediaType are copied. Because the class
     * implements Cloneable, the catch branch does not run in practice; null would be returned only
     * if it did.
     */
    @Override
    public Object clone() {
        MediaItem o = null;
        try{
            o = (MediaItem)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return o;
    }

    public String getDistrict() {
        return district;
    }

    public void setDateModifiedSec(long dateModifiedSec) {
        this.dateModifiedSec = dateModifiedSec;
    }

    public void setDateAddedSec(long dateAddedSec) {
        this.dateAddedSec = dateAddedSec;
    }

    public String getProvince() {
        return province;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }
    /**
     * An item equals itself, or another item whose title and filePath are both non-null and match
     * this one's. Ids, sizes and dates are ignored. Two distinct items with null titles are never
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        MediaItem s = (MediaItem)obj;

        if (s==null)
            return false;
        if (s == this)
            return true;
        if (s.filePath != null && s.title != null){
            if(s.title.equals(this.title) && s.filePath.equals(this.filePath)){
                return true;
            }
        }
        return false;
    }

    public String getCountry() {
        return country;
    }

    public void setDateTakenMs(long dateTakenMs) {
        this.dateTakenMs = dateTakenMs;
    }

    public String getAddress() {
        return address;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public int getBlueAvg() {
        return blueAvg;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setEncryptTime(long encryptTime) {
        this.encryptTime = encryptTime;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setExcludeTime(long excludeTime) {
        this.excludeTime = excludeTime;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }



    public long getDateTaken() {
        return dateTaken;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDateTakenMs() {
        return dateTakenMs;
    }

    public void setFinger(long finger) {
        this.finger = finger;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    /**
     * Logs non-empty values at debug level before storing them. getFullAddress returns the stored
     * value as it is unless it is null or "unknow address".
     */
    public void setFullAddress(String fullAddress) {
        if(fullAddress!=null&&!fullAddress.equals("")) {
            Log.d("giaos", "fullAddress===" + fullAddress);
        }

        this.fullAddress = fullAddress;

    }

    /**
     * Kept apart from durationSec; setDuration and getDuration use only this field.
     */
    public long duration;

    public long getDuration() {
        return duration;
    }

    public void setGrayAvg(int grayAvg) {
        this.grayAvg = grayAvg;
    }

    public long getEncryptTime() {
        return encryptTime;
    }

    public void setGreenAvg(int greenAvg) {
        this.greenAvg = greenAvg;
    }

    public long getExcludeTime() {
        return excludeTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public long getFinger() {
        return finger;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    /**
     * Returns the stored text unless it is null or the literal "unknow address". In that case it
     * builds a string from country, province, city, district, street and house number in that
     * order, separated by commas with empty parts skipped, and does not store the result. Country
     * "X", city "Y" and street "Z" give "X,Y,Z".
     */
    public String getFullAddress() {
        if(fullAddress==null||"unknow address".equals(fullAddress)) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(country))
                builder.append(country);


            if (!TextUtils.isEmpty(province)) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }

                builder.append(province);
            }


            if (!TextUtils.isEmpty(city)) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }
                builder.append(city);
            }

            if (!TextUtils.isEmpty(district)) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }
                builder.append(district);
            }

            if (!TextUtils.isEmpty(street)) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }
                builder.append(street);
            }

            // Like the other parts, houseNumber is skipped when empty, and a comma is put before it
            // only when something precedes it.
            if (!TextUtils.isEmpty(houseNumber)) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }
                builder.append(houseNumber);
            }
            return builder.toString();
        }
        return fullAddress;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Prints mediaType as it currently stands, so it shows -1 if getMediaType has not yet run.
     */
    @Override
    public String toString() {
        return "MediaItem{" +
                "mId=" + mediaId +
                ", mGuid='" + guid + '\'' +
                ", mCaption='" + caption + '\'' +
                ", mEditUri='" + editUri + '\'' +
                ", mContentUri='" + contentUri + '\'' +
                ", mThumbnailUri='" + thumbnailUri + '\'' +
                ", mScreennailUri='" + screennailUri + '\'' +
                ", mMicroThumbnailUri='" + microThumbnailUri + '\'' +
                ", mWeblink='" + weblink + '\'' +
                ", mMimeType='" + mimeType + '\'' +
                ", mDisplayMimeType='" + displayMimeType + '\'' +
                ", mMediaType=" + mediaType +
                ", mRole='" + role + '\'' +
                ", mDescription='" + description + '\'' +
                ", isFavorite=" + favorite +
                ", mLatitude=" + latitude +
                ", mLongitude=" + longitude +
                ", mReverseGeocodedLocation='" + reverseGeocodedLocation + '\'' +
                ", mDateTakenInMs=" + dateTakenMs +
                ", mTriedRetrievingExifDateTaken=" + triedExif +
                ", mDateModifiedInSec=" + dateModifiedSec +
                ", mDateAddedInSec=" + dateAddedSec +
                ", mDurationInSec=" + durationSec +
                ", mPrimingState=" + primingState +
                ", mClusteringState=" + clusteringState +
                ", mRotation=" + rotation +
                ", mThumbnailId=" + thumbnailId +
                ", mThumbnailFocusX=" + thumbnailFocusX +
                ", mThumbnailFocusY=" + thumbnailFocusY +
                ", mFilePath='" + filePath + '\'' +
                ", oldePath='" + oldPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                ", title='" + title + '\'' +
                ", size='" + size + '\'' +
                ", mParentMediaSet=" + parentMediaSet +
                ", address='" + address + '\'' +
                ", fullAddress='" + fullAddress + '\'' +
                ", dateTaken=" + dateTaken +
                ", encryptTime=" + encryptTime +
                ", trashTime=" + trashTime +
                ", deleteTime=" + deleteTime +
                ", excludeTime=" + excludeTime +
                ", finger=" + finger +
                ", grayAvg=" + grayAvg +
                ", redAvg=" + redAvg +
                ", greenAvg=" + greenAvg +
                ", blueAvg=" + blueAvg +
                ", lastModify=" + lastModify +
                ", bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", collectTime=" + collectTime +
                '}';
    }

    public int getGrayAvg() {
        return grayAvg;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getGreenAvg() {
        return greenAvg;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getHeight() {
        return height;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setParentMediaSet(MediaSet parentMediaSet) {
        this.parentMediaSet = parentMediaSet;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setRedAvg(int redAvg) {
        this.redAvg = redAvg;
    }

    public  int height;

    /**
     * Returns the cached text first. Otherwise it asks the geocoder for (latitude, longitude) with
     * 2 as the third argument and caches the reply. When the geocoder is null or hasLocation is
     * false, it returns null and caches nothing, so a later call that has a geocoder can still
     * fill the cache. A null reply also leaves the cache empty, so the next call asks again.
     */
    public String getReverseGeocodedLocation(ReverseGeocoder rev) {
        if (reverseGeocodedLocation != null) return reverseGeocodedLocation;
        if (rev == null || !hasLocation()) return null;
        reverseGeocodedLocation = rev.getAddressText(latitude, longitude, 2);
        return reverseGeocodedLocation;
    }
}
