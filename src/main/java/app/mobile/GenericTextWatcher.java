/*
 * Reacts to edits in one text field for one of four screens, picked by mode. Mode 0 recomputes a
 * bonus transfer amount, 1 enables a terms button, 2 normalizes a decimal limit on the payment
 * screen, and any other value gates a feedback button. afterTextChanged dispatches to the handler
 * for the mode. In mode 2, beforeTextChanged first saves the old text in view so a bad edit can be
 * undone.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

public final class GenericTextWatcher implements TextWatcher {

	public final int mode;
	
    public final Object targetObj;
    /**
     * Holds a TextView or Button in modes other than 2. In mode 2 it holds the text as it was
     * before the current edit.
     */
    public Object view;

	public GenericTextWatcher(Object pTarget, TextView pView, int pMode) {
		mode=pMode;
		targetObj = pTarget;
		view = pView;
	}
	
	public GenericTextWatcher(PayActivity target) {
		mode=2;
		targetObj = target;
	}
	
	private final void skipEditA(int index, int start, int count, CharSequence s) {
		
	}
	
	private final void skipEditB(int index, int start, int count, CharSequence s) {
		
	}
	
	private final void skipEditC(int index, int start, int count, CharSequence s) {
		
	}
	
	private final void skipEditD(int index, int start, int count, CharSequence s) {
		
	}
	
	private final void skipEditE(int index, int start, int count, CharSequence s) {
		
	}
	
	private final void skipEditF(int index, int start, int count, CharSequence s) {
		
	}
	
	private final void skipEditG(int index, int start, int count, CharSequence s) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s,int start,int count,int after) 
	{
		switch(mode) {
			case 2://PayActivity
				String tmp=s.toString(); 
				view=tmp;
				break;
		}
	}
	
	private final void countEditA(int index, int start, int count, CharSequence s) {
		BonusTransferActivity activity=(BonusTransferActivity)targetObj;
		try {
			activity.enteredAmount = Integer.parseInt(s.toString());
		} catch(Exception error) {
			activity.enteredAmount = 0;
		}
		// Empty or non-numeric input counts as 0. Example: 155 at a 30 percent rate gives 46.5,
		// rounded to 47.
		activity.amountTo = (int)Math.round(activity.enteredAmount*activity.transferPercent/100.0);
		((TextView)this.view).setText(AppUtils.formatPointsCount(activity, activity.amountTo));
		BonusTransferActivity.updateButtons(activity);
	}
	
	private final void countEditB(int index, int start, int count, CharSequence s) {
		((Button)view).setEnabled(!s.toString().trim().equals(""));
		TermsConfirmFragment fragment=(TermsConfirmFragment)targetObj; 
		fragment.unusedText=s.toString();
	}
	
	private final void countEditC(int index, int start, int count, CharSequence s) {
		FeedbackDialogHelper helper = (FeedbackDialogHelper)targetObj; 
		helper.owner = s.toString();
		// When state is "BAD", the button needs at least six characters after trimming; any other
		// state enables it for any text.
		boolean notShort = ((String)helper.owner).trim().length() >= 6;
		((Button)view).setEnabled(notShort || !((String)helper.state).equals("BAD"));
	}
	
	private final void countEditG(int index, int start, int count, CharSequence s) {
		PayActivity activity=(PayActivity)targetObj;
		String input = s.toString();
		int cursorPos = activity.bonusLimitInput.getSelectionEnd();
		boolean textChanged=false;
		
		if (input.contains(".")) {
			input = input.replace('.', ',');
			textChanged = true;
		}

		// With more than one comma, the edit is undone by restoring the saved text, and the cursor
		// moves back by the length difference. Example: "12,5" typed into "12,5," with cursor 5 is
		// restored to "12,5" with cursor 4.
		if (input.replaceAll("[^,]", "").length() > 1) {
			cursorPos -= input.length() - ((String)view).length();
			input = ((String)view);
			textChanged = true;
		}

		if (input.contains(",") && (input.length() - input.indexOf(",")) > 3) { //2 знака после запятой
			// Example: "3,456" is cut to "3,45", and a cursor past the end is clamped to 4.
			input = input.substring(0, Math.min(input.length(), input.indexOf(",") + 3));
			textChanged = true;
			if (cursorPos > input.length()) {
				cursorPos = input.length();
			}
		}

		// The listener is removed around setText so the rewrite does not re-enter this method.
		if (textChanged) {
			activity.bonusLimitInput.removeTextChangedListener(this);
			activity.bonusLimitInput.setText(input);
			activity.bonusLimitInput.setSelection(cursorPos);
			activity.bonusLimitInput.addTextChangedListener(this);
		}

		// Text that does not parse, such as an empty field or a lone comma, leaves the limit at 0.
		activity.recurrentLimit = 0.0;
		try {
			activity.recurrentLimit = Double.parseDouble(input.replace(',', '.'));
		} catch (Exception ex) {
		}
		
		activity.updateSubmitState();
	}

	@Override
	public void afterTextChanged(Editable editable) {
		switch(mode) {
			case 0://BonusTransferActivity
				countEditA(mode,0,0,editable); 
				break;				
			case 1://TermsConfirmFragment
				countEditB(mode,0,0,editable); 
				break;
			case 2://PayActivity
				countEditG(mode, 0, 0, editable); 
				break;
			default://FeedbackDialogHelper
				countEditC(mode,0,0,editable); 
				break;
		}

	}

	@Override
	public void onTextChanged(CharSequence s,int start,int before,int count) 
	{
	}
}
