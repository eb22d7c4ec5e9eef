/*
 * Reads a fixed set of EXIF tags from an image file into strings and turns them into display text.
 * fromPath is the only place that fills an instance: it copies raw tag values through the setters.
 * Each getter then formats its raw string when called, and returns null when the tag was absent.
 * The flash and white balance getters take their text from string resources, so they need a
 * Context. The resolution getter rewrites the stored x and y values the first time it runs.
 */
package photo.view.hd.gallery.entity;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

import photo.view.hd.gallery.R;

public class ExifInfo {

    private String fNumber;
    private String exposureTime;
    private String  flash;
    private String focalLength;
    private String iso;
    private String resolutionUnit;
    private String xResolution;
    private String yResolution;
    private String whiteBalance;

    /**
     * ExifInterface.getAttribute returns null for a missing tag, so each absent tag leaves its
     * field null. If the file cannot be opened or read, the IOException is printed and a non-null
     * object is still returned, with every field not yet set left null.
     */
    public static ExifInfo fromPath(String path) {
        ExifInfo exif = new ExifInfo();
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            exif.setFocalLength(exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            exif.setFNumber(exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER));
            exif.setIso(exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
            exif.setWhiteBalance(exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
            exif.setFlash(exifInterface.getAttribute(ExifInterface.TAG_FLASH));
            exif.setExposureTime(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            // The three resolution tags are read only on API 24 and above. On older devices they
            // stay null, so getResolution returns null there.
            if (Build.VERSION.SDK_INT >= 24) {

                exif.setResolutionUnit(exifInterface.getAttribute(ExifInterface.TAG_RESOLUTION_UNIT));
                exif.setXResolution(exifInterface.getAttribute(ExifInterface.TAG_X_RESOLUTION));
                exif.setYResolution(exifInterface.getAttribute(ExifInterface.TAG_Y_RESOLUTION));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return exif;
    }
    public String getFNumber() {
        return fNumber;
    }

    /**
     * Treats the stored value as seconds and shows it as a fraction when its reciprocal rounds
     * above 1. For "0.008", 1/0.008 is 125, giving "1/125 s". For "0.5" the result is "1/2 s". For
     * "2", 1/2 rounds to 1 (Math.round(0.5f) is 1), so the value stays "2 s".
     */
    public String getExposureTime() {

        if(exposureTime==null){
            return exposureTime;
        }
         float x = 1/ Float.valueOf(exposureTime);
        if (Math.round(x) <= 1) {
            return exposureTime + " s";
        }
        return "1/" + Math.round(x) + " s";
    }

    /**
     * Parses the raw tag as a decimal integer; a null tag stays null.
     */
    public String getFlashText(Context context) {
        if(flash==null){
            return flash;
        }
        int f = Integer.valueOf(flash);
        // Bit 0 is the fired flag: any value with it set shows the on text. Others, including 0, show off.
        if((f & 1) != 0){
            return  context.getResources().getString(R.string.detail_flash_on);

        }else{
            return  context.getResources().getString(R.string.detail_flash_off);
        }

    }
    /**
     * Expects the rational form numerator/denominator that ExifInterface returns for this tag, and
     * divides the two parts, so "4500/1000" gives "4.5mm".
     */
    public String getFocalLength() {
        if(focalLength==null){
            return focalLength;
        }

        String [] values = focalLength.split("/");
        float numerator = Float.valueOf(values[0]);
        float denominator = Float.valueOf(values[1]);
        return String.valueOf(numerator/denominator)+ "mm";
    }

    public String getIso() {
        return iso;
    }



    /**
     * Returns null unless both x and y are present. Each value keeps only the part before its
     * first slash, and that shortened value is written back to its field, so later calls start
     * from it. With x "72/1", y "72/1" and unit "2" the result is "72ppi". With x "300/1", y
     * "72/1" and unit "3" it is "300 * 72".
     */
    public String getResolution() {

        if(xResolution==null||yResolution==null){
            return null;
        }
        if(xResolution.contains("/")){
            xResolution = xResolution.substring(0,xResolution.indexOf("/"));
        }
        if(yResolution.contains("/")){
            yResolution = yResolution.substring(0,yResolution.indexOf("/"));
        }

        if(resolutionUnit!=null&&"2".equals(resolutionUnit)) {// resolution unit 2 is inches
            if (xResolution.equals(yResolution)) {
                return xResolution + "ppi";
            } else {
                return xResolution + "ppi * " + yResolution + "ppi";
            }
        }else {
            if (xResolution.equals(yResolution)) {
                return xResolution;
            } else {
                return xResolution + " * " + yResolution;
            }
        }

    }

    /**
     * A raw value of "0" maps to the auto text; every other non-null value maps to manual.
     */
    public String getWhiteBalanceText(Context context) {
        if(whiteBalance==null){
            return whiteBalance;
        }

        if(whiteBalance.equals("0")){
            return context.getResources().getString(R.string.detail_white_balance_auto);
        }else{
            return context.getResources().getString(R.string.detail_white_balance_manual);
        }


    }
    public void setFNumber(String fNumber) {
        this.fNumber = fNumber;
    }

    public void setExposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    public void setFlash(String flash) {
        this.flash = flash;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setResolutionUnit(String resolutionUnit) {
        this.resolutionUnit = resolutionUnit;
    }

    public void setXResolution(String xResolution) {
        this.xResolution = xResolution;
    }

    public void setYResolution(String yResolution) {
        this.yResolution = yResolution;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

}
