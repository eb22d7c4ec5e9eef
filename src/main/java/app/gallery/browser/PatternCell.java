package app.gallery.browser;

/**
 * One dot of the pattern lock: a key button whose pressed image marks it as part of the trace.
 */
public class PatternCell extends KeyButton {

    public PatternCell() {
        super(null);
    }

    public void setHighlighted(boolean highlighted) {
        setPressed(highlighted);
    }
}
