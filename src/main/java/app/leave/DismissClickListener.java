/*
 * Closes the clicked dialog according to kind. Kinds 2 and 3 dismiss it, and kinds 1, 7 to 9, 11,
 * 12, 18, 19 and 21 to 25 and 27 cancel it, which also fires the dialog's cancel listener. Kinds 4
 * to 6, 10, 13 to 17, 20 and 26 and any unlisted value leave it open.
 */
package app.leave;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Values with no case, such as 0 or negatives, reach default and do nothing.
	 */
	public final int kind;

	public DismissClickListener(int kind) 
	{
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		switch (kind)
		{
			case 27:
				dialog.cancel();
				return;
			case 26:
				return;
			case 25:
				dialog.cancel();
				return;
			case 24:
				dialog.cancel();
				return;
			case 23:
				dialog.cancel();
				return;
			case 22:
				dialog.cancel();
				return;
			case 21:
				dialog.cancel();
				return;
			case 20:
				return;
			case 19:
				dialog.cancel();
				return;
			case 18:
				dialog.cancel();
				return;
			case 17:
			case 16:
			case 15:
			case 14:
			case 13:
				return;
			case 12:
				dialog.cancel();
				return;
			case 11:
				dialog.cancel();
				return;
			case 10:
				return;
			case 9:
				dialog.cancel();
				return;
			case 8:
				dialog.cancel();
				return;
			case 7:
				dialog.cancel();
				return;
			case 6:
			case 5:
			case 4:
				return;
			case 3:
				dialog.dismiss();
				return;
			case 2:
				dialog.dismiss();
				return;
			case 1:
				// After the cancel, control falls into default, which only returns.
				dialog.cancel();
			default:
				return;
		}
	}
}
