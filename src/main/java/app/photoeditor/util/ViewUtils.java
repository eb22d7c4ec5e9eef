/*
 * Gathers small UI and storage helpers: a styled loading spinner, filling an empty-state layout,
 * confirm and notice dialogs whose message text is recoloured after showing, removal of temporary
 * editing files, and a free-space query on external storage that reports unusable states as
 * negative codes.
 */
package app.photoeditor.util;

import app.photoeditor.R;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Environment;
import android.os.StatFs;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.MosaicActivity;
import com.lb.library.DensityUtil;
import com.lb.library.FileUtil;


import java.io.File;

/**
 * UI 辅助方法：空状态显示、对话框、临时文件清理、存储空间查询等通用操作。
 */
public class ViewUtils {

    public static CircularProgressDrawable createLoadingIndicator(Context context) {
        // The stroke of 5 dp and the radius of 20 dp are converted to pixels for the current
        // screen density.
        CircularProgressDrawable indicator = new CircularProgressDrawable(context);
        indicator.setStrokeWidth(DensityUtil.dp2px(context, 5.0F));
        indicator.setStrokeCap(Paint.Cap.ROUND);
        indicator.setCenterRadius(DensityUtil.dp2px(context, 20.0F));
        indicator.setColorSchemeColors(context.getResources().getColor(R.color.progressColor));
        return indicator;
    }

    /**
     * The layout must contain views with the ids emptyImage and emptyText; otherwise findViewById
     * returns null and the call on the cast result throws.
     */
    public static void showEmptyState(LinearLayout layout, int imageRes, int textRes) {
        ((AppCompatImageView) layout.findViewById(R.id.emptyImage)).setImageResource(imageRes);
        ((TextView) layout.findViewById(R.id.emptyText)).setText(textRes);
    }

    public static void showEmptyStateText(LinearLayout layout, int imageRes, String text) {
        ((AppCompatImageView) layout.findViewById(R.id.emptyImage)).setImageResource(imageRes);
        ((TextView) layout.findViewById(R.id.emptyText)).setText(text);
    }

    public static void showConfirmDialog(Context context, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        // The positive button reuses the title string confirmTitle as its label.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.confirmTitle).setMessage(R.string.confirmMessage).setPositiveButton(R.string.confirmTitle, confirmListener).setNegativeButton(R.string.confirmCancel, cancelListener).show();
        tintDialogMessage(dialog, context);
    }

    public static void showNoticeDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.noticeTitle).setMessage(R.string.noticeMessage).setPositiveButton(R.string.noticeButton, null).show();
        tintDialogMessage(dialog, context);
    }

    /**
     * Must be called after show(): the dialog builds its views when shown, so before that the
     * message view is null.
     */
    public static void tintDialogMessage(AlertDialog dialog, Context context) {
        ((TextView) dialog.findViewById(android.R.id.message)).setTextColor(context.getResources().getColor(R.color.dialogMessageColor));
    }

    /** 删除马赛克、裁剪的临时文件以及应用目录下的 Camera 目录。 */
    public static void clearTempFiles() {
        FileUtil.delete(new File(MosaicActivity.TEMP_PATH));
        FileUtil.delete(new File(CropActivity.TEMP_PATH));
        FileUtil.delete(new File(MediaStoreHelper.getAppFolderPath("/Camera")));
    }

    /**
     * 计算外部存储可用空间（字节）。
     * 存储正在检查时返回 -2，未挂载时返回 -1，读取失败时返回 -3。
     */
    public static long getAvailableStorage() {
        String state = Environment.getExternalStorageState();
        // "checking" and "mounted" are the values of Environment.MEDIA_CHECKING and MEDIA_MOUNTED;
        // negative results keep these status codes apart from real sizes, which are never
        // negative.
        if ("checking".equals(state)) {
            return -2L;
        }
        if (!"mounted".equals(state)) {
            return -1L;
        }
        long availableBlocks;
        long blockSize;
        try {
            StatFs stat = new StatFs(MediaStoreHelper.externalStorageRoot);
            // The long getters are used so block counts on large volumes do not overflow int.
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        } catch (Exception e) {
            e.printStackTrace();
            return -3L;
        }
        // The byte count is blocks times block size, e.g. 1,000 free blocks of 4,096 bytes give
        // 4,096,000 bytes.
        return availableBlocks * blockSize;
    }
}
