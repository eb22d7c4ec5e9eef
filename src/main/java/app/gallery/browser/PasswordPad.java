/*
 * A four-digit PIN pad drawn in GalleryGLView, used both to set a password and to check it. It
 * owns digit and control KeyButtons, four dot indicators and four line markers; setupLayout sizes
 * and places them from width2 and height2. Touches go to every key for press visuals, then to
 * handleTap, which feeds onDigit until four digits are held. The state machine then acts: state 0
 * stores the first entry and moves to 1; state 1 compares and saves the password; state 2 checks
 * against the saved one. Failures are counted, and a CountdownHelper lockout disables input until
 * onFinish2. A main-looper Handler re-enables input and restores prompts after delays, and
 * PasswordListener receives unlock and cancel.
 */
package app.gallery.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.SetSecurityActivtiy;
import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.CountdownHelper;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.view.GalleryGLView;
import app.gallery.texture.TextLabel;
import app.gallery.touch.Allocator;
import app.gallery.touch.MainThreadPoster;

public class PasswordPad extends Widget implements CountdownHelper.CountdownListener
{
    /**
     * Key indices match keyImages: 0–8 enter digits 1–9, 9 enters zero, 10 deletes, and onDigit
     * treats 11 as cancel.
     */
    private static final int              NUMBER_ZERO    = 9;
    private static final int              NUMBER_DELETE  = 10;
    private static final int              NUMBER_CANCEL  = 11;
    /**
     * These three are Handler message codes, not key indices.
     */
    private static final int              CANCEL         = 1000;
    private static final int              DELETE         = 2000;
    private static final int              ENABLE_ACTION  = 20001;
    private boolean                       busy;
    /**
     * Static, so every pad shares these styles. initStyles and verifyInput mutate them in place.
     */
    private static final TextLabel.TextStyle checkStyle  = new TextLabel.TextStyle(); 
    private static final TextLabel.TextStyle setStyle    = new TextLabel.TextStyle();
    private static final TextLabel.TextStyle errorStyle  = new TextLabel.TextStyle();
    private boolean                       forgotEnabled;
    private boolean inputEnabled = true;
    private PasswordListener              listener;
    private TextLabel                     messageText;
    private TextLabel                     resetLabel;
    private String                        firstPassword;
    private String                        confirmPassword;
    /**
     * Consecutive failed checks in state 2. Reset only when the lockout countdown finishes.
     */
    private int                           failCount;
    /**
     * Feeds only the remaining-attempts text: after 1 failure, 5 − 1 shows 4.
     */
    private int                           maxFailures = 5;
    private Context mContext;
    /**
     * Holds 12 keys when FileOperations.hasAnyPassword() is false, otherwise 11 without the last
     * control key.
     */
    private List<KeyButton> keys = new ArrayList<KeyButton>();
    private int[] keyImages =
        { R.drawable.one, 
            R.drawable.two,
            R.drawable.three, 
            R.drawable.four, 
            R.drawable.five, 
            R.drawable.six,
            R.drawable.seven,
            R.drawable.eight, 
            R.drawable.nine,
            R.drawable.zero,
            R.drawable.lock_delete,
            R.drawable.pattern_icon };
    private int[] keyPressImages =
        { R.drawable.one_press, 
         R.drawable.two_press, 
         R.drawable.three_press, 
         R.drawable.four_press, 
         R.drawable.five_press, 
         R.drawable.six_press,
         R.drawable.seven_press,
         R.drawable.eight_press,
         R.drawable.nine_press,
         R.drawable.zero_press,
         R.drawable.lock_delete_press,
         R.drawable.pattern_icon_press};

 private int                           keySize;
    private TextLabel                     tipText;
    // 0: set a new password, 1: confirm it, 2: check the entered password
    private int                           state;
    private TextLabel                     patternText;
    private boolean compact;
    /**
     * Dots light up one per entered digit. Lines are static markers drawn below them.
     */
    private List<KeyButton> dotButtons = new ArrayList<KeyButton>();
    private List<KeyButton> lineButtons = new ArrayList<KeyButton>();
    /**
     * Layout width and height: width2 comes from MyApplication.launchCount and height2 from
     * MyApplication.resumeCount.
     */
    private int height2;
    private int width2;
    private int centerOffset;
    private int keySpacing;
    private int leftMargin;
    private BrowserOverlay callback;
    /**
     * Digit strings in entry order. Its size indexes dotButtons, so handleTap clears it at four to
     * keep that index within 0–3.
     */
    private List<String> inputDigits = new ArrayList<String>();
    
