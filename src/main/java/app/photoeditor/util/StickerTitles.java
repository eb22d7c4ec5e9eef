/*
 * Maps a group name from data to a localized string resource, and returns the name unchanged when
 * no case matches.
 */
package app.photoeditor.util;

import app.photoeditor.R;
import android.content.Context;


/**
 * 分组名称本地化映射 - 将英文分组名转为当前语言的字符串资源。
 * 未匹配的名称原样返回。
 */
public class StickerTitles {
    public static String getStickerTitle(Context context, String name) {
        int resId;
        // A String switch compares with equals, so matching is exact and case-sensitive:
        // "Christmas" is translated, but "christmas" or "Christmas " is returned as is. A null
        // name throws NullPointerException here, so callers must pass a non-null name.
        switch (name) {
            case "Christmas":
                resId = R.string.titleChristmas;
                break;
            case "Kitten":
                resId = R.string.titleKitten;
                break;
            case "Mood":
                resId = R.string.titleMood;
                break;
            case "Marble":
                resId = R.string.titleMarble;
                break;
            case "Painting":
                resId = R.string.titlePainting;
                break;
            case "Cat":
                resId = R.string.titleCat;
                break;
            case "Panda":
                resId = R.string.titlePanda;
                break;
            case "Accessories":
                resId = R.string.titleAccessories;
                break;
            case "Cartoon":
                resId = R.string.titleCartoon;
                break;
            case "Color Cartoon":
                resId = R.string.titleColorCartoon;
                break;
            case "Graphics":
                resId = R.string.titleGraphics;
                break;
            case "Animal Family":
                resId = R.string.titleAnimalFamily;
                break;
            case "Love Story":
                resId = R.string.titleLoveStory;
                break;
            case "Texture":
                resId = R.string.titleTexture;
                break;
            case "Festival":
                resId = R.string.titleFestival;
                break;
            case "Halloween":
                resId = R.string.titleHalloween;
                break;
            case "Winter Holiday":
                resId = R.string.titleWinterHoliday;
                break;
            case "Sunny Doll":
                resId = R.string.titleSunnyDoll;
                break;
            case "Shining":
                resId = R.string.titleShining;
                break;
            case "Summer":
                resId = R.string.titleSummer;
                break;
            // Any name outside these twenty cases ends up here and is shown untranslated, in
            // whatever language the data supplies it.
            default:
                return name;
        }
        // Reached only after a case has set resId; getString resolves it for the context's current
        // locale, so the same name gives different text per language.
        return context.getString(resId);
    }
}
