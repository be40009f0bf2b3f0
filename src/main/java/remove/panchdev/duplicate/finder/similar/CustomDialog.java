/*
 * A progress dialog that refuses search requests, so no search interface opens while it shows.
 */
package remove.panchdev.duplicate.finder.similar;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomDialog extends ProgressDialog {
	public CustomDialog(Context context) {
	    super(context);
	}

	@Override
	public boolean onSearchRequested() {
	    return false;
	}

}
