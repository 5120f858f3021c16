// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMDisplayElement.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMDisplayElement;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** An image of the current page: its zip path, its box on the page and its one location. */
@Implements(value = RMDisplayElement.class, isInAndroidSdk = false)
public class ShadowRMDisplayElement {

    private static DocState.Element e(long id) {
        return Engine.get(id, DocState.Element.class);
    }

    @Implementation
    protected static String _getURL(long id) {
        return e(id).image.href;
    }

    @Implementation
    protected static long _getTransformMatrix(long id) {
        return 0;
    }

    @Implementation
    protected static int _getXMin(long id) {
        return e(id).bounds.left;
    }

    @Implementation
    protected static int _getYMin(long id) {
        return e(id).bounds.top;
    }

    @Implementation
    protected static int _getXMax(long id) {
        return e(id).bounds.right;
    }

    @Implementation
    protected static int _getYMax(long id) {
        return e(id).bounds.bottom;
    }

    @Implementation
    protected static long _getStartLocation(long id) {
        return ShadowRMDocumentHost.loc(e(id).doc, e(id).word);
    }

    @Implementation
    protected static long _getEndLocation(long id) {
        // The element takes its one location: it ends where the next begins.
        return ShadowRMDocumentHost.loc(e(id).doc, e(id).word + 1);
    }

    @Implementation
    protected static int _getType(long id) {
        return RMDisplayElement.RMDisplayElementType.RMDisplayElementEmbed.getValue();
    }
}
