// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMDisplayElementData.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMDisplayElementData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The bytes of an image in the book, reported (type, length) and then delivered in one piece. */
@Implements(value = RMDisplayElementData.class, isInAndroidSdk = false)
public class ShadowRMDisplayElementData {

    static final class Data {
        final BookFile.Embed image;
        RMDisplayElementData object;

        Data(BookFile.Embed image) {
            this.image = image;
        }
    }

    @Implementation
    protected static long _newDisplayElementData(long element) {
        return Engine.put(new Data(Engine.get(element, BookFile.Embed.class)));
    }

    @Implementation
    protected static void _requestInfo(long id, RMDisplayElementData object) {
        Data d = Engine.get(id, Data.class);
        d.object = object;
        if (d.image == null) {
            Engine.call(object, "setError", "E_NOT_FOUND");
            object.setContentType("");
            return;
        }
        object.setContentType(d.image.type);
        Engine.call(object, "setLength", d.image.data.length);
    }

    @Implementation
    protected static void _load(long id) {
        Data d = Engine.get(id, Data.class);
        if (d.image == null) return;
        ReflectionHelpers.callInstanceMethod(d.object, "bytesReady", ClassParameter.from(byte[].class, d.image.data),
                ClassParameter.from(int.class, d.image.data.length));
    }

    @Implementation
    protected static void _disposeShadow(long id) {
        Engine.dispose(id);
    }
}
