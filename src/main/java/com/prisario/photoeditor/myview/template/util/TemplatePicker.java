/*
 * Maps a photo count to its PhotoCountType and picks a TemplateItem for that type from the list
 * TemplateProvider returns. photoCountOf returns null for counts outside 1 to 9, and pickTemplate
 * returns null for a null type before any lookup is made.
 */
package com.prisario.photoeditor.myview.template.util;

import android.content.Context;

import com.prisario.photoeditor.myview.template.entity.PhotoCountType;
import com.prisario.photoeditor.myview.template.entity.TemplateItem;

import java.util.List;
import java.util.Random;

/**
 * 模板工厂类
 */
public class TemplatePicker {

    /**
     * Shared generator used only for the random fallback choice.
     */
    private static final Random random = new Random();

    public static TemplateItem pickTemplate(Context context, PhotoCountType photoCountType, int position) {
        if (photoCountType == null) {
            return null;
        }
        //根据count 选择对用的模板id
        List<TemplateItem> listTemplate = TemplateProvider.getInstance(context).getTemplates(photoCountType);
        // A negative or too-large position picks a random template. With 5 templates, position 7
        // returns one of indices 0 to 4. An empty list makes nextInt(0) throw
        // IllegalArgumentException.
        if (position < 0 || position >= listTemplate.size()) {
            int l = listTemplate.size();
            int index = random.nextInt(l);
            return listTemplate.get(index);
        } else {
            return listTemplate.get(position);
        }
    }

    /**
     * Returns the enum for 1 to 9. Any other count, including 0 and negatives, matches no case and
     * returns null.
     */
    public static PhotoCountType photoCountOf(int count) {
        PhotoCountType photoCountType = null;
        switch (count) {
            case 1:
                photoCountType = PhotoCountType.ONE_PHOTO;
                break;
            case 2:
                photoCountType = PhotoCountType.TWO_PHOTO;
                break;
            case 3:
                photoCountType = PhotoCountType.THREE_PHOTO;
                break;
            case 4:
                photoCountType = PhotoCountType.FOUR_PHOTO;
                break;
            case 5:
                photoCountType = PhotoCountType.FIVE_PHOTO;
                break;
            case 6:
                photoCountType = PhotoCountType.SIX_PHOTO;
                break;
            case 7:
                photoCountType = PhotoCountType.SEVEN_PHOTO;
                break;
            case 8:
                photoCountType = PhotoCountType.EIGHT_PHOTO;
                break;
            case 9:
                photoCountType = PhotoCountType.NINE_PHOTO;
                break;
        }
        return photoCountType;
    }
}
