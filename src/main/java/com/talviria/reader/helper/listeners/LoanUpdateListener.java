package com.talviria.reader.helper.listeners;

/**
 * Callback reporting whether a loan update succeeded.
 */
public interface LoanUpdateListener {
	
	/**
	 * This method is used to notify that the loan update 
	 * has finished.
	 * @param success
	 */
	public void onLoanUpdated(boolean success);
}
