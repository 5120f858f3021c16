/*
 * A pair of callbacks that show and hide a busy spinner.
 */
package com.talviria.reader.helper;

public interface ProgressSpinnerDisplay
{
  public void showSpinnerProgress();
  public void hideSpinnerProgress();
} // interface ProgressSpinnerDisplay
