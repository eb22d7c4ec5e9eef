/*
 * Lets the user choose a trash time in days: immediately (0), 30, 60 or a custom number. show
 * reads the current value from AppConfig.thumbnailSize and checks the matching row; row clicks
 * update days and the check marks, typing in the custom field selects the custom row, and confirm
 * writes the result to AppConfig.thumbnailSize and AppSettings before notifying the
 * TrashTimeListener and closing.
 */
package photo.view.hd.gallery.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lb.library.ToastUtil;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;

public class TrashTimeDialog implements View.OnClickListener, TextWatcher {
    private TrashTimeListener listener;
    private Context context;
    private AlertDialog dialog;

    private ImageView immediatelyChecked, days30Checked, days60Checked, customChecked;
    private EditText customEdit;

    /**
     * Holds the chosen value for the 0, 30 and 60 rows; for the custom row it keeps its previous
     * value until confirm parses the field.
     */
    private int days;

    private void selectCustom() {
        clearSelection();
        customChecked.setSelected(true);
    }

    private void selectDays() {
        clearSelection();
        // Any value other than 0, 30 or 60, such as 45, marks the custom row.
        switch (days) {
            case 0:
                immediatelyChecked.setSelected(true);
                break;
            case 30:
                days30Checked.setSelected(true);
                break;
            case 60:
                days60Checked.setSelected(true);
                break;
            default:
                customChecked.setSelected(true);
                break;
        }
    }

    private void clearSelection() {
        immediatelyChecked.setSelected(false);
        days30Checked.setSelected(false);
        days60Checked.setSelected(false);
        customChecked.setSelected(false);
    }

    private void confirm() {
        // Only the custom row reads the field. Empty or non-numeric text leaves d at 0, and 0 is
        // rejected with an error toast that keeps the dialog open, so 0 can only be chosen through
        // the immediately row. Typing 45 stores 45.
        if (customChecked.isSelected()) {
            int d = 0;
            try {
                d = Integer.parseInt(customEdit.getText().toString());
            } catch (Exception e) {
            }
            if (d == 0) {
                ToastUtil.show(context, R.string.input_error);
                return;
            }
            days = d;
        }
        // The value is written to both places; show reads it back from AppConfig.thumbnailSize
        // next time.
        AppConfig.thumbnailSize = days;
        AppSettings.getInstance().setTrashTime(days);
        if (listener != null) {
            listener.onTrashTimeSet(days);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.immediately_layout:
                days = 0;
                selectDays();
                break;
            case R.id.days_30_layout:
                days = 30;
                selectDays();
                break;
            case R.id.days_60_layout:
                days = 60;
                selectDays();
                break;
            case R.id.custom_layout:
                selectCustom();
                break;
            case R.id.dialog_confirm:
                confirm();
                break;
            case R.id.dialog_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to the custom field, including the prefill in show, marks the custom row as
        // chosen without touching days.
        selectCustom();
    }

    public void dismiss() {
        // Exceptions from dismissing, such as when show has not created the dialog yet, are caught
        // and printed.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TrashTimeDialog(Context context, TrashTimeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_trash_time, null);
        view.findViewById(R.id.immediately_layout).setOnClickListener(this);
        view.findViewById(R.id.days_30_layout).setOnClickListener(this);
        view.findViewById(R.id.days_60_layout).setOnClickListener(this);
        view.findViewById(R.id.custom_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);

        immediatelyChecked = (ImageView) view.findViewById(R.id.immediately_checked);
        days30Checked = (ImageView) view.findViewById(R.id.days_30_checked);
        days60Checked = (ImageView) view.findViewById(R.id.days_60_checked);
        customChecked = (ImageView) view.findViewById(R.id.custom_checked);
        customEdit = (EditText) view.findViewById(R.id.custom_edittext);
        customEdit.addTextChangedListener(this);

        // Seeds the check marks from the stored value; with 90 stored the custom row is checked
        // and the field below shows 90.
        days = AppConfig.thumbnailSize;
        selectDays();

        if (customChecked.isSelected()) {
            customEdit.setText(String.valueOf(days));
            // Focusing the prefilled field selects its text, so typing replaces it.
            customEdit.setSelectAllOnFocus(true);
        }

        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setView(view).create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface TrashTimeListener {
        void onTrashTimeSet(int time);
    }
}