    /**
     * Static, and overwritten with height2 / 10 by every setupLayout call.
     */
    private static int keyGap = 220;
   
 
    public PasswordPad(Context context, BrowserOverlay cb)
    {
        mContext = context;
        callback = cb;
        createKeys(context);
        setupLayout(context, false);
    }
    
    /**
     * Maps a key index to an action. n = 0 appends "1" and n = 9 appends "0", then the dot at the
     * new last position lights.
     */
    private void onDigit(int n)
    {
        if (n < 9)
        {    
            inputDigits.add(String.valueOf(n + 1));
            dotButtons.get(inputDigits.size() - 1).setPressed(true);
        }
        else if (n == NUMBER_ZERO)
        {
            inputDigits.add(String.valueOf(0));
            dotButtons.get(inputDigits.size() - 1).setPressed(true);
        }
        else if (n == NUMBER_DELETE)
        {
            // Delete unlights the last dot before removing its digit, since the dot index is taken
            // from the size.
            if (inputDigits.size() >= 1)
            {
                int i = inputDigits.size() - 1;
                dotButtons.get(inputDigits.size() - 1).setPressed(false);
                inputDigits.remove(i);
            }
        }
        else if (n == NUMBER_CANCEL)
        {
            // Cancel acts only when a listener is set. It notifies it, sends a half-done
            // set/confirm back to state 0, and clears all input.
            if (listener != null)
            {
                listener.onCancel();
                if (state == 0 || state == 1)
                {
                    state = 0;
                    updateMessage();
                }
                resetInput();
            }
        }
    }

    /**
     * Each key's rectangle is grown by 10dp on every side, inclusive. The first key in index order
     * wins, and -1 means no key.
     */
    private int hitKey(float x, float y)
    {
        for (int i = 0; i < keys.size(); i++)
        {
            KeyButton key = keys.get(i);
            float l = key.posX - DimenUtils.dpToPx(10);
            float t = key.posY - DimenUtils.dpToPx(10);
            float w = key.getWidth() + DimenUtils.dpToPx(20);
            float h = key.getHeight() + DimenUtils.dpToPx(20);

            if (x >= l && x <= (l + w) && y >= t && y <= (t + h))
            {
                return i;

            }
        }

        return -1;
    }

