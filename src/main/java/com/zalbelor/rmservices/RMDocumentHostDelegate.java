/*
 * Callbacks that RMDocumentHost forwards from its private report methods, each receiving the host;
 * a host created without a delegate never calls them. onRendererError and onRenderingError come
 * from two different report methods.
 */
package com.zalbelor.rmservices;

public interface RMDocumentHostDelegate
{
  void onPasswordRequested(RMDocumentHost rmDocumentHost);
  void onMouseLocationInfo(RMDocumentHost rmDocumentHost, RMMouseLocationInfo rmMouseLocationInfo);
  void onDocumentError(RMDocumentHost rmDocumentHost, String errorDescription);
  void onErrorListChange(RMDocumentHost rmDocumentHost);
  void onRendererError(RMDocumentHost rmDocumentHost, String errorDescription);
  void onRepaintNeeded(RMDocumentHost rmDocumentHost);
  void onRenderingError(RMDocumentHost rmDocumentHost, String errorDescription);
  void onInternalNavigation(RMDocumentHost rmDocumentHost);
  void onDocumentSizeChange(RMDocumentHost rmDocumentHost);
  void onHighlightChange(RMDocumentHost rmDocumentHost);
}
