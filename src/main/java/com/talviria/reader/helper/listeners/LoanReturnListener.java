package com.talviria.reader.helper.listeners;

/**
 * Callback reporting whether a loan return succeeded.
 */
public interface LoanReturnListener {
	/**
	 * This method is used to notify that the loan return 
	 * has finished.
	 * @param success
	 */
	public void onLoanReturned(boolean success);
}
