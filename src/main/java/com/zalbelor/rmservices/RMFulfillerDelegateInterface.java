/*
 * Receives RMFulfiller outcomes: failure text, completion, and requests for credentials.
 */
package com.zalbelor.rmservices;

public interface RMFulfillerDelegateInterface
{
	void fulfillmentFailed(String error);
	void fulfillmentCompleted();
	void requestPassHash(RMFulfiller fulfill);
}
