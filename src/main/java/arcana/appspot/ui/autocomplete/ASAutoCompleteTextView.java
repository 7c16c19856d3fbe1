/*
 * Wraps an AppCompat auto-complete field so that text changes and keyboard submit actions go to
 * one optional AutoCompleteCallback. A single TextWatcher is added in the constructor and reads
 * the callback field on every event. While that field is null, events are dropped rather than
 * queued.
 */
package arcana.appspot.ui.autocomplete;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

public class ASAutoCompleteTextView extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {
	
	// Members
	private AutoCompleteCallback callback = null;
	
	public ASAutoCompleteTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);	  
	    // The watcher is attached only once, here. Because it looks up the field on each event, a
	    // callback set later with setCallback still receives every change that follows.
	    addTextWatcher();	    
	}
	
	protected void addTextWatcher() {
		 this.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ( callback != null ) {
					callback.onTextChanged(s, start, before, count);
				}				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if ( callback != null ) {
					callback.beforeTextChanged(s, start, count, after);
				}								
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if ( callback != null ) {
					callback.afterTextChanged(s);
				}								
			}
		});
	}
	
	
	@Override
	public void onEditorAction(int actionCode) {
		super.onEditorAction(actionCode);
		
		// Search, Next and Done all count as a submission. For example, Done calls
		// onSearchSubmitted after the default handling has run, while Go or Send does not.
		if (actionCode == EditorInfo.IME_ACTION_SEARCH || actionCode == EditorInfo.IME_ACTION_NEXT || actionCode == EditorInfo.IME_ACTION_DONE) {
			if ( callback != null ) {
				callback.onSearchSubmitted();
			}
		}
	}	
	
	/**
	 * Always returns false, so a key event is never consumed here and continues through normal
	 * dispatch.
	 */
	@Override
	public boolean onKeyPreIme (int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {			
		}
		
		return false;
	}
	
	/**
	 * Replaces any earlier callback. Passing null stops forwarding.
	 */
	public void setCallback(AutoCompleteCallback callback) {
		this.callback = callback;
	}
	
}
