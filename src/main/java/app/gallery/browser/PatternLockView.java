/*
 * Runs a 3x3 pattern lock drawn on a GL view. It either records a new pattern twice or checks a
 * drawn pattern against the one stored in AppSettings. Touches reach onTouch, which forwards them
 * to each cell and then to handleTouch; handleTouch grows an ordered list of cell indices and line
 * segments, and on release verifyInput turns that list into a digit string and acts on mode. Error
 * text, a one-second block and, after five wrong checks, a CountdownHelper countdown all feed
 * messageText, which onDraw paints each frame along with the trace bitmap. The constructor runs
 * layoutCells, which builds the paint and labels that onDraw and isResetTouched read.
 */
package app.gallery.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.lb.library.ScreenUtil;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.texture.BitmapTexture;
import app.gallery.texture.TextLabel;
import app.gallery.touch.Allocator;
import app.gallery.touch.MainThreadPoster;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.SetSecurityActivtiy;
import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.entity.FloatRect;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.CountdownHelper;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.view.GalleryGLView;

// 3x3 手势解锁界面：负责模式切换、坐标位图输入、安全检查和重置入口。
public class PatternLockView extends Widget implements CountdownHelper.CountdownListener {
    /**
     * Static, so every instance shares it. layoutCells overwrites it with a seventh of the screen
     * height, and it spaces the grid rows, the label rows and the reset hit area.
     */
    private static int rowHeight = 220;
    /**
     * These styles are static and shared by all instances. initStyles fills them, and verifyInput
     * changes styleError's text size per mode.
     */
    private static final TextLabel.TextStyle styleLockTip = new TextLabel.TextStyle();
    private static final TextLabel.TextStyle styleConfirm = new TextLabel.TextStyle();
    private static final TextLabel.TextStyle styleSmall = new TextLabel.TextStyle();
    private static final TextLabel.TextStyle styleError = new TextLabel.TextStyle();

    /**
     * Callbacks to the owner: onUnlock after a correct check or a confirmed new pattern, and
     * onBack when the tenth cell is pressed.
     */
    public interface PatternListener {
        void onUnlock();

        void onBack();
    }

    private BrowserOverlay host;
    private boolean compact;
    /**
     * Nine grid cells indexed 0 to 8 row by row. When no password exists yet there is also a tenth
     * cell at index 9 that acts as a back button; it is dropped once a pattern is in use.
     */
    private List<PatternCell> cells = new ArrayList();
    private Paint linePaint;
    private FloatRect currentLine = new FloatRect();
    private List<FloatRect> lines = new ArrayList();
    private int screenWidth;
    private int screenHeight;
    private int widthDiff;
    private PatternListener listener;
    private TextLabel tipText;
    private TextLabel messageText;
    private TextLabel resetText;
    private TextLabel switchText;
    /**
     * Index of the last cell joined in the current stroke, or -1 before the stroke reaches any
     * cell.
     */
    private int lastCell = -1;
    /**
     * Cell indices of the current stroke in the order they were joined; cleared on every release.
     */
    private List<Integer> selected2 = new ArrayList();
    private String firstPattern;
    private String confirmPattern;
    private boolean showReset;
    /**
     * Set once the stroke reaches a cell, after which moves stretch the open segment to the
     * finger.
     */
    private boolean moved;
    /**
     * 0 asks for a new pattern, 1 asks to repeat it, and 2 checks against the stored pattern;
     * updateMessage picks the prompt from it.
     */
    private int mode;
    private int maxErrors = 5;
    private int errorCount;
    /**
     * While true, onTouch swallows all input without updating cells or the trace.
     */
    private boolean blocked;
    private Context context;
    /**
     * Runs on the main looper. Messages 1000 and 2000 both lift the block and restore the prompt
     * for the current mode; verifyInput posts 1000 one second after showing an error.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper()) { // from class: app.gallery.browser.PatternLockView.1
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    PatternLockView.this.blocked = false;
                    PatternLockView.this.updateMessage();
                    return;
                case 2000:
                    PatternLockView.this.blocked = false;
                    PatternLockView.this.updateMessage();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Cell count and layout depend on password state at construction. context is stored first
     * because layoutCells reads this.context for resources and screen size.
     */
    public PatternLockView(Context context, BrowserOverlay host2) {
        this.context = context;
        this.host = host2;
        buildCells(context);
        layoutCells(context, false);
    }

