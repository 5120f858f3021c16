/*
 * Declares no methods, so implementing it requires nothing of a class.
 */
package com.zalbelor.rmservices;

public interface RMPassHashDelegateInterface
{
}
