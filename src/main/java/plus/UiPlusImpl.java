/*
 * Implements the UI helper by showing and closing a LoadingDialog in the Context supplied at
 * construction.
 */
package plus;

import android.content.Context;

import dialog.LoadingDialog;

public class UiPlusImpl implements IUiPlus {
	private Context context = null;
	
	public UiPlusImpl(Context ctx) {
		this.context = ctx;
	}
	
	@Override
	public void showWaiting(String wait) {
		LoadingDialog.show(context, wait);
	}
	
	public void closeWaiting() {
		LoadingDialog.close();
	}

}
