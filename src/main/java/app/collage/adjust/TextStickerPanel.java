/*
 * Drives the text-sticker editing panel of the collage screen: it builds text stickers, adds them
 * to the shared StickerView, and edits whichever text sticker is current. Picking a text sticker
 * opens an input box, and edits flow through onTextChanged into the sticker kept in the input's
 * tag, with updatingText muting that path while code fills the box. The main option row opens
 * three ViewStub sub-panels (styles, colour, and alignment with fonts) that inflate on first use
 * and are wired in onInflate. hideIfVisible steps back from a sub-panel to the option row before
 * closing, and every style choice goes through buildStyledSticker, which maps a style drawable id
 * to padding and text colour.
 */
package app.collage.adjust;

import app.photoeditor.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import photoeditor.collage.anim.AnimatedPanel;
import app.preview.decor.SpacingItemDecoration;
import app.photoeditor.util.KeyboardVisibilityHelper;
import app.photoeditor.util.StyleResources;
import app.photoeditor.util.ViewUtils;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.ColorSeekBar;
import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.myview.sticker.StickerListener;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;
import com.lb.library.DensityUtil;
import com.lb.library.ToastUtil;

/**
 * Acts as its own listener for clicks, stub inflation, the colour seek bar and the text input, so
 * each callback branches on the id of the source view or stub.
 */
public class TextStickerPanel extends AnimatedPanel implements View.OnClickListener, ViewStub.OnInflateListener, SeekBar.OnSeekBarChangeListener, TextWatcher {
    /**
     * Shared canvas holding every sticker; its getCurrentTextSticker decides which sticker the
     * edit actions change.
     */
    private StickerView stickerView;
    private AppCompatImageView closeButton;
    /**
     * Panel content inflated without a parent; attachPanel places it into the base panel.
     */
    private View editorView;
    private View textInputContainer;
    /**
     * Lives in the activity layout rather than editorView; its tag holds the sticker being typed
     * into.
     */
    private AppCompatEditText textInput;
    // Set while the input is filled from code so the text watcher does not write back to the sticker
    private boolean updatingText;
    /**
     * Main option row; hideIfVisible reads its visibility to tell whether a sub-panel is open.
     */
    private View optionsPanel;

    /**
     * Drawable id of the last chosen style, starting at text_style_0 (the plain transparent
     * sticker); the Add option and the style list outline both read it.
     */
    private int selectedStyle;
    private StyleAdapter styleAdapter;
    /**
     * Each stub inflates on its first VISIBLE and then calls onInflate, which wires that
     * sub-panel's views.
     */
    private ViewStub colorStub;
    private ViewStub stylesStub;
    private ViewStub alignStub;

    private View colorOption;
    private View strokeOption;
    private View shadowOption;
    /**
     * Which of the three colour targets the seek bar writes to; it is null until the colour stub
     * inflates.
     */
    private View selectedColorOption;
    private ColorSeekBar colorSeekBar;
    /**
     * Epoch milliseconds of the last limit toast, used by showLimitedToast for throttling.
     */
    private long lastTipTime;

