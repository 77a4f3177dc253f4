package com.mirolix;

/**
 * Callbacks that report the lifecycle of a cross-promotion ad to the host app.
 */
public interface ICrossPromotionListener {
	/**
	 * Called when an ad failed to load.
	 * 
	 * @param aError
	 *            an {@link Error} referencing the failure.
	 */
	public void onFailedToLoad(Error aError);

	/**
	 * Called when an ad is shown.
	 */
	public void onShow();

	/**
	 * Called when an ad failed to show in the display.
	 */
	public void onFailedToShow(Error aError);

	/**
	 * Called when an ad is clicked by the user.
	 */
	public void onClick();

	/**
	 * Called when an ad is dismissed and closed.
	 */
	public void onClose();
}
