/*
 * Edits text stickers on a copy of the session bitmap and, on confirm, hands a flattened result
 * back to the host activity. onCreateView wires the sticker canvas, the input panel and the bottom
 * tabs, and defers a first default sticker. Tab clicks expose lazily inflated sub-panels
 * (backgrounds, colors, typeface), and onInflate wires each one on its first display. Whichever
 * sticker the canvas reports as current receives every style, color, alignment and text edit. The
 * flag ignoreTextChange and the input's tag together route typed text to the one sticker being
 * edited.
 */
package app.brush;

import app.photo.editor.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.preview.decor.SpacingItemDecoration;
import app.photo.editor.edit.EditSession;
import app.photoeditor.util.KeyboardVisibilityHelper;
import app.photoeditor.util.StyleResources;
import app.photoeditor.util.ViewUtils;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.ColorSeekBar;
import com.prisario.photoeditor.myview.EditFrameLayout;
import com.prisario.photoeditor.myview.sticker.DeleteIconEvent;
import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.myview.sticker.StickerIcon;
import com.prisario.photoeditor.myview.sticker.StickerListener;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;
import com.prisario.photoeditor.myview.sticker.ZoomIconEvent;
import com.lb.library.DensityUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import java.util.Arrays;
import android.support.graphics.drawable.VectorDrawableCompat;

/**
 * Acts as the single listener for clicks, text changes, stub inflation, seek bar moves and
 * touches, so each handler dispatches on the view id or on the selected tab.
 */
