/*
 * Extends MediaController so an optional listener receives show() or hide2() just before the
 * normal show or hide; without a listener it acts like a plain MediaController.
 */
package photo.view.hd.gallery.model.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

/**
 * Handle the Media Controller.
 */
public class MyController extends MediaController {
	/**
	 * hide2 is the hide callback; a method named hide would clash with MediaController.hide().
	 */
	public interface ControllerVisibilityListener {
		void show();
		void hide2();
	}
	
	private ControllerVisibilityListener listener;
	
	public MyController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public void hide() {
    	if(listener != null) {
    		listener.hide2();
    	}
    	super.hide();
    }
    
    public void setHideOrShowListener(ControllerVisibilityListener listener) {
    	this.listener = listener;
    }

	public MyController(Context context) {
		super(context);
	}
	
	@Override
	public void show() {
		if(listener != null) {
    		listener.show();
    	}
		super.show();
	}
}