    /**
     * The sticker listener and the delayed add only run after the constructor returns, by which
     * time textInputContainer and textInput below have been looked up.
     */
    public TextStickerPanel(GridCollageActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        editorView = activity.getLayoutInflater().inflate(R.layout.panel_text_sticker_editor, null);
        // Returning true consumes every touch on the editor, so touches do not fall through to
        // views behind the panel.
        editorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        selectedStyle = R.drawable.text_style_0;
        closeButton = editorView.findViewById(R.id.sticker_panel_close);
        closeButton.setOnClickListener(this);
        stickerView.addStickerListener(new StickerListener() {
            @Override
            public void onStickerSelected(Sticker sticker, boolean isClickOp) {
                // Only text stickers selected without the click flag open the input, and the tag
                // tells onTextChanged which sticker to update.
                if (sticker instanceof TextSticker && !isClickOp) {
                    textInputContainer.setVisibility(View.VISIBLE);
                    textInput.requestFocus();
                    textInput.setTag(sticker);
                    // updatingText is raised around setText so that filling the box does not echo
                    // back into the sticker.
                    updatingText = true;
                    String text = ((TextSticker) sticker).getText();
                    // Both the placeholder text and empty text leave the box empty, so typing
                    // replaces the placeholder instead of appending to it.
                    if (!activity.getString(R.string.click_add_text).equals(text) && !TextUtils.isEmpty(text)) {
                        textInput.setText(text);
                        // Puts the cursor after the copied text; for "Hello" it lands at index 5.
                        textInput.setSelection(text.length());
                    } else {
                        textInput.setText("");
                    }
                    updatingText = false;
                    final InputMethodManager systemService = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Posted so the keyboard request runs after this callback, once the container
                    // is visible and the input has focus.
                    textInput.post(new Runnable() {
                        @Override
                        public void run() {
                            systemService.showSoftInput(textInput, 0);
                        }
                    });
                }
            }
        });
        // Seeds one default sticker after 50 ms when fewer than seven stickers exist; at seven or
        // more the canvas is left as it is, matching the cap on the Add option.
        if (stickerView.getStickerCount() < 7) {
            stickerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stickerView.addSticker(createDefaultSticker());
                }
            }, 50);
        }
        // The input container and field are looked up in the activity layout, not in editorView.
        textInputContainer = activity.findViewById(R.id.sticker_text_input_container);
        textInputContainer.setOnClickListener(this);
        textInput = activity.findViewById(R.id.sticker_text_input);
        textInput.addTextChangedListener(this);

        LinearLayout optionAdd = editorView.findViewById(R.id.sticker_option_add);
        optionAdd.setOnClickListener(this);
        bindOption(optionAdd, R.drawable.ic_sticker_option_add, R.string.add);

        LinearLayout optionStyle = editorView.findViewById(R.id.sticker_option_styles);
        optionStyle.setOnClickListener(this);
        bindOption(optionStyle, R.drawable.ic_sticker_option_style, R.string.styles);

        LinearLayout optionColor = editorView.findViewById(R.id.sticker_option_color);
        optionColor.setOnClickListener(this);
        bindOption(optionColor, R.drawable.ic_sticker_option_text_color, R.string.text_color);

        LinearLayout optionAlign = editorView.findViewById(R.id.sticker_option_align);
        optionAlign.setOnClickListener(this);
        bindOption(optionAlign, R.drawable.ic_sticker_option_align, R.string.align);

        optionsPanel = editorView.findViewById(R.id.sticker_options);
        stylesStub = editorView.findViewById(R.id.sticker_styles_stub);
        stylesStub.setOnInflateListener(this);

        colorStub = editorView.findViewById(R.id.sticker_option_color_stub);
        colorStub.setOnInflateListener(this);

        alignStub = editorView.findViewById(R.id.sticker_option_align_stub);
        alignStub.setOnInflateListener(this);

        // Keyboard state drives the surrounding UI: hiding the keyboard closes an open input box
        // and brings back the bottom navigation, and showing it hides that navigation.
        KeyboardVisibilityHelper.register(activity, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int height) {
                if (textInputContainer.isShown()) {
                    textInputContainer.setVisibility(View.INVISIBLE);
                    // Clearing the box under updatingText keeps the sticker's text; without the
                    // flag onTextChanged would blank the sticker.
                    updatingText = true;
                    textInput.setText("");
                    updatingText = false;
                }
                activity.findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardShown(int height) {
                activity.findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
            }
        });
        updatingText = false;
    }

    /**
     * Fills one option row's icon and label; the row layout must contain option_image and
     * option_text.
     */
    private void bindOption(LinearLayout linearLayout, int drawable, int text) {
        ((AppCompatImageView) linearLayout.findViewById(R.id.option_image)).setImageResource(drawable);
        ((TextView) linearLayout.findViewById(R.id.option_text)).setText(text);
    }

    /**
     * Builds the plain style: a transparent 150 by 50 dp background with 4 dp padding on every
     * side and white, centred, size-24 placeholder text, then calls resizeText to fit the sticker
     * to that text.
     */
    public TextSticker createDefaultSticker() {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.TRANSPARENT);
        backgroundDrawable.setSize(DensityUtil.dp2px(activity, 150f), DensityUtil.dp2px(activity, 50f));
        int padding = DensityUtil.dp2px(activity, 4f);
        TextSticker textSticker = new TextSticker(activity, backgroundDrawable, padding);
        textSticker.setText(activity.getString(R.string.click_add_text));
        textSticker.setTextColor(Color.WHITE);
        textSticker.setTextSize(24f);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();
        return textSticker;
    }

    /**
     * Returns a new sticker when sticker is null; otherwise it restyles the given sticker and
     * returns that same object. Padding starts at 12 dp per side and each listed style overrides
     * some sides, while ids not listed, such as text_style_0, keep 12 dp on all four sides and
     * white text.
     */
    public TextSticker buildStyledSticker(TextSticker sticker, int drawableStyleId) {
        // mutate gives this drawable its own state, so later changes to it do not alter other
        // drawables loaded from the same resource.
        Drawable backgroundDrawable = ContextCompat.getDrawable(activity, drawableStyleId).mutate();
        int defaultPadding = DensityUtil.dp2px(activity, 12f);
        int padLeft = defaultPadding;
        int padTop = defaultPadding;
        int padRight = defaultPadding;
        int padBottom = defaultPadding;

        // Example: text_style_1 ends with left 18, top 12 (the default), right 44 and bottom 44
        // dp, because padBottom copies padRight after padRight is set.
        if (drawableStyleId == R.drawable.text_style_1) {
            padLeft = DensityUtil.dp2px(activity, 18f);
            padRight = DensityUtil.dp2px(activity, 44f);
            padBottom = padRight;
        } else if (drawableStyleId == R.drawable.text_style_7) {
            padLeft = DensityUtil.dp2px(activity, 16f);
            padTop = padLeft;
            padRight = DensityUtil.dp2px(activity, 32f);
            padBottom = padRight;
        } else if (drawableStyleId == R.drawable.text_style_8) {
            padRight = DensityUtil.dp2px(activity, 48f);
            padBottom = DensityUtil.dp2px(activity, 66f);
        } else if (drawableStyleId == R.drawable.text_style_9) {
            padRight = DensityUtil.dp2px(activity, 50f);
            padBottom = padRight;
        } else if (drawableStyleId == R.drawable.text_style_10) {
            padLeft = DensityUtil.dp2px(activity, 24f);
            padRight = DensityUtil.dp2px(activity, 56f);
            padBottom = padRight;
        } else if (drawableStyleId == R.drawable.text_style_11) {
            padTop = DensityUtil.dp2px(activity, 20f);
            padRight = DensityUtil.dp2px(activity, 56f);
            padBottom = DensityUtil.dp2px(activity, 64f);
        } else if (drawableStyleId == R.drawable.text_style_12) {
            padLeft = DensityUtil.dp2px(activity, 16f);
            padTop = DensityUtil.dp2px(activity, 18f);
            padRight = DensityUtil.dp2px(activity, 44f);
            padBottom = padRight;
        } else if (drawableStyleId == R.drawable.text_style_13) {
            padLeft = DensityUtil.dp2px(activity, 32f);
            padTop = padLeft;
            padRight = DensityUtil.dp2px(activity, 56f);
            padBottom = padRight;
        } else if (drawableStyleId == R.drawable.text_style_14) {
            padRight = DensityUtil.dp2px(activity, 72f);
            padBottom = DensityUtil.dp2px(activity, 54f);
        } else if (drawableStyleId == R.drawable.text_style_2) {
            padLeft = DensityUtil.dp2px(activity, 20f);
            padTop = padLeft;
            padRight = DensityUtil.dp2px(activity, 54f);
            padBottom = DensityUtil.dp2px(activity, 41f);
        } else if (drawableStyleId == R.drawable.text_style_3) {
            padLeft = DensityUtil.dp2px(activity, 28f);
            padTop = DensityUtil.dp2px(activity, 20f);
            padRight = DensityUtil.dp2px(activity, 48f);
            padBottom = padRight;
        } else if (drawableStyleId == R.drawable.text_style_4) {
            padLeft = DensityUtil.dp2px(activity, 16f);
            padTop = padLeft;
            padRight = DensityUtil.dp2px(activity, 32f);
            padBottom = DensityUtil.dp2px(activity, 56f);
        } else if (drawableStyleId == R.drawable.text_style_5) {
            padLeft = DensityUtil.dp2px(activity, 24f);
            padTop = padLeft;
            padRight = DensityUtil.dp2px(activity, 50f);
            padBottom = DensityUtil.dp2px(activity, 48f);
        } else if (drawableStyleId == R.drawable.text_style_6) {
            padRight = DensityUtil.dp2px(activity, 60f);
            padBottom = padRight;
        }

        // Seven styles take the solid style colour from resources; every other id keeps white
        // text.
        int textColor = Color.WHITE;
        if (drawableStyleId == R.drawable.text_style_1
                || drawableStyleId == R.drawable.text_style_7
                || drawableStyleId == R.drawable.text_style_8
                || drawableStyleId == R.drawable.text_style_9
                || drawableStyleId == R.drawable.text_style_11
                || drawableStyleId == R.drawable.text_style_12
                || drawableStyleId == R.drawable.text_style_13) {
            textColor = activity.getResources().getColor(R.color.style_text_solid_color);
        }

        // A new sticker gets the placeholder text and centred alignment. An existing sticker keeps
        // its text and alignment but has its colour, size and background reset.
        if (sticker == null) {
            sticker = new TextSticker(activity, backgroundDrawable, padLeft, padTop, padRight, padBottom);
            sticker.setText(activity.getString(R.string.click_add_text));
            sticker.setTextColor(textColor);
            sticker.setTextSize(24f);
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            sticker.resizeText();
        } else {
            sticker.setTextColor(textColor);
            sticker.setTextSize(24f);
            // No resizeText runs on this path; StyleViewHolder.onClick refits the sticker
            // afterwards.
            sticker.setBackground(backgroundDrawable, padLeft, padTop, padRight, padBottom);
        }
        return sticker;
    }

    /**
     * Shows at most one limit toast per 2.5 s: after a toast at time T, a call at T+2000 is
     * dropped and one at T+2600 shows. lastTipTime only moves when a toast actually shows, and
     * onlyOnce picks which of the two messages appears.
     */
    public void showLimitedToast(boolean onlyOnce) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastTipTime > 2500) {
            ToastUtil.show(activity, onlyOnce ? R.string.text_sticker_limit_only_once : R.string.text_sticker_limited);
            lastTipTime = currentTimeMillis;
        }
    }

    /**
     * Pass true only when editorView is not yet inside the panel, since a view that already has a
     * parent cannot be added again; false just raises it above the panel's other children.
     */
    public void attachPanel(boolean z10) {
        super.show();
        if (z10) {
            this.panel.addView(this.editorView);
        } else {
            this.panel.bringChildToFront(this.editorView);
        }
    }

    @Override
    public boolean hideIfVisible() {
        // While a sub-panel is open the option row is hidden, so the first call returns to the row
        // and reports the event as handled. Only when the row is already showing does the base
        // class close the panel.
        if (isShown() && !optionsPanel.isShown()) {
            optionsPanel.setVisibility(View.VISIBLE);

            // GONE on a stub that never inflated leaves it uninflated; on an inflated stub it
            // hides the inflated layout.
            colorStub.setVisibility(View.GONE);
            alignStub.setVisibility(View.GONE);
            stylesStub.setVisibility(View.GONE);

            return true;
        }
        return super.hideIfVisible();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The close button acts like back: it first leaves an open sub-panel, and only then hides
        // the panel.
        if (viewId == R.id.sticker_panel_close) {
            hideIfVisible();
        } else if (viewId == R.id.sticker_option_add) {
            // Seven stickers is the cap; at the cap a notice dialog shows instead of a new
            // sticker.
            if (stickerView.getStickerCount() >= 7) {
                ViewUtils.showNoticeDialog(stickerView.getContext());
            } else {
                // New stickers follow the last chosen style, and text_style_0 gives the plain
                // transparent sticker.
                int usedStyle = selectedStyle;
                if (usedStyle == R.drawable.text_style_0) {
                    stickerView.addSticker(createDefaultSticker());
                } else {
                    stickerView.addSticker(buildStyledSticker(null, usedStyle));
                }
            }
        } else if (viewId == R.id.sticker_option_styles) {
            // The first VISIBLE inflates the styles stub and runs onInflate, and the option row is
            // then hidden on a later pass of the message queue.
            stylesStub.setVisibility(View.VISIBLE);
            optionsPanel.post(new Runnable() {
                @Override
                public void run() {
                    optionsPanel.setVisibility(View.INVISIBLE);
                }
            });
        } else if (viewId == R.id.sticker_option_color) {
            colorStub.setVisibility(View.VISIBLE);
            optionsPanel.post(new Runnable() {
                @Override
                public void run() {
                    optionsPanel.setVisibility(View.INVISIBLE);
                }
            });
        } else if (viewId == R.id.sticker_option_align) {
            alignStub.setVisibility(View.VISIBLE);
            optionsPanel.post(new Runnable() {
                @Override
                public void run() {
                    optionsPanel.setVisibility(View.INVISIBLE);
                }
            });
        } else if (viewId == R.id.text_align_center) {
            // Alignment, case and font edits all need a current text sticker, and without one the
            // limit toast appears. Each alignment change runs resizeText before the redraw.
            TextSticker currentTextSticker = stickerView.getCurrentTextSticker();
            if (currentTextSticker != null) {
                currentTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                currentTextSticker.resizeText();
                stickerView.invalidate();
            } else {
                showLimitedToast(true);
            }
        } else if (viewId == R.id.text_align_left) {
            TextSticker currentTextSticker = stickerView.getCurrentTextSticker();
            if (currentTextSticker != null) {
                // ALIGN_NORMAL and ALIGN_OPPOSITE are the start and end edges, which are left and
                // right in left-to-right text.
                currentTextSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                currentTextSticker.resizeText();
                stickerView.invalidate();
            } else {
                showLimitedToast(true);
            }
        } else if (viewId == R.id.text_align_right) {
            TextSticker currentTextSticker = stickerView.getCurrentTextSticker();
            if (currentTextSticker != null) {
                currentTextSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
                currentTextSticker.resizeText();
                stickerView.invalidate();
            } else {
                showLimitedToast(true);
            }
        } else if (viewId == R.id.text_uppercase) {
            TextSticker currentTextSticker = stickerView.getCurrentTextSticker();
            if (currentTextSticker != null) {
                // Toggles the case, so a second tap restores the previous one; no resize follows.
                currentTextSticker.setUpperCase(!currentTextSticker.isUpperCase());
                stickerView.invalidate();
            } else {
                showLimitedToast(true);
            }
        } else if (viewId == R.id.sticker_text_font_system) {
            TextSticker currentTextSticker = stickerView.getCurrentTextSticker();
            if (currentTextSticker != null) {
                // The system font clears the custom typeface and turns off both italic and bold.
                currentTextSticker.setTypeface(null);
                currentTextSticker.setItalic(false);
                currentTextSticker.setBold(false);
                stickerView.invalidate();
            } else {
                showLimitedToast(true);
            }
        } else if (viewId == R.id.sticker_text_bold) {
            TextSticker currentTextSticker = stickerView.getCurrentTextSticker();
            if (currentTextSticker != null) {
                currentTextSticker.setBold(!currentTextSticker.isBold());
                stickerView.invalidate();
            } else {
                showLimitedToast(true);
            }
        } else if (viewId == R.id.sticker_text_italic) {
            TextSticker currentTextSticker = stickerView.getCurrentTextSticker();
            if (currentTextSticker != null) {
                currentTextSticker.setItalic(!currentTextSticker.isItalic());
                stickerView.invalidate();
            } else {
                showLimitedToast(true);
            }
        } else if (viewId == R.id.sticker_font_crafty_girls) {
            TextSticker currentTextSticker = stickerView.getCurrentTextSticker();
            if (currentTextSticker != null) {
                // A new Typeface is created from the bundled asset on every tap.
                currentTextSticker.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/crafty_girls.ttf"));
                stickerView.invalidate();
            } else {
                showLimitedToast(true);
            }
        } else if (viewId == R.id.sticker_font_zeyada) {
            TextSticker currentTextSticker = stickerView.getCurrentTextSticker();
            if (currentTextSticker != null) {
                currentTextSticker.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/zeyada.ttf"));
                stickerView.invalidate();
            } else {
                showLimitedToast(true);
            }
        } else if (viewId == R.id.sticker_text_color_option
                || viewId == R.id.sticker_text_stroke
                || viewId == R.id.sticker_text_shadow) {
            // Picks the colour target: tapping the current one does nothing, otherwise the
            // previous label turns white and the new one takes the selection colour. onInflate
            // sets selectedColorOption before these views can be clicked.
            View pre = selectedColorOption;
            if (pre == v) {
                return;
            }
            ((TextView) pre).setTextColor(Color.WHITE);
            pre = selectedColorOption = v;
            ((TextView) pre).setTextColor(activity.getResources().getColor(R.color.text_color_select));
        }
    }

    @Override
    public void onInflate(ViewStub viewStub, View view) {
        int id = viewStub.getId();
        // Each stub inflates only once, so every branch here wires its sub-panel's views a single
        // time.
        if (id == R.id.sticker_styles_stub) {
            // Horizontal list of styles with spacing between items. styleAdapter is created here,
            // so the adapter and its holders exist only after this stub inflates.
            final RecyclerView styleList = view.findViewById(R.id.styles_list);
            int spacing = activity.getResources().getDimensionPixelSize(R.dimen.preview_bottom_spacing);
            styleList.addItemDecoration(new SpacingItemDecoration(spacing, true, false));
            styleList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            styleAdapter = new StyleAdapter();
            styleList.setAdapter(styleAdapter);
        } else if (id == R.id.sticker_option_color_stub) {
            colorOption = view.findViewById(R.id.sticker_text_color_option);
            colorOption.setOnClickListener(this);

            strokeOption = view.findViewById(R.id.sticker_text_stroke);
            strokeOption.setOnClickListener(this);

            shadowOption = view.findViewById(R.id.sticker_text_shadow);
            shadowOption.setOnClickListener(this);

            colorSeekBar = view.findViewById(R.id.sticker_color_seek_bar);
            colorSeekBar.setOnSeekBarChangeListener(this);

            ((TextView) colorOption).setTextColor(activity.getResources().getColor(R.color.text_color_select));
            // Text colour starts out highlighted and selected, so the seek bar first edits the
            // text colour.
            selectedColorOption = colorOption;
        } else if (id == R.id.sticker_option_align_stub) {
            // The alignment stub also holds the uppercase toggle and the font choices, and every
            // row routes to onClick.
            LinearLayout optionAlignCenter = view.findViewById(R.id.text_align_center);
            optionAlignCenter.setOnClickListener(this);
            bindOption(optionAlignCenter, R.drawable.ic_sticker_option_align_center, R.string.align_center);

            LinearLayout optionAlignLeft = view.findViewById(R.id.text_align_left);
            optionAlignLeft.setOnClickListener(this);
            bindOption(optionAlignLeft, R.drawable.ic_sticker_option_align_left, R.string.align_left);

            LinearLayout optionAlignRight = view.findViewById(R.id.text_align_right);
            optionAlignRight.setOnClickListener(this);
            bindOption(optionAlignRight, R.drawable.ic_sticker_option_align_right, R.string.align_right);

            LinearLayout textUppercase = view.findViewById(R.id.text_uppercase);
            textUppercase.setOnClickListener(this);
            bindOption(textUppercase, R.drawable.ic_sticker_text_uppercase, R.string.text_uppercase);

            LinearLayout fontSystem = view.findViewById(R.id.sticker_text_font_system);
            fontSystem.setOnClickListener(this);
            bindOption(fontSystem, R.drawable.ic_sticker_text_font_system, R.string.text_font_system);

            LinearLayout fontItalic = view.findViewById(R.id.sticker_text_italic);
            fontItalic.setOnClickListener(this);
            bindOption(fontItalic, R.drawable.ic_sticker_text_font_italic, R.string.text_font_italic);

            LinearLayout fontBold = view.findViewById(R.id.sticker_text_bold);
            fontBold.setOnClickListener(this);
            bindOption(fontBold, R.drawable.ic_sticker_text_font_bold, R.string.text_font_bold);

            LinearLayout craftyGirls = view.findViewById(R.id.sticker_font_crafty_girls);
            craftyGirls.setOnClickListener(this);
            bindOption(craftyGirls, R.drawable.ic_sticker_text_font_crafty_girls, R.string.text_font_crafty_girls);

            LinearLayout zeyada = view.findViewById(R.id.sticker_font_zeyada);
            zeyada.setOnClickListener(this);
            bindOption(zeyada, R.drawable.ic_sticker_text_font_zeyada, R.string.text_font_zeyada);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs under a lock on the panel. progressToValue maps the progress to a colour, which is
        // written to the text, stroke or shadow colour of the current sticker, whichever option is
        // selected. fromUser is not checked, so progress set from code is applied too.
        synchronized (this) {
            TextSticker textSticker = stickerView.getCurrentTextSticker();
            if (textSticker == null) {
                showLimitedToast(true);
            } else {
                int x = colorSeekBar.progressToValue(progress);
                if (selectedColorOption == colorOption) {
                    textSticker.setTextColor(x);
                } else if (selectedColorOption == strokeOption) {
                    textSticker.setStrokeColor(x);
                } else if (selectedColorOption == shadowOption) {
                    textSticker.setShadowColor(x);
                }
                stickerView.updateSticker(textSticker);
                stickerView.invalidate();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Marks the seek bar as being dragged from the start of a touch until it stops.
        colorSeekBar.setIsStartTouch(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        colorSeekBar.setIsStartTouch(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips changes made from code while updatingText is set. A user edit replaces the whole
        // text of the tagged sticker and refits it.
        if (!updatingText) {
            TextSticker textSticker = (TextSticker) textInput.getTag();
            // A null tag means no text sticker has been opened for editing yet, so typing changes
            // nothing.
            if (textSticker != null) {
                textSticker.setText(s.toString());
                textSticker.resizeText();
                stickerView.invalidate();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Holder for one style thumbnail; styleId is the style drawable id bound to its current
     * position.
     */
    private class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbImage;
        private int styleId;
        /**
         * One rounded background per holder, recoloured on every bind and reused across rebinds.
         */
        private final GradientDrawable roundBackground;

        public StyleViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.style_image);
            itemView.setOnClickListener(this);
            roundBackground = new GradientDrawable();
            roundBackground.setCornerRadius(DensityUtil.dp2px(activity, 3f));
        }

        public void bindStyle(int index) {
            int color;
            // Background colours repeat every four items: index 5 gives 5 % 4 = 1, so
            // style_background_color_1.
            switch (index % 4) {
                case 0:
                    color = activity.getResources().getColor(R.color.style_background_color_0);
                    break;
                case 1:
                    color = activity.getResources().getColor(R.color.style_background_color_1);
                    break;
                case 2:
                    color = activity.getResources().getColor(R.color.style_background_color_2);
                    break;
                case 3:
                    color = activity.getResources().getColor(R.color.style_background_color_3);
                    break;
                default:
                    color = Color.WHITE;
                    break;
            }
            roundBackground.setColor(color);
            itemView.setBackground(roundBackground);
            styleId = styleAdapter.styleIds[index];
            // The item root must be a FrameLayout; the selected style gets an outline foreground,
            // and every other item has it removed.
            if (styleId == selectedStyle) {
                ((FrameLayout) itemView).setForeground(ContextCompat.getDrawable(activity, R.drawable.preview_select_outline));
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
            thumbImage.setImageResource(styleAdapter.styleIcons[index]);
        }

        @Override
        public void onClick(View v) {
            // With no current text sticker, a style tap adds a new sticker in that style only when
            // the canvas is empty. Otherwise it shows the limit toast and returns with
            // selectedStyle unchanged.
            TextSticker textSticker = stickerView.getCurrentTextSticker();
            if (textSticker == null) {
                if (stickerView.getStickerCount() != 0) {
                    showLimitedToast(false);
                    return;
                } else {
                    if (styleId == R.drawable.text_style_0) {
                        stickerView.addSticker(createDefaultSticker());
                    } else {
                        stickerView.addSticker(buildStyledSticker(null, styleId));
                    }
                }
            } else {
                // The first style restores the plain transparent background
                if (getAdapterPosition() == 0) {
                    // Position 0 is tested rather than styleId, and the background matches
                    // createDefaultSticker's: transparent, 150 by 50 dp, with 4 dp padding.
                    GradientDrawable backgroundDrawable = new GradientDrawable();
                    backgroundDrawable.setColor(Color.TRANSPARENT);
                    backgroundDrawable.setSize(DensityUtil.dp2px(activity, 150f), DensityUtil.dp2px(activity, 50f));
                    int padding = DensityUtil.dp2px(activity, 4f);
                    textSticker.setTextColor(Color.WHITE);
                    textSticker.setTextSize(24f);
                    textSticker.setBackground(backgroundDrawable, padding, padding, padding, padding);
                } else {
                    // Restyles the sticker in place; the returned reference is that same sticker,
                    // so it is not needed.
                    buildStyledSticker(textSticker, styleId);
                }
                textSticker.resizeText();
                stickerView.invalidate();
            }
            // selectedStyle is updated after either path, and notifyDataSetChanged rebinds every
            // item so the outline moves to the new choice.
            selectedStyle = styleId;
            styleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists the style drawables in the order StyleResources gives. styleIcons is read at the same
     * position as styleIds, so it must be at least as long.
     */
    private class StyleAdapter extends RecyclerView.Adapter<StyleViewHolder> {
        private final int[] styleIds;
        private final int[] styleIcons;

        public StyleAdapter() {
            styleIds = StyleResources.getStyleIds();
            styleIcons = StyleResources.getStyleIcons();
        }

        @Override
        public int getItemCount() {
            // The item count follows styleIds alone.
            return styleIds.length;
        }

        @Override
        public void onBindViewHolder(StyleViewHolder holder, int position) {
            holder.bindStyle(position);
        }

        @Override
        public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item view is inflated against the parent without being attached, as RecyclerView
            // requires for item views.
            return new StyleViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_text_style, parent, false));
        }
    }
}
