/*
 * Checks every collage template for photo counts one to nine by parsing its detail string into
 * cells in unit coordinates. Each template needs one cell per photo, each inside the unit square
 * with positive size, no two overlapping beyond a 1e-4 tolerance, and areas summing to 1. Together
 * these mean the cells cover the collage without gaps or overlaps. It also checks that repeated
 * calls return the same item objects and that a count of ten yields no template.
 */
package com.prisario.photoeditor.myview.template.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.prisario.photoeditor.myview.template.entity.PhotoCountType;
import com.prisario.photoeditor.myview.template.entity.TemplateItem;

/** The templates the collage rests on: one cell a photo, tiling the whole collage. */
@RunWith(RobolectricTestRunner.class)
public class TemplateProviderTest {

    @Test
    public void everyCountFromOneToNineHasTemplatesWhoseCellsTileTheCollage() {
        Context context = RuntimeEnvironment.getApplication();
        for (int count = 1; count <= 9; count++) {
            PhotoCountType type = TemplatePicker.photoCountOf(count);
            List<TemplateItem> templates = TemplateProvider.getInstance(context).getTemplates(type);
            assertFalse(templates.isEmpty());
            for (TemplateItem template : templates) {
                List<RectF> cells = TemplateProvider.parseCells(template.getDetails());
                // The detail string is the failure message, so a broken template names itself.
                assertEquals(template.getDetails(), count, cells.size());
                float area = 0;
                for (int i = 0; i < cells.size(); i++) {
                    RectF cell = cells.get(i);
                    assertTrue(cell.left >= 0 && cell.top >= 0 && cell.right <= 1 && cell.bottom <= 1);
                    assertTrue(cell.width() > 0 && cell.height() > 0);
                    area += cell.width() * cell.height();
                    for (int j = i + 1; j < cells.size(); j++) {
                        RectF other = cells.get(j);
                        // Pulling each far edge in by 1e-4 lets cells that only share an edge,
                        // such as [0, 0.5] and [0.5, 1], count as apart despite float rounding.
                        boolean overlap = cell.left < other.right - 1e-4 && other.left < cell.right - 1e-4
                                && cell.top < other.bottom - 1e-4 && other.top < cell.bottom - 1e-4;
                        assertFalse(template.getDetails(), overlap);
                    }
                }
                // With no overlap and all cells inside the unit square, a total of 1 leaves no
                // gap: two halves give 0.5 + 0.5.
                assertEquals(template.getDetails(), 1f, area, 1e-4);
                assertTrue(template.getSource().endsWith(".png"));
            }
            // the same items every time, so a list can find the collage's template in them
            assertSame(templates.get(0), TemplateProvider.getInstance(context).getTemplates(type).get(0));
            // pickTemplate at index 0 must return the provider's first item, the very same object.
            assertSame(templates.get(0), TemplatePicker.pickTemplate(context, type, 0));
        }
        assertEquals(null, TemplatePicker.pickTemplate(context, TemplatePicker.photoCountOf(10), 0));
    }
}
