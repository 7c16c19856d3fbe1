/*
 * Receives the text-change events and keyboard submissions forwarded by the auto-complete view.
 */
package arcana.appspot.ui.autocomplete;

import android.text.Editable;

public interface AutoCompleteCallback {

	void onTextChanged(CharSequence s, int start, int before, int count);	
	void afterTextChanged(Editable s);
	void beforeTextChanged(CharSequence s, int start, int count, int after);	
	void onSearchSubmitted();
	
}
