/*
 * Sets, resets or checks the security question and answer that back up the lock password, choosing
 * the mode from the "check" and "reset" extras that onCreate reads before initViews. The confirm
 * button runs saveSecrecy. In check mode it compares the typed answer with the stored one and
 * opens SetPasswordActivtiy to reset the password; the other modes validate and store the pair. A
 * popup built on first use offers the preset questions plus any stored custom question. During the
 * first lock setup the first-lock flag is cleared whether the user saves or skips.
 */
package photo.view.hd.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import app.gallery.touch.Builder;
import app.gallery.touch.Instantiator;
import app.gallery.touch.MainThreadPoster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.StringUtils;

/**
 * set security question
 * 
 */
public class SetSecurityActivtiy extends BaseGalleryPrivateActivity implements View.OnClickListener {
	private EditText questionEdit;
	private EditText answerEdit;
	private ImageView questionMore;
	private boolean isReset;
	/**
	 * Set by startCheck. In this mode the question is shown read-only and only the answer is
	 * verified.
	 */
	private boolean isCheck;
	private PopupWindow questionPopup;
	private ArrayAdapter<String> questionAdapter;
	private int selectedQuestion = -1;
	/**
	 * The first-set-security flag as it was when the screen opened, before initViews clears it.
	 */
	private boolean firstSetSecurity;

	public static void startCheck(Context context) {
		Intent intent = new Intent(context, SetSecurityActivtiy.class);
		intent.putExtra("check", true);
		context.startActivity(intent);
	}

	private void saveSecrecy() {
		String question = questionEdit.getText().toString();
		String answer = answerEdit.getText().toString();
		// The question field is ignored here. The answer must equal the stored one exactly, so
		// case and inner spaces count, though an all-whitespace answer is rejected first.
		if (isCheck) {
			String answer1 = AppSettings.getInstance().getSecurityAnswer();
			if (TextUtils.isEmpty(StringUtils.removeWhitespace(answer))) {
				ToastUtil.show(this, R.string.secrecy_input_anwser_null);
				return;
			}

			if (!answer.equals(answer1)) {
				ToastUtil.show(this, R.string.secrecy_failed);
				return;
			}

			// A correct answer opens the password screen in reset mode, and this screen then
			// finishes below.
			SetPasswordActivtiy.startReset(this, 0);
		} else {

			// A preset pick fills the question field, but the field stays editable, so the
			// question has to be non-blank however it was entered.
			if (TextUtils.isEmpty(StringUtils.removeWhitespace(question))) {
				ToastUtil.show(this, R.string.secrecy_input_question_null);
				return;
			}
			if (TextUtils.isEmpty(StringUtils.removeWhitespace(answer))) {
				ToastUtil.show(this, R.string.secrecy_input_anwser_null);
				return;
			}
			AppSettings.getInstance().setSecurityQuestion(question);
			AppSettings.getInstance().setSecurityAnswer(answer);
			// Saving a new pair clears AppConfig.flagV and posts an Instantiator event before the
			// mode-specific ending.
			AppConfig.flagV = false;
			MainThreadPoster.getInstance().post(Instantiator.create());
			if (isReset) {
				ToastUtil.show(this, R.string.secrecy_modify_successed);
			} else {
				setResult(RESULT_OK);
				// Only while the first-set-security flag was set on opening. This path and the back/skip
				// path clear the first-lock flag together.
				if (firstSetSecurity) {
					MainThreadPoster.getInstance().post(Builder.create());
					AppSettings.getInstance().setFirstLock(false);
				}
				ToastUtil.show(this, R.string.secrecy_successed);
			}
		}
		// Every path that reaches this point hides the keyboard for both fields and closes the
		// screen. Validation failures return early and keep it open.
		KeyboardUtil.hideSoftInput(questionEdit, this);
		KeyboardUtil.hideSoftInput(answerEdit, this);
		finish();
	}

