package com.fenvono.framework;

import android.content.Context;
import android.widget.EditText;

/**
 * The activity's text field for the software keyboard. It keeps what the engine reads back:
 * the text of the last finished edit, the text from before the current show, whether editing is
 * finished and how often the keyboard was shown.
 */
public class MassEditText extends EditText
{
	public boolean isFinished_ = true;
	public String appString_ = "";
	public String appStringPrevious_ = "";
	public int showCounter_ = 0;

	public MassEditText(Context context)
	{
		super(context);
	}
}
