package com.prisario.photoeditor.myview.template.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.prisario.photoeditor.myview.template.entity.PhotoCountType;
import com.prisario.photoeditor.myview.template.entity.TemplateItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The collage templates, read once from assets/template/templates.txt. Each line gives a photo
 * count and its cells on a 12 x 12 grid ("l,t,r,b; l,t,r,b; ..."); an item keeps that cell list
 * as its details and, as its source, a thumbnail of the cells drawn once into the cache folder.
 * The same items are returned on every call, so a list can find the current template by identity.
 */
public class TemplateProvider {
    /** The grid the cells are given on. */
    public static final float GRID = 12f;
    private static final int THUMB_SIZE = 96;
    private static TemplateProvider instance;

    private final Map<PhotoCountType, List<TemplateItem>> templates = new EnumMap<>(PhotoCountType.class);

    private TemplateProvider(Context context) {
        for (PhotoCountType type : PhotoCountType.values()) {
            templates.put(type, new ArrayList<TemplateItem>());
        }
        File thumbDir = new File(context.getCacheDir(), "template");
        thumbDir.mkdirs();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("template/templates.txt"), "UTF-8"))) {
            String line;
            int id = 0;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int colon = line.indexOf(':');
                int count = Integer.parseInt(line.substring(0, colon).trim());
                List<TemplateItem> list = templates.get(TemplatePicker.photoCountOf(count));
                TemplateItem item = new TemplateItem();
                item.setId(id);
                item.setName(count + "-" + (list.size() + 1));
                item.setDetails(line.substring(colon + 1).trim());
                File thumb = new File(thumbDir, "template_" + id + ".png");
                if (!thumb.exists()) {
                    writeThumbnail(parseCells(item.getDetails()), thumb);
                }
                item.setSource(thumb.getAbsolutePath());
                item.setPreview(item.getSource());
                list.add(item);
                id++;
            }
        } catch (IOException e) {
            throw new IllegalStateException("templates missing from assets", e);
        }
    }

    public static synchronized TemplateProvider getInstance(Context context) {
        if (instance == null) {
            instance = new TemplateProvider(context.getApplicationContext());
        }
        return instance;
    }

    public List<TemplateItem> getTemplates(PhotoCountType type) {
        return templates.get(type);
    }

    /**
     * The cells of a template's details as fractions of the collage (0..1).
     */
    public static List<RectF> parseCells(String details) {
        List<RectF> cells = new ArrayList<>();
        for (String cell : details.split(";")) {
            String[] v = cell.trim().split(",");
            cells.add(new RectF(Float.parseFloat(v[0].trim()) / GRID, Float.parseFloat(v[1].trim()) / GRID,
                    Float.parseFloat(v[2].trim()) / GRID, Float.parseFloat(v[3].trim()) / GRID));
        }
        return cells;
    }

    // White cells with a small gap on a clear ground; the template list tints them.
    private static void writeThumbnail(List<RectF> cells, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        float gap = 3;
        for (RectF cell : cells) {
            canvas.drawRect(cell.left * THUMB_SIZE + gap, cell.top * THUMB_SIZE + gap,
                    cell.right * THUMB_SIZE - gap, cell.bottom * THUMB_SIZE - gap, paint);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bitmap.recycle();
    }
}