	/**
	 * Builds the popup list from the preset array. A stored question that matches no preset is
	 * inserted just before the last preset, so that entry stays last: presets [A, B, C, D] with
	 * stored "X" give [A, B, C, X, D].
	 */
	private List<String> loadQuestions() {
		String[] questions = getResources().getStringArray(R.array.secrecy_question_array);
		List<String> list = new ArrayList<String>(Arrays.asList(questions));
		String question = AppSettings.getInstance().getSecurityQuestion();
		if (TextUtils.isEmpty(question)) {
			return list;
		}

		boolean exits = false;
		for (String s : questions) {
			if (s.equals(question)) {
				exits = true;
				break;
			}
		}

		if (!exits) {
			list.add(questions.length - 1, question);
		}
		return list;
	}

	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_text);
		TextView skipText = (TextView) findViewById(R.id.title_skip);
		skipText.setOnClickListener(this);
		// The skip button and the capture of the first-set flag happen only during the first lock
		// setup.
		if (AppSettings.getInstance().isFirstLock()) {
			skipText.setVisibility(View.VISIBLE);
			firstSetSecurity = AppSettings.getInstance().isFirstSetSecurity();
			// Clearing the stored flag here means any later opening of this screen reads false.
			AppSettings.getInstance().setFirstSetSecurity(false);
		}

		TextView secrecyTitle = (TextView) findViewById(R.id.secrecy_title);
		View questionView = findViewById(R.id.secrecy_question_view);
		questionEdit = (EditText) findViewById(R.id.secrecy_question_edit);
		questionMore = (ImageView) findViewById(R.id.secrecy_question_more);
		questionMore.setOnClickListener(this);
		answerEdit = (EditText) findViewById(R.id.secrecy_answer_edit);
		findViewById(R.id.confirm_button).setOnClickListener(this);
		TextView tipText = (TextView) findViewById(R.id.secrecy_tip);

		if (isCheck) {
			title.setText(R.string.check_secrecy);
			tipText.setText(R.string.secrecy_message_1);
			// Check mode shows the stored question as plain, non-editable text and hides the
			// dropdown, the skip button and the section title.
			questionView.setBackground(null);
			questionEdit.setText(AppSettings.getInstance().getSecurityQuestion());
			questionEdit.setEnabled(false);
			questionEdit.setFocusable(false);
			questionMore.setVisibility(View.GONE);
			skipText.setVisibility(View.GONE);
			secrecyTitle.setVisibility(View.GONE);
		} else if (isReset) {
			title.setText(R.string.reset_secrecy);
			tipText.setText(R.string.secrecy_message_0);
			skipText.setVisibility(View.GONE);
		} else {
			// First set starts from the first preset question and puts focus on the answer.
			questionEdit.setText(R.string.secrecy_0);
			questionEdit.clearFocus();
			answerEdit.requestFocus();
			title.setText(R.string.set_secrecy);
			tipText.setText(R.string.secrecy_message_0);
		}
	}

	public static void startReset(Context context) {
		Intent intent = new Intent(context, SetSecurityActivtiy.class);
		intent.putExtra("reset", true);
		context.startActivity(intent);
	}

	/**
	 * The popup and its adapter are built on the first tap and then reused, so the list holds the
	 * stored question as it was at that first tap.
	 */
	private void showQuestionPopup() {
		KeyboardUtil.hideSoftInput(questionEdit, this);
		if (questionPopup == null) {
			ListView listView = new ListView(this);
			listView.setDividerHeight(0);
			questionAdapter = new ArrayAdapter<String>(this, R.layout.layout_question_item, loadQuestions());
			listView.setAdapter(questionAdapter);

			int moreWidth = questionMore.getMeasuredWidth();
			int margin = DensityUtil.dp2px(this, 18f);
			int screenWidth = ScreenUtil.getScreenWidth(this);
			// Width is the screen minus the dropdown icon and an 18dp margin on each side; a 1080
			// px screen with a 96 px icon at density 3 gives 1080 - 96 - 2*54 = 876 px.
			int wight = screenWidth - moreWidth - margin * 2;
			// A focusable popup with outside touch enabled and a background, so a tap outside
			// dismisses it and the dismiss listener restores full window opacity.
			questionPopup = new PopupWindow(listView, wight, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			questionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

			questionPopup.setTouchable(true);
			questionPopup.setOutsideTouchable(true);
			questionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setWindowAlpha(1f);
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					questionPopup.dismiss();
					selectedQuestion = position;
					// Any entry but the last copies its text into the question field and moves
					// focus to the answer. The last entry empties the field and focuses it, so the
					// user can type a question.
					if (position != questionAdapter.getCount() - 1) {
						questionEdit.setText(questionAdapter.getItem(position));
						questionEdit.clearFocus();
						answerEdit.requestFocus();
					} else {
						answerEdit.clearFocus();
						questionEdit.requestFocus();
						questionEdit.setText("");
					}
				}
			});
		}

		// Dims the activity window while the list is open.
		setWindowAlpha(0.8f);
		questionPopup.showAsDropDown(questionEdit);
	}

	private void setWindowAlpha(float alpha) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = alpha;
		window.setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.title_skip:
			AndroidUtil.end(this);
			// Leaving during a first setup also clears the first-lock flag, matching the save
			// path.
			if (firstSetSecurity) {
				MainThreadPoster.getInstance().post(Builder.create());
				AppSettings.getInstance().setFirstLock(false);
			}
			break;
		case R.id.confirm_button:
			saveSecrecy();
			break;
		case R.id.secrecy_question_more:
			showQuestionPopup();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_set);
		isReset = getIntent().getBooleanExtra("reset", false);
		isCheck = getIntent().getBooleanExtra("check", false);
		initViews();
	}
}