    /**
     * Sets errorStyle's size (18sp when checking, 13sp otherwise) before any error label is built.
     * Returns true on a mismatch and false on a match or any other state.
     */
    private boolean verifyInput()
    {
        if (state == 2)
            errorStyle.textSize = DimenUtils.spToPx(18);
        else
            errorStyle.textSize = DimenUtils.spToPx(13);
   
        switch (state)
        {
            case 1:// confirm
            {
                // On a match, the UI handler later opens SetSecurityActivtiy and calls onUnlocked.
                // Meanwhile the pad switches to checking and stores firstPassword as the saved
                // password.
                if (TextUtils.equals(firstPassword, confirmPassword))
                {
                    ((MainActivity)mContext).getUiHandler().post(new Runnable() {

                        @Override
                        public void run()
                        {
                            Intent intent = new Intent(mContext, SetSecurityActivtiy.class);
                            ((MainActivity)mContext).startActivity(intent);
                            listener.onUnlocked();

                            if (AppConfig.flagV)
                                MainThreadPoster.getInstance().post(Allocator.create());

                        }
                    });
                    if (keys.size() == 12)
                    {
                        KeyButton tv = keys.get(keys.size() - 1);
                        tv.setSelected(true);
                    }
                    state = 2;
                    AppSettings.getInstance().setSafePassword(firstPassword);
                    return false;
                }

                // On a mismatch, setup restarts from state 0 with both entries dropped and the
                // dots shaken. CANCEL fires after 1s so updateMessage replaces the error with the
                // set prompt.
                messageText = new TextLabel(mContext.getResources().getString(R.string.password_not_match), errorStyle);
                state = 0;

                handler.sendEmptyMessageDelayed(CANCEL, 1000);

                firstPassword = null;
                confirmPassword = null;
  
                for (int i = 0; i < dotButtons.size(); i++)
                {    
                        KeyButton keyButton2 = dotButtons.get(i);
                        keyButton2.startShake();
                }
                return true;
            }

            case 2:// check
            {
                String savedPassword = AppSettings.getInstance().getSafePassword();
                // The joined digits, e.g. "1234", are compared with the stored password. A null
                // stored value never equals the non-null input.
                if (TextUtils.equals(currentInput(), savedPassword))
                {
                    if (AppConfig.flagV)
                        MainThreadPoster.getInstance().post(Allocator.create());

                    listener.onUnlocked();
                    if (keys.size() == 12)
                    {
                       if (AppConfig.flagV)
                           {
                               KeyButton tv = keys.get(keys.size() - 1);
                               tv.setSelected(true);
                            }
                       }
                    return false;
                }

                // 计数
                failCount++;

                // Below five failures the pad stays in check mode with a remaining-count error. At
                // five, the countdown starts and input is blocked until onFinish2.
                if (failCount < 5)
                {
                    messageText = new TextLabel(mContext.getResources().getString(R.string.pwd_not_match_02, maxFailures - failCount), errorStyle);
                    state = 2;
                    
                    for (int i = 0; i < dotButtons.size(); i++)
                    {    
                            KeyButton keyButton2 = dotButtons.get(i);
                            keyButton2.startShake();
                    }
                    
                    handler.sendEmptyMessageDelayed(CANCEL, 1000);
                   
                    firstPassword = null;
                }
                else
                {
                    // 倒计时
                    CountdownHelper.getInstance().start();
                    inputEnabled = false;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Must use the same count test as setupLayout, which indexes keys up to that count. Four
     * dot/line pairs are always made.
     */
    private void createKeys(Context context)
    {
        int keyCount = FileOperations.hasAnyPassword() ? 11 : 12;

        for (int i = 0; i < keyCount; i++)
        {
            KeyButton key = new KeyButton(context);
            keys.add(key);
        }
        for (int i = 0; i < 4; i++)
        {
            KeyButton key = new KeyButton(context);
            dotButtons.add(key);
            
            key = new KeyButton(context);
            lineButtons.add(key);
        }
    }
    /**
     * In compact layout, label width is capped by the screen height instead of the width.
     */
    private void initStyles()
    {
        checkStyle.align = 1;
        checkStyle.textSize = DimenUtils.spToPx(16);
        checkStyle.bold = true;
        
        checkStyle.maxWidth = compact ? ScreenUtil.getScreenHeight(mContext) : ScreenUtil.getScreenWidth(mContext);
        checkStyle.height = DimenUtils.dpToPx(100);
        checkStyle.gravity = 3;
        checkStyle.padding = 0;

        setStyle.align = 1;
        setStyle.maxWidth = compact ? ScreenUtil.getScreenHeight(mContext) : ScreenUtil.getScreenWidth(mContext);
        setStyle.height = DimenUtils.dpToPx(64);
        setStyle.gravity = 3;
        setStyle.textSize = DimenUtils.spToPx(14);
        setStyle.bold = true;
        setStyle.padding = 0;

        errorStyle.align = 1;
        errorStyle.maxWidth = compact ? ScreenUtil.getScreenHeight(mContext) : ScreenUtil.getScreenWidth(mContext);
        errorStyle.height = DimenUtils.dpToPx(64);
        errorStyle.gravity = 3;
        errorStyle.textSize = DimenUtils.spToPx(14);
        errorStyle.bold = true;
        errorStyle.color = android.graphics.Color.RED;
        errorStyle.padding = 0;
    }

    /**
     * Only ACTION_DOWN touches keys. ACTION_UP skips to the four-digit check, and other actions
     * return early.
     */
    private void handleTap(MotionEvent me)
    {
        switch (me.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                int digit = hitKey(me.getX(), me.getY());

                if (digit != -1)
                {
                    // A DOWN with four digits still held is discarded and clears them.
                    // ENABLE_ACTION then resets the dots a second later.
                    if (inputDigits.size() >= 4)
                    {
                        handler.sendEmptyMessageDelayed(ENABLE_ACTION, 1000);
                        inputDigits.clear();
                    }
                    else
                    {
                        onDigit(digit);
                    }
                }
                
                // The forgot link is tested on every DOWN, key hit or not, and opens the check
                // screen only when forgotEnabled.
                if (hitForgotButton(me.getX(), me.getY()))
                {
                    if (forgotEnabled)
                    {
                        SetSecurityActivtiy.startCheck(mContext);
                        return;
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                break;

            default:
                return;
        }

        // For example, in state 0 "1234" becomes firstPassword and the confirm prompt appears.
        // Every four-digit entry then blocks input for 1s and releases all keys.
        if (inputDigits.size() >= 4)
        {
            switch (state)
            {
                case 0:

                    saveInput();
                    state = 1;
                    updateMessage();
                    break;

                case 1: // confirm

                    saveInput();
                    verifyInput();
                    break;

                case 2: // check
                    verifyInput();
                    break;
            }
            
            inputDigits.clear();
            handler.sendEmptyMessageDelayed(ENABLE_ACTION, 1000);
            inputEnabled = false;
            clearKeyPress();
        }
    }
      /**
       * Concatenates the digits in entry order. Returns an empty string when none are held.
       */
      private String currentInput()
      {
          if(inputDigits.isEmpty())
              return "";
          StringBuilder sb = new StringBuilder();
          for(int i=0;i<inputDigits.size();i++)
        	  sb.append(inputDigits.get(i));
          
          return sb.toString();
      }

    

    private void clearKeyPress()
    {
        for (int i = 0; i < keys.size(); i++)
        {
            KeyButton key = keys.get(i);
            key.setPressed(false);
        }

    }

    /**
     * Hits the middle 40–60% of width2, from the same top that onDraw uses for resetLabel. With
     * height2 2100, non-compact, the top is 2100 − 700 + 300 = 1700.
     */
    private boolean hitForgotButton(float x, float y)
    {
        int width = width2;
        int height = height2;

        
        float t = compact ? height - height / 3 + height / 4 : height - height / 3 + height / 7;

        float b = t + resetLabel.getHeight();

        if (x >= width * 0.4f && x <= width * 0.6f && y >= t && y <= b)
            return true;

        return false;
    }

    /**
     * The first call fills firstPassword, and later calls fill confirmPassword. Null and empty
     * both count as unset.
     */
    private void saveInput()
    {
        if (firstPassword == null || firstPassword.equals(""))
            firstPassword = currentInput();
        else
            confirmPassword = currentInput();
    }

    private void resetInput()
    {
        for (int i = 0; i < keys.size(); i++)
        {
            KeyButton key = keys.get(i);
            key.setPressed(false);
        }
        
        for (int i = 0; i < dotButtons.size(); i++)
        {
            KeyButton key = dotButtons.get(i);
            key.setPressed(false);
        }

        firstPassword = null;
        confirmPassword = null;
        inputDigits.clear();
    }

    /**
     * Any state other than 0, 1 or 2 leaves messageText unchanged.
     */
    private void updateMessage()
    {
        if(state == 0)
            messageText = new TextLabel(mContext.getString(R.string.lock_set_password), setStyle);
        else if(state ==1)
            messageText = new TextLabel(mContext.getString(R.string.lock_confirm_password), setStyle);
        else if(state==2)
            messageText = new TextLabel(mContext.getString(R.string.lock_check_password), checkStyle);
    }

    /**
     * Like the state part of setupLayout, but also marks the last key selected when it exists.
     */
    public void initState()
    {
        if (FileOperations.isPasswordSet())
        {
            state = 2;
            if (keys.size() == 12)
            {
                KeyButton tv = keys.get(keys.size() - 1);
                tv.setSelected(true);
            }

            if (FileOperations.hasSecurityQuestion())
                forgotEnabled = true;
        }
        else
        {
            state = 0;
        }
        updateMessage();
    }
    
    /**
     * Registers for countdown callbacks, then lays out the pad. Example, non-compact with width2
     * 1080 and height2 1920: keyGap is 192, keySpacing 270 and paddingTop 640, so key 0 is centred
     * on x 270 at y 832.
     */
    public void setupLayout(Context context, boolean sideBar)
    {
        compact = sideBar;
        CountdownHelper.getInstance().setListener(this);
        centerOffset = Math.abs((width2 = MyApplication.launchCount) - (height2 = MyApplication.resumeCount));
    
        keyGap = height2 / 10;

        keySpacing = compact ? (width2 - centerOffset) / 4 : width2 / 4;
        int paddingTop = (int) (compact ? height2/9.0f : height2/3.0f);

        int keyCount = FileOperations.hasAnyPassword() ? 11 : 12;

        for (int i = 0; i < keyCount; i++)
        {
            KeyButton key = keys.get(i);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), keyImages[i]);
            key.setImages(keyImages[i], keyPressImages[i]);
            key.setScale(0.6f);
            key.setSize(bitmap.getWidth() * 0.6f, bitmap.getHeight() * 0.6f);
            if (!compact)
            {    
            // Rows of three sit one keyGap apart. Keys 9 and 10 fill columns two and three of the
            // fourth row; key 11 sits under the first column at full scale, 4.8 gaps down.
            if (i < 3)
                    key.setPosition(keySpacing - key.getWidth() * 0.5f + keySpacing * i,  keyGap + paddingTop); 
            else if (i < 6)
                key.setPosition(keySpacing - key.getWidth() *0.5f + keySpacing * (i - 3), keyGap * 2 + paddingTop);
            else if (i < 9)
                key.setPosition(keySpacing - key.getWidth() * 0.5f + keySpacing * (i - 6),keyGap * 3 + paddingTop);
            else if (i < 11)
                key.setPosition(keySpacing - key.getWidth() * 0.5f + keySpacing * (i - 8),keyGap * 4 + paddingTop);
            else
            {
                key.setScale(1.0F);
                key.setPosition(keySpacing - key.getWidth() * 0.8f + keySpacing * (i - 10),paddingTop + keyGap * 4.8f);
            }
            }
            else
            {
                // Compact layout shifts everything by half of centerOffset and anchors keys at 0.8
                // of their width.
                if (i < 3)
                    key.setPosition(centerOffset / 2 + keySpacing - key.getWidth() * 0.8f + keySpacing * i,  keyGap + paddingTop); 
                else if (i < 6)
                    key.setPosition(centerOffset / 2 + keySpacing - key.getWidth() *0.8f + keySpacing * (i - 3), keyGap * 2 + paddingTop);
                else if (i < 9)
                    key.setPosition(centerOffset / 2 + keySpacing - key.getWidth() * 0.8f + keySpacing * (i - 6),keyGap * 3 + paddingTop);
                else if (i < 11)
                    key.setPosition(centerOffset / 2 + keySpacing - key.getWidth() * 0.8f + keySpacing * (i - 8),keyGap * 4 + paddingTop);
                else
                {
                    key.setScale(1.0F);
                    key.setPosition(centerOffset / 2 + keySpacing - key.getWidth() * 0.8f + keySpacing * (i - 10),paddingTop + keyGap * 4.8f);
                }

            }
        }

        // keySize is the width of each dot column; each dot is centred in it. Non-compact, 96dp
        // margins are removed from both sides first.
        keySize = compact ? (int)((width2 - 1.5f*centerOffset)/4.0f) : (width2 - DensityUtil.dp2px(context, 96.0f) * 2) / 4;
        leftMargin = compact ? (int)((1.5f * centerOffset) / 2.0f) : DensityUtil.dp2px(context, 96.0f);
        for (int i = 0; i < 4; i++)
        {
            KeyButton key = dotButtons.get(i);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.password_normal);
            key.setImages(R.drawable.password_normal, R.drawable.password_press);
            key.setScale(0.6f);
            key.setSize(bitmap.getWidth() * 0.6f, bitmap.getHeight() * 0.6f);
            float posX = leftMargin + (keySize - key.getWidth())/2.0f + keySize * i;
            float posY = compact ? keyGap + (paddingTop * 0.4f) : keyGap * 3.0f;
            key.setPosition(posX,posY);
            
            key = lineButtons.get(i);
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.password_line);
            key.setImages(R.drawable.password_line, R.drawable.password_line);
            key.setScale(0.6f);
            key.setSize(bitmap.getWidth() * 0.6f, bitmap.getHeight() * 0.6f);
            posX = leftMargin + (keySize - key.getWidth())/2.0f + keySize * i;
            // Each line sits one dot-width plus 20px below its dot.
            posY = compact ?  keyGap + dotButtons.get(i).getWidth() + 20f + (paddingTop * 0.4f): keyGap * 3.0f +dotButtons.get(i).getWidth() + 20f;
            key.setPosition(posX, posY);
        }
        initStyles();
        resetLabel = new TextLabel(mContext.getString(R.string.number_reset_pwd),setStyle);

        // Sets the same state as initState but leaves the last key unselected.
        if (FileOperations.isPasswordSet())
        {
            state = 2;
            if (FileOperations.hasSecurityQuestion())
                forgotEnabled = true;
        }
        else
        {
            state = 0;
        }
        
        tipText = new TextLabel(mContext.getString(R.string.lock_tip_text), checkStyle);
        patternText = new TextLabel(mContext.getString(R.string.pattern_lock_style), setStyle);
        
        updateMessage();

    }

    public void setListener(PasswordListener listener)
    {
        this.listener = listener;
    }

    /**
     * Each tick keeps input disabled and shows msresult through the retry_seconds string.
     */
    @Override
    
    public void onTick2(long msresult)
    {
        inputEnabled = false;
        messageText = new TextLabel(mContext.getResources().getString(R.string.retry_seconds, msresult), errorStyle);

    }

    /**
     * Ends the lockout: input returns, failures reset and the check prompt is restored.
     */
    @Override
    public void onFinish2()
    {
        inputEnabled = true;
        failCount = 0;
        updateMessage();
    }

    /**
     * Runs on the main looper. CANCEL and DELETE restore the prompt, and ENABLE_ACTION re-enables
     * input unless locked out and snaps the dots to idle without a fade.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case CANCEL:
                    busy = false;
                    updateMessage();
                    break;

                case ENABLE_ACTION:
                    if (failCount < 5)
                        inputEnabled = true;
                    for (int i =0;i< dotButtons.size();i++)
                        {
                            KeyButton keyButton2 = dotButtons.get(i);
                            keyButton2.commitIdle();
                        }
                    break;
                    
                case DELETE:
                    busy = false;
                    updateMessage();
                    break;
            }

        }
 
    };

    @Override
    public void onRegister(GalleryGLView root, GalleryGLView.DrawListeners listeners)
    {
        listeners.drawList.add(this);
        listeners.touchList.add(this);
        listeners.frameList.add(this);
        
        // Child keys, dots and lines join the lists only while this pad is not selected.
        if (!selected)
        {
            for (int i = 0; i < keys.size(); i++)
                keys.get(i).onRegister(root, listeners);
            
            for (int i = 0; i < dotButtons.size(); i++)
            {
                KeyButton key = dotButtons.get(i);
                key.onRegister(root, listeners);
                key = lineButtons.get(i);
                key.onRegister(root, listeners);
            }
        }
    }


    @Override
    public boolean onTouch(MotionEvent event)
    {
        // Menus close on any touch, even while input is disabled; disabled touches are still
        // consumed.
        if (callback != null)
            callback.clearMenus();
        
        if (!inputEnabled)
            return true;
        
        // Keys see the event first for press visuals. handleTap then decides the digit from its
        // own enlarged hit test.
        for (int i = 0; i < keys.size(); i++)
        {
            KeyButton keyButton = keys.get(i);
            keyButton.onTouch(event);
        }

        handleTap(event);
        return true;
    }

    @Override
    public void onDraw(GalleryGLView root, GL11 gl)
    {
        root.loadTexture(tipText);
        root.loadTexture(messageText);
        root.loadTexture(patternText);
        
        // Setup states show the tip, prompt and pattern labels, while checking shows only the
        // message.
        if (state != 2)
        {
            root.drawTexture(tipText, compact ? centerOffset / 2 : 0, compact ? height2 / 12 : height2 / 7);
            root.drawTexture(messageText, compact ? centerOffset / 2 : 0, compact ? height2 / 7 : height2 / 7 * 1.5f);
            root.drawTexture(patternText, 0, height2 / 3 +  (height2 / 10) * 5.1f);
        }
        else
        {
            root.drawTexture(messageText, compact ? centerOffset / 2 : 0, compact ? height2 / 12: height2 / 7);
        }
        
        
        // Drawn at the same y that hitForgotButton tests.
        if (forgotEnabled)
            root.drawTexture(resetLabel, compact ? centerOffset / 2 : 0, compact ? height2 - height2 / 3 +  height2 / 4 : height2 - height2 / 3 +  height2 / 7);
    }

    @Override
    public boolean onFrame(GalleryGLView root, float frameTime)
    {
        return true;
    }

    public interface PasswordListener
    {
        void onUnlocked();

        void onCancel();
    }

}
