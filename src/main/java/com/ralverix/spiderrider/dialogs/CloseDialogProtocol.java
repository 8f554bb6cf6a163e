/*
 * A callback through which a dialog reports which choice closed it; FailDialog also uses the
 * DialogStatus numbers as its button tags.
 */
package com.ralverix.spiderrider.dialogs;

public interface CloseDialogProtocol
{
    public enum DialogStatus
	{	
		DialogStatusMenu(0),
		DialogStatusShop(1),
		DialogStatusNextLevel(2),
		DialogStatusRestart(3),
		DialogStatusResume(4);
		
		DialogStatus(){++val;}
		DialogStatus(int val){this.val = val;}
		
		private int val = 0;
		
		public int getValue()
		{
			return val;
		}
	}

	public void dialogDidCloseWithStatus(DialogStatus status);
}