public class TextStickerFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, TextWatcher,
        ViewStub.OnInflateListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set in onAttach, so it is null until the fragment is attached and every handler depends on
     * it.
     */
    private PhotoEditorActivity activity;
    /**
     * Taken from the edit session when the view is created; it is the size reference for export
     * and for fitting the sticker view.
     */
    Bitmap sourceBitmap;
    StickerView stickerView;
    EditFrameLayout frameLayout;
    private View textPanel;
    private AppCompatEditText textInput;
    /**
     * While true, onTextChanged ignores edits, so text set by code is never copied back into a
     * sticker.
     */
    private boolean ignoreTextChange;
    private ViewStub colorPanelStub;
    private ViewStub textStyleStub;
    private ViewStub backgroundStub;
    private View bottomPanel;
    private AppCompatImageView toggleButton;
    private View doneButton;
    /**
     * Created only when the background stub is first inflated, so it is null before that.
     */
    private StyleAdapter styleAdapter;
    /**
     * Drawable id of the last chosen background style; new stickers from the "new" tab use it, and
     * the list draws a border on it.
     */
    private int selectedStyleRes;
    /**
     * Time in milliseconds of the last toast from showHint, used for throttling; it starts at
     * zero, so the first hint always shows.
     */
    private long lastHintTime;
    private View colorTab;
    private View outlineTab;
    private View opacityTab;
    /**
     * One of colorTab, outlineTab or opacityTab; onProgressChanged uses it to choose which color
     * property the seek bar writes.
     */
    private View selectedTab;
    private ColorSeekBar seekBar;

    /**
     * Fills the icon and title of a tab layout, which must contain views with the ids icon and
     * title.
     */
    private void setupTab(LinearLayout layout, final int iconRes, final int titleRes) {
        ((AppCompatImageView) layout.findViewById(R.id.icon)).setImageResource(iconRes);
        ((TextView) layout.findViewById(R.id.title)).setText(titleRes);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host is any other activity.
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the text panel background only dismisses the keyboard; hiding the panel happens
        // in the keyboard listener.
        if (id == R.id.text_panel_root) {
            KeyboardUtil.hideSoftInput(textInput, activity);
        } else if (id == R.id.text_submit) {
            // Acts as a toggle: with the bottom panel visible it leaves the screen, otherwise it
            // collapses every sub-panel and restores the bottom panel, as hideSubPanel also does.
            if (bottomPanel.isShown()) {
                activity.onBackPressed();
            } else {
                bottomPanel.setVisibility(View.VISIBLE);
                // Setting GONE on a stub that was never inflated leaves it uninflated, so this is
                // harmless for panels never opened.
                colorPanelStub.setVisibility(View.GONE);
                textStyleStub.setVisibility(View.GONE);
                backgroundStub.setVisibility(View.GONE);
                toggleButton.setImageResource(R.drawable.vector_panel_close);
                doneButton.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.btn_done) {
            // Export runs on a CPU executor so the main thread stays free; busy state is set
            // before the work and cleared on the UI thread once the bitmap is ready.
            if (stickerView.getStickerCount() > 0) {
                activity.setBusy(true);
                ExecutorProvider.getCpuExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The scale factors map view pixels to bitmap pixels; for example a
                        // 2000×1500 bitmap in a 1000×750 view gives 2.0 on each axis.
                        final float scaleX = (float) sourceBitmap.getWidth() / stickerView.getWidth();
                        final float scaleY = (float) sourceBitmap.getHeight() / stickerView.getHeight();
                        // Note the argument order: the bitmap height is passed before its width.
                        final Bitmap result = stickerView.exportBitmap(scaleX, scaleY, sourceBitmap.getHeight(), sourceBitmap.getWidth());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.setBusy(false);
                                activity.setEditedBitmap(result);
                                activity.onBackPressed();
                            }
                        });
                    }
                });
            } else {
                // With no stickers the source bitmap is returned unchanged and nothing is drawn.
                activity.setEditedBitmap(sourceBitmap);
                activity.onBackPressed();
            }
        } else if (id == R.id.text_new) {
            // Caps the canvas at seven stickers; the eighth request shows a notice dialog instead.
            if (stickerView.getStickerCount() >= 7) {
                ViewUtils.showNoticeDialog(stickerView.getContext());
            } else {
                // The plain style gets the transparent default sticker; any other selected style
                // builds a new sticker with that style's background and padding.
                if (selectedStyleRes == R.drawable.text_style_0) {
                    stickerView.addSticker(createDefaultSticker());
                } else {
                    stickerView.addSticker(applyStyle(null, selectedStyleRes));
                }
            }

        } else if (id == R.id.text_background) {
            // The first VISIBLE on a ViewStub inflates it and triggers onInflate; later calls only
            // show the inflated panel.
            backgroundStub.setVisibility(View.VISIBLE);
            // The bottom panel is hidden in a posted runnable, so it goes invisible only after
            // this click returns and the sub-panel has been shown.
            bottomPanel.post(new Runnable() {
                @Override
                public void run() {
                    bottomPanel.setVisibility(View.INVISIBLE);
                }
            });
            toggleButton.setImageResource(R.drawable.vector_panel_open);
            // A hidden done button marks a sub-panel as open; hideSubPanel tests this state.
            doneButton.setVisibility(View.INVISIBLE);
        } else if (id == R.id.text_color) {
            colorPanelStub.setVisibility(View.VISIBLE);
            bottomPanel.post(new Runnable() {
                @Override
                public void run() {
                    bottomPanel.setVisibility(View.INVISIBLE);
                }
            });
            toggleButton.setImageResource(R.drawable.vector_panel_open);
            doneButton.setVisibility(View.INVISIBLE);
        } else if (id == R.id.text_typeface) {
            textStyleStub.setVisibility(View.VISIBLE);
            bottomPanel.post(new Runnable() {
                @Override
                public void run() {
                    bottomPanel.setVisibility(View.INVISIBLE);
                }
            });
            toggleButton.setImageResource(R.drawable.vector_panel_open);
            doneButton.setVisibility(View.INVISIBLE);
        } else if (id == R.id.color_text || id == R.id.color_outline || id == R.id.color_opacity) {
            // Re-clicking the active color tab does nothing; otherwise the old tab returns to
            // white and the new one is tinted theme blue.
            if (selectedTab == view) {
                return;
            }
            ((TextView) selectedTab).setTextColor(Color.WHITE);
            selectedTab = view;
            ((TextView) selectedTab).setTextColor(activity.getResources().getColor(R.color.theme_blue));
        } else if (id == R.id.text_left) {
            // Each alignment handler below re-measures the sticker after changing alignment,
            // because the text layout depends on it; with no current sticker a hint is shown
            // instead.
            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
            if (sticker != null) {
                sticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                sticker.resizeText();
                stickerView.invalidate();
            } else {
                showHint(true);
            }
        } else if (id == R.id.text_middle) {
            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
            if (sticker != null) {
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();
                stickerView.invalidate();
            } else {
                showHint(true);
            }
        } else if (id == R.id.text_right) {
            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
            if (sticker != null) {
                sticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
                sticker.resizeText();
                stickerView.invalidate();
            } else {
                showHint(true);
            }
        } else if (id == R.id.text_italic) {
            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
            if (sticker != null) {
                sticker.setItalic(!sticker.isItalic());
                stickerView.invalidate();
            } else {
                showHint(true);
            }
        } else if (id == R.id.text_sans_serif) {
            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
            if (sticker != null) {
                // A null typeface returns to the default face and clears bold and underline;
                // italic is left as it is.
                sticker.setTypeface(null);
                sticker.setBold(false);
                sticker.setUnderline(false);
                stickerView.invalidate();
            } else {
                showHint(true);
            }
        } else if (id == R.id.text_underline) {
            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
            if (sticker != null) {
                sticker.setUnderline(!sticker.isUnderline());
                stickerView.invalidate();
            } else {
                showHint(true);
            }
        } else if (id == R.id.text_bold) {
            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
            if (sticker != null) {
                sticker.setBold(!sticker.isBold());
                stickerView.invalidate();
            } else {
                showHint(true);
            }
        } else if (id == R.id.text_mountain) {
            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
            if (sticker != null) {
                // The font is loaded from the app's assets again on every click.
                sticker.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/crafty_girls.ttf"));
                stickerView.invalidate();
            } else {
                showHint(true);
            }
        } else if (id == R.id.text_seriff) {
            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
            if (sticker != null) {
                sticker.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/zeyada.ttf"));
                stickerView.invalidate();
            } else {
                showHint(true);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the fragment container
        // when it is attached.
        View rootView = inflater.inflate(R.layout.fragment_text_sticker, null);
        // The root consumes every touch, so none pass through to views behind the fragment.
        rootView.setOnTouchListener(this);
        sourceBitmap = EditSession.getInstance().getBitmap();
        frameLayout = (EditFrameLayout) rootView.findViewById(R.id.surface);
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.image_view);
        selectedStyleRes = R.drawable.text_style_0;
        stickerView = (StickerView) rootView.findViewById(R.id.sticker_view);
        // Sets the sticker view's minimum distance to 88 dp, converted to pixels for this display.
        stickerView.setMinDistance(DensityUtil.dp2px(activity, 88));
        // The listener resizes the sticker view to the bitmap's aspect ratio whenever the frame
        // changes size.
        frameLayout.setOnViewSizeChangeListener(new ViewSizeListener(this, imageView));
        // Both corner icons get 10 dp of padding, converted to pixels once here.
        int iconSize = DensityUtil.dp2px(activity, 10.0f);
        StickerIcon deleteIcon = new StickerIcon(VectorDrawableCompat.create(activity.getResources(), R.drawable.sticker_icon_delete, null), 0);
        deleteIcon.setIconPadding(iconSize);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        StickerIcon resizeIcon = new StickerIcon(VectorDrawableCompat.create(activity.getResources(), R.drawable.sticker_icon_resize, null), 3);
        resizeIcon.setIconPadding(iconSize);
        resizeIcon.setIconEvent(new ZoomIconEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon));
        stickerView.setLocked(false);
        stickerView.setHandleEnabled(true);
        stickerView.addStickerListener(new StickerListener() {
            @Override
            public void onStickerSelected(Sticker sticker, boolean selected) {
                // When the callback reports selected as false, the input panel opens for that
                // sticker and the sticker is stored in the input's tag, which onTextChanged reads.
                if (!selected) {
                    textPanel.setVisibility(View.VISIBLE);
                    textInput.requestFocus();
                    textInput.setTag(sticker);
                    // The flag stays set while the input is filled, so loading the sticker's text
                    // does not fire an edit back into it.
                    ignoreTextChange = true;
                    String content = ((TextSticker) sticker).getText();
                    // The placeholder text and empty text both show as an empty field, so the user
                    // does not have to erase the placeholder.
                    if (!activity.getString(R.string.edit_text_input).equals(content) && !TextUtils.isEmpty(content)) {
                        textInput.setText(content);
                        textInput.setSelection(content.length());
                    } else {
                        textInput.setText("");
                    }
                    ignoreTextChange = false;
                    final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard request is posted so it runs after the panel has become visible
                    // and the input holds focus.
                    textInput.post(new Runnable() {
                        @Override
                        public void run() {
                            imm.showSoftInput(textInput, 0);
                        }
                    });
                }
            }
        });
        toggleButton = (AppCompatImageView) rootView.findViewById(R.id.text_submit);
        toggleButton.setOnClickListener(this);
        doneButton = rootView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        // Deferred by 50 ms so the sticker view is attached by the time the first default sticker
        // is added.
        stickerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerView.addSticker(createDefaultSticker());
            }
        }, 50L);

        textPanel = rootView.findViewById(R.id.text_panel_root);
        textPanel.setOnClickListener(this);
        textInput = (AppCompatEditText) rootView.findViewById(R.id.text_input);
        // The watcher is removed again in onDestroyView.
        textInput.addTextChangedListener(this);

        LinearLayout tab = (LinearLayout) rootView.findViewById(R.id.text_new);
        tab.setOnClickListener(this);
        setupTab(tab, R.drawable.vector_text_new, R.string.edit_text_new);

        tab = (LinearLayout) rootView.findViewById(R.id.text_background);
        tab.setOnClickListener(this);
        setupTab(tab, R.drawable.vector_sticker_background, R.string.edit_sticker_background);

        tab = (LinearLayout) rootView.findViewById(R.id.text_color);
        tab.setOnClickListener(this);
        setupTab(tab, R.drawable.vector_sticker_palette, R.string.edit_sticker_palette);

        tab = (LinearLayout) rootView.findViewById(R.id.text_typeface);
        tab.setOnClickListener(this);
        setupTab(tab, R.drawable.vector_text_typeface, R.string.edit_text_typeface);

        bottomPanel = rootView.findViewById(R.id.edit_panel);
        backgroundStub = rootView.findViewById(R.id.stub_background);
        // Each stub reports its first inflation to onInflate, where its contents are wired.
        backgroundStub.setOnInflateListener(this);
        colorPanelStub = rootView.findViewById(R.id.stub_colors);
        colorPanelStub.setOnInflateListener(this);
        textStyleStub = rootView.findViewById(R.id.stub_text_typeface);
        textStyleStub.setOnInflateListener(this);
        // When the keyboard goes away while the text panel is visible, the panel is hidden and the
        // input is cleared. The flag keeps that clearing from reaching the sticker.
        KeyboardVisibilityHelper.register(activity, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int height) {
                if (textPanel.isShown()) {
                    textPanel.setVisibility(View.INVISIBLE);
                    ignoreTextChange = true;
                    textInput.setText("");
                    ignoreTextChange = false;
                }
            }

            @Override
            public void onKeyboardShown(int height) {

            }
        });
        ignoreTextChange = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches what onCreateView registered: the text watcher and the keyboard listener.
        textInput.removeTextChangedListener(this);
        KeyboardVisibilityHelper.unregister(activity);
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Runs once per stub, on its first VISIBLE, so the wiring below happens only once per view
        // lifetime.
        int id = stub.getId();
        if (id == R.id.stub_background) {
            RecyclerView recyclerView = (RecyclerView) inflated.findViewById(R.id.background_recycler_view);
            int imageSpacing = activity.getResources().getDimensionPixelSize(R.dimen.theme_widget_size_border);
            // Spacing comes from a theme dimension and is applied between the horizontal items.
            recyclerView.addItemDecoration(new SpacingItemDecoration(imageSpacing, true, false));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            styleAdapter = new StyleAdapter();
            recyclerView.setAdapter(styleAdapter);

        } else if (id == R.id.stub_colors) {
            colorTab = inflated.findViewById(R.id.color_text);
            colorTab.setOnClickListener(this);
            outlineTab = inflated.findViewById(R.id.color_outline);
            outlineTab.setOnClickListener(this);
            opacityTab = inflated.findViewById(R.id.color_opacity);
            opacityTab.setOnClickListener(this);
            seekBar = (ColorSeekBar) inflated.findViewById(R.id.seek_bar);
            // The color panel starts with the text color tab selected and tinted, so the seek bar
            // first edits text color.
            seekBar.setOnSeekBarChangeListener(this);
            ((TextView) colorTab).setTextColor(activity.getResources().getColor(R.color.theme_blue));
            selectedTab = colorTab;

        } else if (id == R.id.stub_text_typeface) {
            LinearLayout tab = (LinearLayout) inflated.findViewById(R.id.text_left);
            tab.setOnClickListener(this);
            setupTab(tab, R.drawable.vector_text_align_left, R.string.edit_text_align_left);
            tab = (LinearLayout) inflated.findViewById(R.id.text_middle);
            tab.setOnClickListener(this);
            setupTab(tab, R.drawable.vector_text_align_middle, R.string.edit_text_align_middle);
            tab = (LinearLayout) inflated.findViewById(R.id.text_right);
            tab.setOnClickListener(this);
            setupTab(tab, R.drawable.vector_text_align_right, R.string.edit_text_align_right);
            tab = (LinearLayout) inflated.findViewById(R.id.text_italic);
            tab.setOnClickListener(this);
            setupTab(tab, R.drawable.vector_text_style_italic, R.string.edit_text_style_italic);
            tab = (LinearLayout) inflated.findViewById(R.id.text_sans_serif);
            tab.setOnClickListener(this);
            setupTab(tab, R.drawable.vector_text_style_sans_serif, R.string.edit_text_style_sans_serif);
            tab = (LinearLayout) inflated.findViewById(R.id.text_bold);
            tab.setOnClickListener(this);
            setupTab(tab, R.drawable.vector_text_style_bold, R.string.edit_text_style_bold);
            tab = (LinearLayout) inflated.findViewById(R.id.text_underline);
            tab.setOnClickListener(this);
            setupTab(tab, R.drawable.vector_text_style_underline, R.string.edit_text_style_underline);
            tab = (LinearLayout) inflated.findViewById(R.id.text_mountain);
            tab.setOnClickListener(this);
            setupTab(tab, R.drawable.vector_text_style_mountain, R.string.edit_text_style_face1);
            tab = (LinearLayout) inflated.findViewById(R.id.text_seriff);
            tab.setOnClickListener(this);
            setupTab(tab, R.drawable.vector_text_style_seriff, R.string.edit_text_style_face2);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        // Holds the fragment's monitor while the current sticker is read and its color is changed.
        synchronized (this) {
            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
            if (sticker == null) {
                showHint(true);
                return;
            }
            // The color seek bar converts the raw progress into a color value, which goes to text,
            // outline or shadow color depending on the active tab.
            int value = this.seekBar.progressToValue(progress);
            if (selectedTab == colorTab) {
                sticker.setTextColor(value);
            } else if (selectedTab == outlineTab) {
                sticker.setStrokeColor(value);
            } else if (selectedTab == opacityTab) {
                sticker.setShadowColor(value);
            }
            // The view is told the sticker changed before it is invalidated and redrawn.
            stickerView.updateSticker(sticker);
            stickerView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Passes the touch start and end to the color seek bar through setIsStartTouch.
        this.seekBar.setIsStartTouch(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seekBar.setIsStartTouch(false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only edits the user types reach a sticker; the target is the one stored in the input's
        // tag when the panel opened.
        if (!ignoreTextChange) {
            TextSticker sticker = (TextSticker) textInput.getTag();
            if (sticker != null) {
                sticker.setText(s.toString());
                // The text is re-measured after every change so the sticker's size follows its
                // content.
                sticker.resizeText();
                stickerView.invalidate();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Lists the background styles from StyleResources; the style id array and icon array are read
     * by the same position, so they must be the same length.
     */
    private class StyleAdapter extends RecyclerView.Adapter<StyleViewHolder> {
        private final int[] styleIds;
        private final int[] thumbResIds;

        public StyleAdapter() {
            this.styleIds = StyleResources.getStyleIds();
            this.thumbResIds = StyleResources.getStyleIcons();
        }

        @Override
        public int getItemCount() {
            return styleIds.length;
        }

        @Override
        public void onBindViewHolder(StyleViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public StyleViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new StyleViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_recycler_item_background, parent, false));
        }
    }

    private class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * One drawable per holder, reused and recolored on every bind.
         */
        private final GradientDrawable shapeBackground;
        /**
         * Style drawable id bound to this row; onClick applies it.
         */
        private int styleRes;
        private ImageView iconView;

        public StyleViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.view_recycler_item_icon);
            itemView.setOnClickListener(this);
            shapeBackground = new GradientDrawable();
            shapeBackground.setCornerRadius(DensityUtil.dp2px(activity, 3));
        }

        public void bind(int position) {
            // The four tile colors repeat in a cycle; for example position 5 gives index 1 and the
            // second color.
            final int index = position % 4;
            int theme = Color.WHITE;
            switch (index) {
                case 0:
                    theme = activity.getResources().getColor(R.color.theme_171717);
                    break;
                case 1:
                    theme = activity.getResources().getColor(R.color.theme_e5e5e5);
                    break;
                case 2:
                    theme = activity.getResources().getColor(R.color.theme_ff82b8);
                    break;
                case 3:
                    theme = activity.getResources().getColor(R.color.theme_ffd21d);
                    break;
            }
            shapeBackground.setColor(theme);
            itemView.setBackground(shapeBackground);
            styleRes = styleAdapter.styleIds[position];
            // Only the row whose style matches selectedStyleRes shows the border foreground; the
            // item root must be a FrameLayout for the cast.
            if (styleRes == selectedStyleRes) {
                FrameLayout layout = (FrameLayout) itemView;
                layout.setForeground(ContextCompat.getDrawable(activity, R.drawable.theme_foreground_border));
            } else {
                FrameLayout layout = (FrameLayout) itemView;
                layout.setForeground(null);
            }
            iconView.setImageResource(styleAdapter.thumbResIds[position]);
        }

        @Override
        public void onClick(View v) {
            Sticker sticker = stickerView.getCurrentSticker();
            if (sticker == null) {
                // With stickers present but none current, the guidance hint shows and the choice
                // is not recorded; with an empty canvas a new sticker in this style is added.
                if (stickerView.getStickerCount() != 0) {
                    showHint(false);
                    return;
                }
                if (styleRes == R.drawable.text_style_0) {
                    stickerView.addSticker(createDefaultSticker());
                } else {
                    stickerView.addSticker(applyStyle(null, styleRes));
                }
            } else {
                // The first row resets the current sticker to a transparent 150×50 dp background
                // with 4 dp padding on every side, white 24-size text.
                if (getAdapterPosition() == 0) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.TRANSPARENT);
                    drawable.setSize(DensityUtil.dp2px(activity, 150), DensityUtil.dp2px(activity, 50));
                    int padding = DensityUtil.dp2px(activity, 4);
                    final TextSticker textSticker = (TextSticker) sticker;
                    textSticker.setTextColor(Color.WHITE);
                    textSticker.setTextSize(24);
                    textSticker.setBackground(drawable, padding, padding, padding, padding);
                } else {
                    applyStyle((TextSticker) sticker, styleRes);
                }
                ((TextSticker) sticker).resizeText();
                stickerView.invalidate();
            }
            // The choice is stored for the next new sticker, and the whole list is rebound so the
            // border moves to this row.
            selectedStyleRes = styleRes;
            styleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the plain sticker: a transparent 150×50 dp background with 4 dp padding, the
     * placeholder text, white 24-size centered text, measured before it is returned.
     */
    public TextSticker createDefaultSticker() {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setSize(DensityUtil.dp2px(activity, 150), DensityUtil.dp2px(activity, 50));
        int padding = DensityUtil.dp2px(activity, 4);
        final TextSticker textSticker = new TextSticker(activity, drawable, padding);
        textSticker.setText(activity.getString(R.string.edit_text_input));
        textSticker.setTextColor(Color.WHITE);
        textSticker.setTextSize(24);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();
        return textSticker;
    }

    public TextSticker applyStyle(TextSticker sticker, int styleRes) {
        // mutate gives this drawable its own state, so changes to it do not reach other drawables
        // loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(activity, styleRes).mutate();
        // Each style has its own left, top, right and bottom text inset in dp, with 12 dp as the
        // shared inset; an unlisted style gets 12 dp on all four sides.
        int outerPadding = DensityUtil.dp2px(activity, 12);
        final int left;
        final int top;
        final int right;
        final int bottom;
        if (styleRes == R.drawable.text_style_1) {
            left = DensityUtil.dp2px(activity, 18);
            top = outerPadding;
            right = DensityUtil.dp2px(activity, 44);
            bottom = DensityUtil.dp2px(activity, 44);
        } else if (styleRes == R.drawable.text_style_6) {
            left = DensityUtil.dp2px(activity, 16);
            top = DensityUtil.dp2px(activity, 16);
            right = DensityUtil.dp2px(activity, 32);
            bottom = DensityUtil.dp2px(activity, 32);
        } else if (styleRes == R.drawable.text_style_7) {
            left = outerPadding;
            top = outerPadding;
            right = DensityUtil.dp2px(activity, 48);
            bottom = DensityUtil.dp2px(activity, 66);
        } else if (styleRes == R.drawable.text_style_8) {
            left = outerPadding;
            top = outerPadding;
            right = DensityUtil.dp2px(activity, 50);
            bottom = DensityUtil.dp2px(activity, 50);
        } else if (styleRes == R.drawable.text_style_9) {
            left = DensityUtil.dp2px(activity, 24);
            top = outerPadding;
            right = DensityUtil.dp2px(activity, 56);
            bottom = DensityUtil.dp2px(activity, 56);
        } else if (styleRes == R.drawable.text_style_10) {
            left = outerPadding;
            top = DensityUtil.dp2px(activity, 20);
            right = DensityUtil.dp2px(activity, 56);
            bottom = DensityUtil.dp2px(activity, 64);
        } else if (styleRes == R.drawable.text_style_11) {
            left = DensityUtil.dp2px(activity, 16);
            top = DensityUtil.dp2px(activity, 18);
            right = DensityUtil.dp2px(activity, 44);
            bottom = DensityUtil.dp2px(activity, 44);
        } else if (styleRes == R.drawable.text_style_12) {
            left = DensityUtil.dp2px(activity, 32);
            top = DensityUtil.dp2px(activity, 32);
            right = DensityUtil.dp2px(activity, 56);
            bottom = DensityUtil.dp2px(activity, 56);
        } else if (styleRes == R.drawable.text_style_13) {
            left = outerPadding;
            top = outerPadding;
            right = DensityUtil.dp2px(activity, 72);
            bottom = DensityUtil.dp2px(activity, 54);
        } else if (styleRes == R.drawable.text_style_2) {
            left = DensityUtil.dp2px(activity, 20);
            top = DensityUtil.dp2px(activity, 20);
            right = DensityUtil.dp2px(activity, 54);
            bottom = DensityUtil.dp2px(activity, 41);
        } else if (styleRes == R.drawable.text_style_3) {
            left = DensityUtil.dp2px(activity, 28);
            top = DensityUtil.dp2px(activity, 20);
            right = DensityUtil.dp2px(activity, 48);
            bottom = DensityUtil.dp2px(activity, 48);
        } else if (styleRes == R.drawable.text_style_4) {
            left = DensityUtil.dp2px(activity, 16);
            top = DensityUtil.dp2px(activity, 16);
            right = DensityUtil.dp2px(activity, 32);
            bottom = DensityUtil.dp2px(activity, 56);
        } else if (styleRes == R.drawable.text_style_5) {
            left = DensityUtil.dp2px(activity, 24);
            top = DensityUtil.dp2px(activity, 24);
            right = DensityUtil.dp2px(activity, 50);
            bottom = DensityUtil.dp2px(activity, 48);
        } else if (styleRes == R.drawable.text_style_14) {
            left = outerPadding;
            top = outerPadding;
            right = DensityUtil.dp2px(activity, 60);
            bottom = DensityUtil.dp2px(activity, 60);
        } else {
            left = outerPadding;
            top = outerPadding;
            right = outerPadding;
            bottom = outerPadding;
        }
        int textColor = Color.WHITE;
        // These seven styles get the dark text color; all other styles keep white.
        if (styleRes == R.drawable.text_style_1 || styleRes == R.drawable.text_style_6
                || styleRes == R.drawable.text_style_7 || styleRes == R.drawable.text_style_8
                || styleRes == R.drawable.text_style_10 || styleRes == R.drawable.text_style_11
                || styleRes == R.drawable.text_style_12) {
            textColor = activity.getResources().getColor(R.color.text_style_dark);
        }
        // With no sticker a new one is built with placeholder text and centered alignment;
        // otherwise the existing sticker keeps its text and alignment and only gets new color,
        // size and background.
        if (sticker == null) {
            TextSticker textSticker = new TextSticker(activity, drawable, left, top, right, bottom);
            textSticker.setText(activity.getString(R.string.edit_text_input));
            textSticker.setTextColor(textColor);
            textSticker.setTextSize(24);
            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            textSticker.resizeText();
            return textSticker;
        } else {
            sticker.setTextColor(textColor);
            sticker.setTextSize(24);
            sticker.setBackground(drawable, left, top, right, bottom);
            return sticker;
        }
    }

    /**
     * When add is true it says no sticker is selected, otherwise it shows the guidance text; for
     * example a hint at 1000 ms blocks another at 3000 ms but allows one at 3600 ms.
     */
    public void showHint(boolean add) {
        long currentTime = System.currentTimeMillis();
        // 2.5s提示一次
        if (currentTime - lastHintTime > 2500) {
            ToastUtil.show(activity, add ? R.string.edit_text_has_not_selected : R.string.edit_text_add_guidance);
            lastHintTime = currentTime;
        }
    }

    /**
     * Returns true after collapsing an open sub-panel, recognized by a visible toggle and a hidden
     * done button; returns false when nothing was open.
     */
    public boolean hideSubPanel() {
        if (toggleButton.isShown() && !doneButton.isShown()) {
            bottomPanel.setVisibility(View.VISIBLE);
            colorPanelStub.setVisibility(View.GONE);
            textStyleStub.setVisibility(View.GONE);
            backgroundStub.setVisibility(View.GONE);
            toggleButton.setImageResource(R.drawable.vector_panel_close);
            doneButton.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        //拦截触摸事件
        return true;
    }

}
