/*
 * Draws a square grid of dots that the user links by dragging to enter a pattern. computeLayout
 * places the cells and builds the paints once the view has a size, and drawing relies on that
 * having run. onTouchEvent maps each touch point to a cell with findCellAt, appends cells not yet
 * chosen to selectedCells, and on release reports to the ResultCallback either the string of cell
 * indices or the selected count when the length is out of range. After a report, touches are
 * ignored until clearPattern resets the state; showError recolors the chosen cells in the error
 * colors.
 */
package photo.view.hd.gallery.view.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.gallery.touch.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import photo.view.hd.gallery.R;

public class PatternLockView extends View {
    /**
     * Row and column of the last cell hit, or -1 after reset; findCellAt uses them to detect a
     * jump over a middle cell.
     */
    private int lastRow;
    private int lastColumn;
    private ResultCallback completeListener;
    private int normalColor;
    private int selectedFillColor;
    private int selectedStrokeColor;
    private int pathColor;
    private int lineColor;
    private int errorFillColor;
    private int errorStrokeColor;
    private int errorPathColor;
    private int errorLineColor;
    private boolean fillPath;
    private int gridSize;
    private float outerRadius;
    private float innerRadius;
    private Paint normalPaint;
    private Paint selectedPaint;
    private Paint errorPaint;
    private Paint pathPaint;
    private Paint linePaint;
    private Cell[][] cells;
    private boolean touching = false;
    private boolean laidOut = false;
    /**
     * When true, a line is drawn from the last chosen cell to (pendingX, pendingY), the finger
     * position off any new cell.
     */
    private boolean hasPendingPoint = false;
    private List<Cell> selectedCells = new ArrayList<>();
    private float pendingX;
    private float pendingY;
    private int minPatternSize;
    private int maxPatternSize;
    /**
     * Set false once a result has been reported, which blocks touch input until reset.
     */
    private boolean canDraw = true;
    private boolean inputEnabled = true;
    /**
     * Cancelled and dropped on every touch down.
     */
    private TimerTask clearTask = null;

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices into the PatternLockView styleable
        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.PatternLockView);
        // The styleable indices are raw numbers, so they must match the attribute order of
        // R.styleable.PatternLockView. The defaults give a 3 by 3 grid and a minimum pattern of 4
        // cells.
        gridSize = typed.getInt(9, 3);
        normalColor = typed.getColor(1, 0xff999999);
        selectedFillColor = typed.getColor(10, 0xfff89b31);
        selectedStrokeColor = typed.getColor(11, 0xfffa931d);
        // Path and line colors fall back to the selected stroke color, and the error path and line
        // colors fall back to the error fill color.
        pathColor = typed.getColor(0, selectedStrokeColor);
        lineColor = typed.getColor(7, selectedStrokeColor);
        errorFillColor = typed.getColor(3, 0xffed3b3b);
        errorStrokeColor = typed.getColor(5, 0xffed3b3b);
        errorPathColor = typed.getColor(2, errorFillColor);
        errorLineColor = typed.getColor(4, errorFillColor);
        fillPath = typed.getBoolean(6, false);
        minPatternSize = typed.getInt(8, 4);
        typed.recycle();

        // Only allocated here; computeLayout fills it once the size is known.
        cells = new Cell[gridSize][gridSize];

        // Each cell can be chosen only once, so a pattern holds at most gridSize squared cells, 9
        // for a 3 by 3 grid.
        maxPatternSize = gridSize * gridSize;
    }

    /**
     * Uses the unit vector from a to b; tan(PI/4) is 1, so the side offsets equal arrowSize. The
     * tip sits dist - outerRadius along the line, on the rim of b's outer circle, and the two base
     * corners sit arrowSize before the tip, offset ±arrowSize at right angles. Example: dist 100,
     * outerRadius 20, arrowSize 5 puts the base at 75 and the tip at 80.
     */
    private void drawArrow(Canvas canvas, Paint paint, Cell a, Cell b, float arrowSize) {
        double dist = GeometryUtils.distance(a.centerX, a.centerY, b.centerX, b.centerY);
        float dx = (float) ((b.centerX - a.centerX) / dist);
        float dy = (float) ((b.centerY - a.centerY) / dist);

        float angle = (float) Math.tan(Math.PI / 4);

        float arrowSide = (float) ((dist - arrowSize - outerRadius));
        float arrowAdjDx = angle * arrowSize * dx;
        float arrowAdjDy = angle * arrowSize * dy;
        float arrowAdjDx2 = dx * arrowSide;
        float arrowAdjDy2 = dy * arrowSide;
        float midPointX = a.centerX + arrowAdjDx2;
        float midPointY = a.centerY + arrowAdjDy2;
        midPointX -= arrowAdjDy;
        midPointY += arrowAdjDx;
        float arrowPointX = a.centerX + dx * (arrowSide + arrowSize);
        float arrowPointY = a.centerY + dy * (arrowSide + arrowSize);

        Path path = new Path();
        path.moveTo(arrowPointX, arrowPointY);
        path.lineTo(midPointX, midPointY);
        path.lineTo(a.centerX + arrowAdjDx2 + arrowAdjDy, a.centerY + arrowAdjDy2 - arrowAdjDx);

        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * The line is shortened by innerRadius at both ends so it starts and stops at the edge of each
     * dot's filled center.
     */
    private void drawConnector(Cell a, Cell b, Canvas canvas, Paint paint) {
        double dist = GeometryUtils.distance(a.centerX, a.centerY, b.centerX, b.centerY);
        float dx = (float) ((b.centerX - a.centerX) / dist);
        float dy = (float) ((b.centerY - a.centerY) / dist);

        canvas.drawLine(a.centerX + dx * innerRadius, a.centerY + dy
                * innerRadius, b.centerX - dx * innerRadius, b.centerY - dy
                * innerRadius, paint);
    }

    /**
     * The three cell paints are shared and reconfigured for every cell: a ring at outerRadius in
     * the stroke color, then a disc at innerRadius in the fill color. Normal cells use fill color
     * 0, which is fully transparent. A single error cell switches every connector to the error
     * colors.
     */
    private void drawPattern(Canvas canvas) {
        boolean error = false;
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                int fillCol, strokeCol;
                Paint paint;
                switch (cell.state) {
                    case 1:
                        fillCol = selectedFillColor;
                        strokeCol = selectedStrokeColor;
                        paint = selectedPaint;
                        break;
                    case 2:
                        fillCol = errorFillColor;
                        strokeCol = errorStrokeColor;
                        paint = errorPaint;
                        error = true;
                        break;
                    default:
                        fillCol = 0;
                        strokeCol = normalColor;
                        paint = normalPaint;
                        break;
                }

                paint.setColor(strokeCol);
                paint.setStyle(Paint.Style.STROKE);
                // This fixed 3-pixel width replaces the outerRadius / 9 width that initPaints set
                // on the cell paints.
                paint.setStrokeWidth(3f);
                canvas.drawCircle(cell.centerX, cell.centerY, outerRadius, paint);

                paint.setColor(fillCol);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cell.centerX, cell.centerY, innerRadius, paint);
            }
        }

        if (error) {
            pathPaint.setColor(errorPathColor);
            linePaint.setColor(errorLineColor);
        } else {
            pathPaint.setColor(pathColor);
            linePaint.setColor(lineColor);
        }

        // Consecutive selected cells are linked in selection order, with an arrow on each link
        // when fillPath is set. The trailing line to the finger uses a temporary Cell with index
        // -1.
        if (selectedCells.size() > 0) {
            Cell previousCell = selectedCells.get(0);

            for (int i = 1; i < selectedCells.size(); i++) {
                Cell currentCell = selectedCells.get(i);
                drawConnector(previousCell, currentCell, canvas, linePaint);
                if (fillPath) {
                    drawArrow(canvas, pathPaint, previousCell, currentCell, innerRadius);
                }
                previousCell = currentCell;
            }

            if (hasPendingPoint) {
                drawConnector(previousCell, new Cell(pendingX, pendingY, -1), canvas, linePaint);
            }
        }
    }

    /**
     * The stroke widths depend on outerRadius, which is why this runs at the end of computeLayout.
     */
    private void initPaints() {
        pathPaint = new Paint();
        pathPaint.setColor(pathColor);
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(outerRadius / 9);

        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStrokeWidth(outerRadius / 9);

        errorPaint = new Paint();
        errorPaint.setStyle(Paint.Style.FILL);
        errorPaint.setAntiAlias(true);
        errorPaint.setStrokeWidth(outerRadius / 9);

        normalPaint = new Paint();
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeWidth(outerRadius / 9);
    }

    /**
     * Scans the grid row by row and takes the first cell whose outer circle contains the point. If
     * the previous cell is known and the move is two rows with an even column change, or two
     * columns with an even row change, the middle cell is returned first. For example, (0,0) to
     * (0,2) yields (0,1), and (0,0) to (2,2) yields (1,1). Because lastRow and lastColumn then
     * hold the middle cell, the next event over (0,2) returns (0,2) itself.
     */
    private Cell findCellAt(float x, float y) {
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                if (GeometryUtils.isWithinCircle(cells[row][col].centerX, cells[row][col].centerY, outerRadius, x, y)) {
                    if (lastRow < 0 || lastColumn < 0) {
                        lastRow = row;
                        lastColumn = col;
                    } else if (Math.abs(lastRow - row) == 2 && Math.abs(lastColumn - col) % 2 == 0
                            || Math.abs(lastColumn - col) == 2 && Math.abs(lastRow - row) % 2 == 0) {
                        // Jumping over a cell picks the cell in between first
                        lastRow = (lastRow + row) / 2;
                        lastColumn = (lastColumn + col) / 2;
                    } else {
                        lastRow = row;
                        lastColumn = col;
                    }

                    return cells[lastRow][lastColumn];
                }
            }
        }

        return null;
    }

    /**
     * Joins the indices of the chosen cells in order; for example, cells 0, 4 and 8 give "048".
     */
    private String getPassword() {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : selectedCells) {
            builder.append(cell.index);
        }
        return builder.toString();
    }

    private boolean isNotSelected(Cell cell) {
        return !selectedCells.contains(cell);
    }

    /**
     * Only the cells in selectedCells are set back to state 0. Clearing lastRow and lastColumn to
     * -1 stops the next findCellAt from treating its first hit as a jump.
     */
    private void reset() {
        for (Cell cell : selectedCells) {
            cell.state = 0;
        }
        selectedCells.clear();
        canDraw = true;
        inputEnabled = true;
        lastRow = -1;
        lastColumn = -1;
    }

    /**
     * Because reset sets inputEnabled to true, this also re-enables input after
     * setInputEnabled(false).
     */
    public void clearPattern() {
        reset();
        postInvalidate();
    }

    /**
     * Lays the grid out in the centered square whose side is the shorter dimension. With padding =
     * side / (gridSize * 6 + 2), cell k is centered at (7k + 3) * padding. Example: 800 by 1000
     * with gridSize 3 gives padding 40, x centers at 120, 400 and 680, and y centers at 220, 500
     * and 780 after the 100-pixel startY. outerRadius is then 56 and innerRadius about 13.3.
     */
    public void computeLayout() {
        float width = getWidth();
        float height = getHeight();
        float startX = 0, startY = 0;

        if (width > height) {
            startX = (width - height) / 2;
            width = height;
        } else {
            startY = (height - width) / 2;
        }

        float padding = width / (gridSize * 6 + 2);

        int counter = 0;
        for (int row = 0; row < cells.length; row++) {
            float cellY = (row * 7 + 3) * padding + startY;
            for (int col = 0; col < cells[row].length; col++) {
                float cellX = (col * 7 + 3) * padding + startX;
                // Cell indices run row-major from 0, so they are what getPassword reports.
                cells[row][col] = new Cell(cellX, cellY, counter++);
            }
        }

        outerRadius = padding / 2 * 2.8f;
        innerRadius = padding / 3;
        laidOut = true;
        initPaints();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /**
     * State 2 makes drawPattern use the error colors for both the dots and the connectors.
     */
    public void showError() {
        for (Cell cell : selectedCells) {
            cell.state = 2;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPattern(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The layout is computed only once, at the first non-zero size; later size changes keep
        // the original positions.
        if (w != 0 && h != 0 && !laidOut) {
            computeLayout();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the view does not take the touch gesture at all.
        if (!canDraw || !inputEnabled) {
            return false;
        }

        // Cleared on every event, so the trailing line appears only while the latest event leaves
        // the finger off any new cell.
        hasPendingPoint = false;
        float x = event.getX();
        float y = event.getY();

        Cell cell = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from intercepting the drag, for example to scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (clearTask != null) {
                    clearTask.cancel();
                    clearTask = null;
                }
                // A touch down clears the old pattern. Tracking starts only if the down lands on a
                // cell, so a drag that begins between dots selects nothing.
                reset();
                cell = findCellAt(x, y);
                if (cell != null) {
                    touching = true;
                }
                if (completeListener != null) {
                    completeListener.onCleared();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    cell = findCellAt(x, y);
                    if (cell == null) {
                        hasPendingPoint = true;
                        pendingX = x;
                        pendingY = y;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // This hit is never added, because touching is already false when the selection
                // check below runs.
                cell = findCellAt(x, y);
                touching = false;
                break;
            default:
                break;
        }

        if (touching && cell != null) {
            // Cells that are already chosen are not added again; the line follows the finger
            // instead.
            if (isNotSelected(cell)) {
                cell.state = 1;
                selectedCells.add(cell);
            } else {
                hasPendingPoint = true;
                pendingX = x;
                pendingY = y;
            }
        }

        // Runs whenever touching is false, but returns early with no report when nothing is
        // selected, as after a down that misses every cell.
        if (!touching && completeListener != null) {
            if (selectedCells.isEmpty()) {
                return true;
            }

            canDraw = false;

            // With the defaults (minimum 4, maximum 9), 3 cells give onItemSelected(3), and 5
            // cells give onTitleChanged with the 5-digit index string.
            if (selectedCells.size() >= minPatternSize && selectedCells.size() <= maxPatternSize) {
                completeListener.onTitleChanged(getPassword());
            } else {
                completeListener.onItemSelected(selectedCells.size());
            }
        }
        postInvalidate();
        return true;

    }

    public void setOnCompleteListener(ResultCallback listener) {
        completeListener = listener;
    }
}