    /**
     * Finds an unselected cell whose center, cut to whole pixels, equals the midpoint of the
     * segment. A stroke from cell 0 straight to cell 2 can therefore pick up cell 1 between them.
     * Only exact pixel equality counts, and -1 is returned when no cell matches.
     */
    private int findCellOnLine(FloatRect line) {
        for (int i = 0; i < this.cells.size(); i++) {
            if (!this.selected2.contains(Integer.valueOf(i))) {
                PatternCell cell = this.cells.get(i);
                int x1 = (int) (cell.posX + (cell.getWidth() / 2.0f));
                int y1 = (int) (cell.posY + (cell.getHeight() / 2.0f));
                int lefmin = (int) Math.min(line.getRight(), line.getLeft());
                int topmin = (int) Math.min(line.getTop(), line.getBottom());
                int centerX = (int) (lefmin + (Math.abs(line.getRight() - line.getLeft()) / 2.0f));
                int centerY = (int) (topmin + (Math.abs(line.getTop() - line.getBottom()) / 2.0f));
                if (x1 == centerX && y1 == centerY) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first cell whose rectangle, edges included, holds the point, or -1. Index 9 is
     * the back cell when it exists.
     */
    private int hitCell(float x, float y) {
        for (int i = 0; i < this.cells.size(); i++) {
            PatternCell cell = this.cells.get(i);
            float cellX = cell.posX;
            float cellY = cell.posY;
            float cellW = cell.getWidth();
            float cellH = cell.getHeight();
            if (x >= cellX && x <= cellX + cellW && y >= cellY && y <= cellY + cellH) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles a finished stroke by mode and returns a flag that handleTouch ignores. A stroke of
     * fewer than four cells is rejected in every mode. Mode 2 compares the key with the stored
     * pattern. Modes 0 and 1 store the first drawing, then compare the second with it and save it
     * if the two are equal.
     */
    private boolean verifyInput() {
        // Check mode uses larger error text. The style is static, so the size stays until the next
        // verify.
        if (this.mode == 2) {
            styleError.textSize = DimenUtils.spToPx(18);
        } else {
            styleError.textSize = DimenUtils.spToPx(13);
        }
        // A stroke of one to three cells shows the minimum-length error, blocks input for one
        // second and discards any half-made new pattern; check mode keeps mode 2.
        if (this.selected2.size() < 4) {
            this.blocked = true;
            this.messageText = new TextLabel(this.context.getResources().getString(R.string.least_draw_four_point), styleError);
            this.delayHandler.sendEmptyMessageDelayed(1000, 1000L);
            if (this.mode != 2) {
                this.mode = 0;
            }
            this.firstPattern = null;
            this.confirmPattern = null;
            return true;
        } else if (this.mode == 2) {
            String pattern = AppSettings.getInstance().getPatternSafePassword();
            // Compares digit strings, so a drawing of 0,1,2,5 matches only a stored "0125".
            if (!TextUtils.equals(patternKey(), pattern)) {
                this.errorCount++;
                // The fifth wrong check starts the countdown and drops any pending unblock
                // message, so the block lasts until onFinish2 rather than one second.
                if (this.errorCount >= 5) {
                    this.delayHandler.removeMessages(1000);
                    CountdownHelper.getInstance().start();
                    this.blocked = true;
                    return true;
                }
                // Shows the attempts left as maxErrors minus errorCount, e.g. 2 after the third
                // miss, then unblocks after one second.
                this.messageText = new TextLabel(this.context.getResources().getString(R.string.pwd_not_match_02, Integer.valueOf(this.maxErrors - this.errorCount)), styleError);
                this.delayHandler.sendEmptyMessageDelayed(1000, 1000L);
                this.firstPattern = null;
                this.confirmPattern = null;
                this.mode = 2;
                return true;
            }
            // Marks the tenth cell selected and removes it, so after unlocking the back cell
            // neither draws nor takes hits.
            if (this.cells.size() > 9) {
                this.cells.get(this.cells.size() - 1).setSelected(true);
                this.cells.remove(this.cells.size() - 1);
            }
            this.listener.onUnlock();
            // When AppConfig.flagV is set, posts Allocator.create() to the main thread; the result
            // is false either way.
            if (AppConfig.flagV) {
                MainThreadPoster.getInstance().post(Allocator.create());
                return false;
            }
            return false;
        } else {
            // With no first pattern yet, this stroke becomes it, and mode 0 moves to 1 with the
            // confirm prompt.
            if (this.firstPattern == null || this.firstPattern.equals("")) {
                commitPattern();
                if (this.mode == 0) {
                    this.mode = 1;
                    updateMessage();
                    return false;
                }
                return false;
            }
            commitPattern();
            // The second stroke is stored as confirmPattern. On a match, the UI handler of the
            // context, which must be a MainActivity, opens SetSecurityActivtiy at once and calls
            // onUnlock a second later. Meanwhile the pattern is saved and mode turns to 2, so the
            // next stroke is checked.
            if (TextUtils.equals(this.firstPattern, this.confirmPattern)) {
                ((MainActivity) this.context).getUiHandler().post(new Runnable() { // from class: app.gallery.browser.PatternLockView.2
                    @Override // java.lang.Runnable
                    public void run() {
                        Intent intent = new Intent(PatternLockView.this.context, SetSecurityActivtiy.class);
                        ((MainActivity) PatternLockView.this.context).startActivity(intent);
                        if (AppConfig.flagV) {
                            MainThreadPoster.getInstance().post(Allocator.create());
                        }
                    }
                });
                ((MainActivity) this.context).getUiHandler().postDelayed(new Runnable() { // from class: app.gallery.browser.PatternLockView.3
                    @Override // java.lang.Runnable
                    public void run() {
                        PatternLockView.this.listener.onUnlock();
                    }
                }, 1000L);
                AppSettings.getInstance().setPatternSafePassword(this.confirmPattern);
                this.mode = 2;
                if (this.cells.size() > 9) {
                    this.cells.get(this.cells.size() - 1).setSelected(true);
                    this.cells.remove(this.cells.size() - 1);
                }
                return true;
            }
            // On a mismatch both drawings are discarded and setup starts again from mode 0.
            this.messageText = new TextLabel(this.context.getResources().getString(R.string.pattern_not_match), styleError);
            this.delayHandler.sendEmptyMessageDelayed(1000, 1000L);
            this.firstPattern = null;
            this.confirmPattern = null;
            this.mode = 0;
            return true;
        }
    }

    /**
     * Builds nine cells when any password exists, otherwise ten; layoutCells turns the tenth into
     * the back cell.
     */
    private void buildCells(Context context) {
        int totalCells = FileOperations.hasAnyPassword() ? 9 : 10;
        for (int i = 0; i < totalCells; i++) {
            PatternCell cell = new PatternCell();
            this.cells.add(cell);
        }
    }

    /**
     * Fills the shared label styles. In compact mode the maximum width is the screen height, and
     * onDraw shifts labels right by half the gap between width and height.
     */
    private void initStyles() {
        styleLockTip.align = 1;
        styleLockTip.textSize = DimenUtils.spToPx(16);
        styleLockTip.bold = true;
        styleLockTip.maxWidth = this.compact ? ScreenUtil.getScreenHeight(this.context) : ScreenUtil.getScreenWidth(this.context);
        styleLockTip.height = DimenUtils.dpToPx(100);
        styleLockTip.maxLines = 3;
        styleLockTip.padding = 0;
        styleConfirm.align = 1;
        styleConfirm.maxWidth = this.compact ? ScreenUtil.getScreenHeight(this.context) : ScreenUtil.getScreenWidth(this.context);
        styleConfirm.height = DimenUtils.dpToPx(100);
        styleConfirm.maxLines = 3;
        styleConfirm.textSize = DimenUtils.spToPx(14);
        styleConfirm.bold = true;
        styleConfirm.padding = 0;
        styleSmall.align = 1;
        styleSmall.maxWidth = this.compact ? ScreenUtil.getScreenHeight(this.context) : ScreenUtil.getScreenWidth(this.context);
        styleSmall.height = DimenUtils.dpToPx(64);
        styleSmall.maxLines = 3;
        styleSmall.textSize = DimenUtils.spToPx(14);
        styleSmall.bold = true;
        styleSmall.padding = 0;
        styleError.align = 1;
        styleError.maxWidth = this.compact ? ScreenUtil.getScreenHeight(this.context) : ScreenUtil.getScreenWidth(this.context);
        styleError.height = DimenUtils.dpToPx(64);
        styleError.maxLines = 3;
        styleError.textSize = DimenUtils.spToPx(14);
        styleError.bold = true;
        styleError.color = -65536;
        styleError.padding = 0;
    }

    /**
     * Joins the selected indices as decimal digits, e.g. 0,4,8,5 gives "0485". Grid indices are
     * single digits, so each key has only one reading. An empty stroke gives an empty string.
     */
    private String patternKey() {
        if (this.selected2.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.selected2.size(); i++) {
            builder.append(String.valueOf(this.selected2.get(i).intValue()));
        }
        return builder.toString();
    }

    /**
     * Hits the middle fifth of the screen width (40% to 60%) and a band that starts 1.5 rows above
     * the bottom and is as tall as the reset label. With width 1080, height 1400 and rowHeight
     * 200, that is x 432 to 648, starting at y 1100.
     */
    private boolean isResetTouched(float x, float y) {
        int centerX = this.screenWidth;
        float top = this.screenHeight - (rowHeight * 1.5f);
        float bottom = this.resetText.getHeight() + top;
        return x >= ((float) centerX) * 0.4f && x <= ((float) centerX) * 0.6f && y >= top && y <= bottom;
    }

    /**
     * The first stroke fills firstPattern; any later one overwrites confirmPattern until both are
     * cleared.
     */
    private void commitPattern() {
        if (this.firstPattern == null || this.firstPattern.equals("")) {
            this.firstPattern = patternKey();
        } else {
            this.confirmPattern = patternKey();
        }
    }

    /**
     * Rebuilds messageText for the mode. Modes 0 and 2 use the same text, but mode 2 uses the
     * larger tip style.
     */
    private void updateMessage() {
        if (this.mode == 0) {
            this.messageText = new TextLabel(this.context.getString(R.string.lock_check_pattern), styleConfirm);
        } else if (this.mode == 1) {
            this.messageText = new TextLabel(this.context.getString(R.string.lock_confirm_pattern), styleConfirm);
        } else if (this.mode == 2) {
            this.messageText = new TextLabel(this.context.getString(R.string.lock_check_pattern), styleLockTip);
        }
    }

    /**
     * Redoes the mode choice of layoutCells. When a secondary password exists, it also removes the
     * tenth cell if that cell is still there. showReset is only ever turned on here, never off.
     */
    public void loadSecurityMode() {
        if (FileOperations.hasSecondaryPassword()) {
            this.mode = 2;
            if (FileOperations.hasSecurityQuestion()) {
                this.showReset = true;
            }
            if (this.cells.size() == 10) {
                this.cells.get(this.cells.size() - 1).setSelected(true);
                this.cells.remove(this.cells.size() - 1);
            }
        } else {
            this.mode = 0;
        }
        updateMessage();
    }

    public void layoutCells(Context context, boolean compact) {
        this.compact = compact;
        // Screen size comes from MyApplication.launchCount and resumeCount, read as width and
        // height.
        this.screenWidth = MyApplication.launchCount;
        this.screenHeight = MyApplication.resumeCount;
        this.widthDiff = Math.abs(this.screenWidth - this.screenHeight);
        // Column c sits at quarterWidth*(c+1) minus 0.8 of the cell width, and row r at
        // rowHeight*(r+1)+bandTop. With width 1080, height 1400 and 48-pixel cells: quarterWidth
        // is 270, rowHeight 200 and bandTop 269, so columns start at 231.6, 501.6 and 771.6 and
        // rows at 469, 669 and 869.
        int quarterWidth = this.screenWidth / 4;
        rowHeight = this.screenHeight / 7;
        int bandTop = (int) (this.screenHeight / 5.2f);
        // Loops over a count taken from the password state now, so the cell list must hold at
        // least that many cells.
        int totalCells = FileOperations.hasAnyPassword() ? 9 : 10;
        for (int i = 0; i < totalCells; i++) {
            PatternCell cell = this.cells.get(i);
            cell.setImages(R.drawable.gesture_normal, R.drawable.gesture_press);
            cell.setSize(48.0f, 48.0f);
            // In compact mode only images and size are set; positions keep their earlier values.
            if (!compact) {
                if (i < 3) {
                    cell.setPosition((quarterWidth - (cell.getWidth() * 0.8f)) + (quarterWidth * i), rowHeight + bandTop);
                } else if (i < 6) {
                    int column = i - 3;
                    cell.setPosition((quarterWidth - (cell.getWidth() * 0.8f)) + (quarterWidth * column), (rowHeight * 2) + bandTop);
                } else if (i < 9) {
                    int column2 = i - 6;
                    cell.setPosition((quarterWidth - (cell.getWidth() * 0.8f)) + (quarterWidth * column2), (rowHeight * 3) + bandTop);
                } else {
                    // The tenth cell takes 60% of the password icon bitmap's size and goes below
                    // the grid at height/3 plus 4.8 tenths of the height, e.g. 466 + 672 = 1138
                    // for height 1400.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.password_icon);
                    cell.setImages(R.drawable.password_icon, R.drawable.password_icon_press);
                    cell.setSize(bitmap.getWidth() * 0.6f, bitmap.getHeight() * 0.6f);
                    cell.setPosition((quarterWidth * 2) - (cell.getWidth() * 0.8f), (this.screenHeight / 3) + (this.screenHeight / 10 * 4.8f));
                }
            }
        }
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(10.0f);
        this.linePaint.setColor(this.context.getResources().getColor(R.color.activity_theme));
        initStyles();
        // Mode follows whether a secondary password exists. When a security question exists too,
        // the reset label is shown and made touchable.
        if (FileOperations.hasSecondaryPassword()) {
            this.mode = 2;
            if (FileOperations.hasSecurityQuestion()) {
                this.showReset = true;
            }
        } else {
            this.mode = 0;
        }
        this.resetText = new TextLabel(this.context.getString(R.string.number_reset_pwd), styleConfirm);
        this.tipText = new TextLabel(this.context.getString(R.string.lock_tip_text), styleLockTip);
        this.switchText = new TextLabel(this.context.getString(R.string.number_lock_style), styleConfirm);
        updateMessage();
    }

    public void setListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the stroke from raw actions 0 (down), 2 (move) and 1 (up).
     */
    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                // A down on the tenth cell goes back. In setup modes it also drops the half-made
                // pattern and returns to mode 0.
                if (hitCell(event.getX(), event.getY()) == 9 && this.listener != null) {
                    this.listener.onBack();
                    if (this.mode == 0 || this.mode == 1) {
                        this.mode = 0;
                        updateMessage();
                        this.firstPattern = null;
                        this.confirmPattern = null;
                        return;
                    }
                    return;
                }
                // Reset only opens the security check when showReset is on. Any other down falls
                // through into the move case, so the touched cell starts the stroke.
                if (isResetTouched(event.getX(), event.getY()) && this.showReset) {
                    SetSecurityActivtiy.startCheck(this.context);
                    return;
                }
            case 2:
                int cell = hitCell(event.getX(), event.getY());
                // Only grid cells 0 to 8 that differ from the last joined cell extend the stroke.
                if (cell != -1 && this.lastCell != cell && cell < 9) {
                    this.moved = true;
                    // On the first cell, the open segment starts at that cell's center.
                    if (this.lastCell == -1) {
                        if (!this.selected2.contains(Integer.valueOf(cell))) {
                            this.selected2.add(Integer.valueOf(cell));
                        }
                        this.lastCell = cell;
                        PatternCell anchor = this.cells.get(cell);
                        this.currentLine.setLeft(anchor.posX + (anchor.getWidth() / 2.0f));
                        this.currentLine.setTop(anchor.posY + (anchor.getHeight() / 2.0f));
                        return;
                    } else if (!this.selected2.contains(Integer.valueOf(cell))) {
                        this.selected2.add(Integer.valueOf(cell));
                        this.lastCell = cell;
                        PatternCell last = this.cells.get(cell);
                        this.currentLine.setRight(last.posX + (last.getWidth() / 2.0f));
                        this.currentLine.setBottom(last.posY + (last.getHeight() / 2.0f));
                        this.lines.add(this.currentLine);
                        int passed = findCellOnLine(this.currentLine);
                        if (passed != -1) {
                            if (!this.selected2.contains(Integer.valueOf(passed))) {
                                this.selected2.add(Integer.valueOf(passed));
                            }
                            this.cells.get(passed).setHighlighted(true);
                        }
                        this.currentLine = new FloatRect();
                        this.currentLine.setLeft(last.posX + (last.getWidth() / 2.0f));
                        this.currentLine.setTop(last.posY + (last.getHeight() / 2.0f));
                        return;
                    } else {
                        // A cell already in the stroke is not joined again; the open segment just
                        // follows the finger.
                        this.currentLine.setRight(event.getX());
                        this.currentLine.setBottom(event.getY());
                        return;
                    }
                } else if (this.moved) {
                    this.currentLine.setRight(event.getX());
                    this.currentLine.setBottom(event.getY());
                    return;
                } else {
                    return;
                }
            case 1:
                // Up verifies only non-empty strokes, then clears all stroke state whatever the
                // result, so each stroke is judged alone.
                if (!this.selected2.isEmpty()) {
                    verifyInput();
                }
                this.lastCell = -1;
                this.moved = false;
                this.currentLine = new FloatRect();
                this.lines.clear();
                this.selected2.clear();
                return;
            default:
                return;
        }
    }

    @Override // photo.view.hd.gallery.tool.CountdownHelper.CountdownListener
    public void onTick2(long remainingSeconds) {
        // On each countdown tick, replaces the message with the remaining seconds in error style.
        this.messageText = new TextLabel(this.context.getResources().getString(R.string.retry_seconds, Long.valueOf(remainingSeconds)), styleError);
    }

    @Override // photo.view.hd.gallery.tool.CountdownHelper.CountdownListener
    public void onFinish2() {
        // When the countdown ends, this unblocks input, resets the error count so five more tries
        // are allowed, and restores the prompt.
        this.blocked = false;
        this.errorCount = 0;
        updateMessage();
    }

    @Override
    public void onRegister(GalleryGLView baseGlView, GalleryGLView.DrawListeners drawListeners) {
        drawListeners.touchList.add(this);
        drawListeners.drawList.add(this);
        drawListeners.frameList.add(this);
        if (!this.selected && this.cells != null && !this.cells.isEmpty()) {
            for (int i = 0; i < this.cells.size(); i++) {
                this.cells.get(i).onRegister(baseGlView, drawListeners);
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (this.host != null) {
            this.host.clearMenus();
        }
        if (this.blocked) {
            return true;
        }
        for (int i = 0; i < this.cells.size(); i++) {
            this.cells.get(i).onTouch(event);
        }
        handleTouch(event);
        return true;
    }

    @Override
    public void onDraw(GalleryGLView view, GL11 gl) {
        // Each frame, draws the trace into a screen-sized ARGB_4444 bitmap, then draws the labels
        // for the current mode.
        Bitmap lineBitmap = Bitmap.createBitmap(this.screenWidth, this.screenHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(lineBitmap);
        if (this.currentLine.getLeft() != 0.0f && this.currentLine.getRight() != 0.0f) {
            canvas.drawLine(this.currentLine.getLeft(), this.currentLine.getTop(), this.currentLine.getRight(), this.currentLine.getBottom(), this.linePaint);
        }
        for (int i = 0; i < this.lines.size(); i++) {
            FloatRect line = this.lines.get(i);
            canvas.drawLine(line.getLeft(), line.getTop(), line.getRight(), line.getBottom(), this.linePaint);
        }
        BitmapTexture linePatternBuffer = new BitmapTexture(lineBitmap);
        view.loadTexture(linePatternBuffer);
        gl.glEnable(3042);
        gl.glPixelStorei(3317, 1);
        gl.glBlendFunc(1, 771);
        view.drawTexture(linePatternBuffer, 0.0f, 0.0f);
        // The trace is drawn anew every frame, so this frame's texture and bitmap go at once.
        view.freeTexture(linePatternBuffer);
        lineBitmap.recycle();
        view.loadTexture(this.tipText);
        view.loadTexture(this.messageText);
        view.loadTexture(this.switchText);
        // Setup modes show the tip, the prompt and the switch label. Check mode shows only the
        // prompt, moved up to the tip's row.
        if (this.mode != 2) {
            view.drawTexture(this.tipText, this.compact ? this.widthDiff / 2 : 0.0f, rowHeight);
            view.drawTexture(this.messageText, this.compact ? this.widthDiff / 2 : 0.0f, rowHeight * 1.5f);
            view.drawTexture(this.switchText, 0.0f, (this.screenHeight / 3) + (this.screenHeight / 10 * 5.1f));
        } else {
            view.drawTexture(this.messageText, this.compact ? this.widthDiff / 2 : 0.0f, rowHeight);
        }
        if (this.showReset) {
            // The reset label is drawn at height minus a third plus a seventh, e.g. 1400 - 466 +
            // 200 = 1134.
            view.drawTexture(this.resetText, this.compact ? this.widthDiff / 2 : 0.0f, (this.screenHeight - (this.screenHeight / 3)) + (this.screenHeight / 7));
        }
    }

    @Override // app.gallery.browser.Widget
    public boolean onFrame(GalleryGLView baseGlView, float frameTime) {
        return true;
    }
}
