package app.photoeditor.util;

import android.content.Context;

import app.photoeditor.StringRes;

/**
 * 分组名称本地化映射 - 将英文分组名转为当前语言的字符串资源。
 * 未匹配的名称原样返回。
 */
public class StickerTitles {
    /**
     * Matching is exact and case-sensitive: "Cat" is localized, but "cat" is returned unchanged. A
     * null name throws, because a string switch calls hashCode on it. A new group needs both a
     * case here and a string resource.
     */
    public static String getStickerTitle(Context context, String name) {
        int resId;
        switch (name) {
            case "Christmas":
                resId = StringRes.titleChristmas;
                break;
            case "Kitten":
                resId = StringRes.titleKitten;
                break;
            case "Mood":
                resId = StringRes.titleMood;
                break;
            case "Marble":
                resId = StringRes.titleMarble;
                break;
            case "Painting":
                resId = StringRes.titlePainting;
                break;
            case "Cat":
                resId = StringRes.titleCat;
                break;
            case "Panda":
                resId = StringRes.titlePanda;
                break;
            case "Accessories":
                resId = StringRes.titleAccessories;
                break;
            case "Cartoon":
                resId = StringRes.titleCartoon;
                break;
            case "Color Cartoon":
                resId = StringRes.titleColorCartoon;
                break;
            case "Graphics":
                resId = StringRes.titleGraphics;
                break;
            case "Animal Family":
                resId = StringRes.titleAnimalFamily;
                break;
            case "Love Story":
                resId = StringRes.titleLoveStory;
                break;
            case "Texture":
                resId = StringRes.titleTexture;
                break;
            case "Festival":
                resId = StringRes.titleFestival;
                break;
            case "Halloween":
                resId = StringRes.titleHalloween;
                break;
            case "Winter Holiday":
                resId = StringRes.titleWinterHoliday;
                break;
            case "Sunny Doll":
                resId = StringRes.titleSunnyDoll;
                break;
            case "Shining":
                resId = StringRes.titleShining;
                break;
            case "Summer":
                resId = StringRes.titleSummer;
                break;
            // Unknown names pass through as their own title.
            default:
                return name;
        }
        return context.getString(resId);
    }
}
