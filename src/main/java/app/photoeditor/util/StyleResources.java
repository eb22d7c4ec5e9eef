/*
 * Static tables the editor reads: eight background texture drawables, fifteen text-sticker style
 * drawables with matching thumbnails, and a factory for the adjustment slider filters. The two
 * style arrays are parallel, so index i of one pairs with index i of the other. A new style must
 * be added to both at the same position. The array getters return the shared arrays themselves, so
 * a caller writing into one changes it for every other reader.
 */
package app.photoeditor.util;

import java.util.ArrayList;

import app.photo.editor.R;
import app.photo.editor.edit.filter.BrightnessItem;
import app.photo.editor.edit.filter.ColorTempItem;
import app.photo.editor.edit.filter.ContrastItem;
import app.photo.editor.edit.filter.HighlightItem;
import app.photo.editor.edit.filter.SaturationItem;
import app.photo.editor.edit.filter.ShadowItem;
import app.photo.editor.edit.filter.SharpnessItem;
import app.photo.editor.edit.filter.gpu.GpuFilter;

/**
 * Fixed style tables: the seven adjustment sliders, the text-sticker background styles with their
 * thumbnails, and the background textures.
 */
public class StyleResources {

    /**
     * BackgroundPanel tags its swatches with these indexes and looks the drawable up again on tap,
     * so reordering changes which texture a swatch applies.
     */
    public static final int[] TEXTURES = {
            R.drawable.texture_0, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
            R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7};

    /**
     * Must stay the same length as STYLE_ICONS, with entries in matching order.
     */
    private static final int[] STYLE_IDS = {
            R.drawable.text_style_0, R.drawable.text_style_1, R.drawable.text_style_2, R.drawable.text_style_3,
            R.drawable.text_style_4, R.drawable.text_style_5, R.drawable.text_style_6, R.drawable.text_style_7,
            R.drawable.text_style_8, R.drawable.text_style_9, R.drawable.text_style_10, R.drawable.text_style_11,
            R.drawable.text_style_12, R.drawable.text_style_13, R.drawable.text_style_14};

    private static final int[] STYLE_ICONS = {
            R.drawable.text_style_thumb_0, R.drawable.text_style_thumb_1, R.drawable.text_style_thumb_2, R.drawable.text_style_thumb_3,
            R.drawable.text_style_thumb_4, R.drawable.text_style_thumb_5, R.drawable.text_style_thumb_6, R.drawable.text_style_thumb_7,
            R.drawable.text_style_thumb_8, R.drawable.text_style_thumb_9, R.drawable.text_style_thumb_10, R.drawable.text_style_thumb_11,
            R.drawable.text_style_thumb_12, R.drawable.text_style_thumb_13, R.drawable.text_style_thumb_14};

    /**
     * New slider filters on every call, in tab order: brightness, highlight, shadow, contrast,
     * saturation, sharpen, warmth.
     */
    public static ArrayList<GpuFilter> getAdjustFilters() {
        // Callers rely on list position matching the tab, so the order of the add calls below is
        // part of the contract.
        ArrayList<GpuFilter> filters = new ArrayList<>();
        filters.add(new BrightnessItem());
        filters.add(new HighlightItem());
        filters.add(new ShadowItem());
        filters.add(new ContrastItem());
        // SaturationItem and ColorTempItem each take a constructor argument that is passed as null
        // here.
        filters.add(new SaturationItem(null));
        filters.add(new SharpnessItem());
        filters.add(new ColorTempItem(null));
        return filters;
    }

    /**
     * Text-sticker backgrounds; index 0 is the plain (transparent) style.
     */
    public static int[] getStyleIds() {
        // Returns the array itself, not a copy.
        return STYLE_IDS;
    }

    /**
     * The thumbnails of getStyleIds(), at the same positions.
     */
    public static int[] getStyleIcons() {
        // Also the array itself; its length matches getStyleIds().
        return STYLE_ICONS;
    }
}
