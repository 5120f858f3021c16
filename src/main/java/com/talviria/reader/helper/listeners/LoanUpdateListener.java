package com.talviria.reader.helper.listeners;

/**
 * Callback reporting whether a loan update failed.
 */
public interface LoanUpdateListener {
	
	/**
	 * This method is used to notify that the loan update 
	 * has finished.
	 * @param error true when the update failed
	 */
	public void onLoanUpdated(boolean error);
}
